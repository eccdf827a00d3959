/*
 * Builds a three-shard XXHASH32 assignment, sends it through protobuf bytes, turns each parsed
 * assignment into a Shard, and checks that the strategy's predicate matches exactly one shard per
 * key, the expected shard for one known hash, and rejects a null key.
 */
package io.ixraren.client.shard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.ixraren.proto.NamespaceShardsAssignment;
import io.ixraren.proto.ShardKeyRouter;

import java.util.List;

import org.junit.jupiter.api.Test;

class HashRangeShardStrategyTest {

    @Test
    void eachKeyIsAcceptedByTheOneShardWhoseRangeHoldsItsHash() {
        NamespaceShardsAssignment assignment = new NamespaceShardsAssignment().setShardKeyRouter(ShardKeyRouter.XXHASH32);
        // The ranges 0..0x2FFFFFFF, 0x30000000..0x9FFFFFFF and 0xA0000000..0xFFFFFFFF meet end to
        // end and cover every unsigned 32-bit hash, so any key falls into exactly one shard;
        // literals above 0x7FFFFFFF are negative ints, which only the unsigned comparison orders
        // correctly.
        assignment.addAssignment().setShard(1).setLeader("host-1:6648").setInt32HashRange()
                .setMinHashInclusive(0).setMaxHashInclusive(0x2FFFFFFF);
        assignment.addAssignment().setShard(2).setLeader("host-2:6648").setInt32HashRange()
                .setMinHashInclusive(0x30000000).setMaxHashInclusive(0x9FFFFFFF);
        assignment.addAssignment().setShard(3).setLeader("host-3:6648").setInt32HashRange()
                .setMinHashInclusive(0xA0000000).setMaxHashInclusive(0xFFFFFFFF);
        NamespaceShardsAssignment parsed = new NamespaceShardsAssignment();
        // Parsing the encoded bytes makes the shards come from the wire form, so the fixed32
        // bounds must survive encoding unchanged.
        parsed.parseFrom(assignment.toByteArray());
        assertSame(ShardKeyRouter.XXHASH32, parsed.getShardKeyRouter());
        List<Shard> shards = parsed.getAssignmentsList().stream()
                .map(a -> new Shard(a.getShard(), a.getLeader(), a.getInt32HashRange().getMinHashInclusive(),
                        a.getInt32HashRange().getMaxHashInclusive()))
                .toList();

        ShardStrategy strategy = new HashRangeShardStrategy();
        for (String key : List.of("", "a", "user/42", "名前", "key-0001", "key-0002", "zzz")) {
            assertEquals(1, shards.stream().filter(strategy.acceptsKeyPredicate(key)).count(), key);
        }
        // xxHash32("abc", seed 0) is 0x32D153FF, inside shard 2, whose upper bound is negative as
        // an int.
        assertEquals(List.of(2L), shards.stream().filter(strategy.acceptsKeyPredicate("abc")).map(Shard::id).toList());

        // Lombok's @NonNull check on key throws before any hashing.
        assertThrows(NullPointerException.class, () -> strategy.acceptsKeyPredicate(null));
    }
}
