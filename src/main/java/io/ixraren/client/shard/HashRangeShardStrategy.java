package io.ixraren.client.shard;

import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import lombok.NonNull;
import net.jpountz.xxhash.XXHash32;
import net.jpountz.xxhash.XXHashFactory;

/**
 * The XXHASH32 router: a key's hash is the xxHash32, seed 0, of its UTF-8 bytes, and a shard
 * accepts the key when its inclusive hash range, compared unsigned, holds that hash.
 */
final class HashRangeShardStrategy implements ShardStrategy {
    private static final XXHash32 HASH = XXHashFactory.fastestInstance().hash32();

    @Override
    public @NonNull Predicate<Shard> acceptsKeyPredicate(@NonNull String key) {
        final byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        final int hash = HASH.hash(bytes, 0, bytes.length, 0);
        return shard -> Integer.compareUnsigned(shard.minHashInclusive(), hash) <= 0
                && Integer.compareUnsigned(hash, shard.maxHashInclusive()) <= 0;
    }
}
