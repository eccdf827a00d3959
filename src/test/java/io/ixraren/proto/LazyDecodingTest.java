/*
 * Checks that materialize makes a parsed message independent of its input array, for a flat
 * message, a repeated string field and maps of nested messages, with fields left unread or partly
 * read before materializing.
 */
package io.ixraren.proto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class LazyDecodingTest {

    /**
     * Parses a copy of bytes, reads through readFirst, materializes, overwrites the copy, and
     * checks that the message still encodes to bytes.
     */
    private static <T extends LightProtoCodec.LightProtoMessage> void assertEncodesAfterMaterialize(
            T message, byte[] bytes, Consumer<T> readFirst) {
        // The clone is what gets parsed and later zeroed, so bytes stays intact as the expected
        // encoding.
        byte[] input = bytes.clone();
        message.parseFrom(input);
        readFirst.accept(message);
        message.materialize();
        // Zeroing the input after materialize means any field still pointing into it would encode
        // zeros and fail the comparison below.
        Arrays.fill(input, (byte) 0);
        ByteBuf out = Unpooled.buffer();
        message.writeTo(out);
        assertArrayEquals(bytes, ByteBufUtil.getBytes(out));
    }

    @Test
    void materializeLetsGoOfTheInputWhetherOrNotFieldsWereRead() {
        PutRequest put = new PutRequest().setKey("key").setValue(new byte[] {1, 2, 3}).setPartitionKey("p");
        put.addSecondaryIndexe().setIndexName("i").setSecondaryKey("s");
        // The empty consumer reads nothing, so every field, including the nested secondary index,
        // is left to materialize.
        assertEncodesAfterMaterialize(new PutRequest(), put.toByteArray(), p -> { });

        // Only the first key is read, so any later one is decoded for the first time by
        // materialize.
        assertEncodesAfterMaterialize(new ListResponse(), ByteBufUtil.decodeHexDump("0a01610a026263"),
                l -> assertEquals("a", l.getKeyAt(0)));

        ShardAssignments assignments = new ShardAssignments();
        assignments.putNamespaces("one").addAssignment().setShard(1).setLeader("leader");
        assignments.putNamespaces("two").setShardKeyRouter(ShardKeyRouter.XXHASH32);
        // Only namespace one's leader is read; namespace two is never touched before materialize.
        assertEncodesAfterMaterialize(new ShardAssignments(), assignments.toByteArray(),
                a -> assertEquals("leader", a.getNamespaces("one").getAssignmentAt(0).getLeader()));

        NotificationBatch batch = new NotificationBatch().setShard(1).setTimestamp(1_700_000_000_000L);
        batch.putNotifications("k1").setType(NotificationType.KEY_DELETED);
        batch.putNotifications("k2").setVersionId(7).setKeyRangeLast("k9");
        assertEncodesAfterMaterialize(new NotificationBatch(), batch.toByteArray(),
                b -> assertEquals(7, b.getNotifications("k2").getVersionId()));
    }
}
