package io.ixraren.proto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MessageCodecTest {

    /**
     * Bytes, non-ASCII and escaped strings, negative 64-bit values, a packed repeated field and a
     * repeated nested message.
     */
    private static PutRequest putRequest() {
        PutRequest put = new PutRequest().setKey("名前 é 😀").setValue(new byte[] {0, 1, (byte) 0xFF})
                .setExpectedVersionId(Long.MIN_VALUE).setClientIdentity("a\"b\\c\n\u0001");
        put.addSequenceKeyDelta(1);
        put.addSequenceKeyDelta(-300);
        put.addSecondaryIndexe().setIndexName("by-name").setSecondaryKey("ß");
        return put;
    }

    /**
     * A map with a non-ASCII key, an enum, a repeated nested message and a oneof of fixed32 bounds.
     */
    private static ShardAssignments shardAssignments() {
        ShardAssignments assignments = new ShardAssignments();
        NamespaceShardsAssignment ns = assignments.putNamespaces("défault").setShardKeyRouter(ShardKeyRouter.XXHASH32);
        ns.addAssignment().setShard(1).setLeader("leader-1").setInt32HashRange().setMaxHashInclusive(0x7FFFFFFF);
        ns.addAssignment().setShard(2).setLeader("leader-2").setInt32HashRange()
                .setMinHashInclusive(0x80000000).setMaxHashInclusive(0xFFFFFFFF);
        return assignments;
    }

    @Test
    void protobufRoundTripKeepsEveryKindOfField() {
        PutRequest put = new PutRequest();
        put.parseFrom(putRequest().toByteArray());
        assertEquals("名前 é 😀", put.getKey());
        assertArrayEquals(new byte[] {0, 1, (byte) 0xFF}, put.getValue());
        assertEquals(Long.MIN_VALUE, put.getExpectedVersionId());
        assertEquals("a\"b\\c\n\u0001", put.getClientIdentity());
        assertEquals(-300, put.getSequenceKeyDeltaAt(1));
        assertEquals("ß", put.getSecondaryIndexeAt(0).getSecondaryKey());

        ShardAssignments assignments = new ShardAssignments();
        assignments.parseFrom(shardAssignments().toByteArray());
        NamespaceShardsAssignment ns = assignments.getNamespaces("défault");
        assertSame(ShardKeyRouter.XXHASH32, ns.getShardKeyRouter());
        assertEquals("leader-2", ns.getAssignmentAt(1).getLeader());
        assertEquals(0xFFFFFFFF, ns.getAssignmentAt(1).getInt32HashRange().getMaxHashInclusive());

        // A direct buffer is written through its memory address rather than an array.
        ByteBuf direct = Unpooled.directBuffer(1);
        putRequest().writeTo(direct);
        assertArrayEquals(putRequest().toByteArray(), ByteBufUtil.getBytes(direct));
        direct.release();

        assertArrayEquals(new byte[] {0x0a, 0x02, (byte) 0xc3, (byte) 0xa9, 0x10, (byte) 0xac, 0x02},
                new DeleteRequest().setKey("é").setExpectedVersionId(300).toByteArray());
        // A negative int32 is sign-extended to ten bytes, as protobuf writes it.
        byte[] negative = new CreateSessionRequest().setSessionTimeoutMs(-1).toByteArray();
        assertEquals("10ffffffffffffffffff01", ByteBufUtil.hexDump(negative));
        CreateSessionRequest session = new CreateSessionRequest();
        session.parseFrom(negative);
        assertEquals(-1, session.getSessionTimeoutMs());
    }

    @Test
    void aValueSetFromABufferEncodesItsReadableBytesEveryTime() {
        PutRequest put = new PutRequest().setValue(Unpooled.wrappedBuffer(new byte[] {9, 9, 4, 5, 6}).skipBytes(2))
                .setExpectedVersionId(1);
        byte[] putBytes = put.toByteArray();
        assertArrayEquals(putBytes, put.toByteArray());
        assertArrayEquals(new byte[] {4, 5, 6}, put.getValue());
        PutRequest parsedPut = new PutRequest();
        parsedPut.parseFrom(putBytes);
        assertArrayEquals(put.getValue(), parsedPut.getValue());

        GetResponse get = new GetResponse().setValue(Unpooled.wrappedBuffer(new byte[] {9, 4, 5}).skipBytes(1))
                .setKey("k");
        byte[] getBytes = get.toByteArray();
        assertArrayEquals(getBytes, get.toByteArray());
        assertArrayEquals(new byte[] {4, 5}, get.getValue());
        GetResponse parsedGet = new GetResponse();
        parsedGet.parseFrom(getBytes);
        assertArrayEquals(get.getValue(), parsedGet.getValue());
    }

    @Test
    void unknownFieldsOfEveryWireTypeAreSkippedAndNotWrittenBack() {
        byte[] bytes = ByteBufUtil.decodeHexDump(
                "0a016b" + "489601" + "510102030405060708" + "5a027879" + "6501020304" + "1005");
        DeleteRequest delete = new DeleteRequest();
        delete.parseFrom(bytes);
        assertEquals("k", delete.getKey());
        assertEquals(5, delete.getExpectedVersionId());
        assertEquals("0a016b1005", ByteBufUtil.hexDump(delete.toByteArray()));
    }

    private static String reEncode(LightProtoCodec.LightProtoMessage message, String hex) {
        message.parseFrom(ByteBufUtil.decodeHexDump(hex));
        ByteBuf out = Unpooled.buffer();
        message.writeTo(out);
        return ByteBufUtil.hexDump(out);
    }

    @Test
    void inputLongerThanItsShortestFormIsWrittenBackInThatForm() {
        assertEquals("", reEncode(new CreateSessionResponse(), "0800"));
        assertEquals("12017a", reEncode(new DeleteRangeRequest(), "0a0012017a"));
        assertEquals("0802", reEncode(new GetSequenceUpdatesRequest(), "08010802"));
        assertEquals("0a0162", reEncode(new ShardAssignmentsRequest(), "0a01610a0162"));
        // A status number with no constant is dropped.
        assertEquals("", reEncode(new DeleteResponse(), "0809"));
        // So is an unknown field inside a map entry.
        assertEquals("22050a016b1200", reEncode(new NotificationBatch(), "22070a016b12001801"));
    }

    @Test
    void jsonRoundTripKeepsEveryKindOfField() {
        PutRequest put = new PutRequest();
        put.parseFromJson(putRequest().toJson());
        assertArrayEquals(putRequest().toByteArray(), put.toByteArray());

        ShardAssignments assignments = new ShardAssignments();
        assignments.parseFromJson(shardAssignments().toJson());
        assertArrayEquals(shardAssignments().toByteArray(), assignments.toByteArray());
    }

    @Test
    void jsonEscapesAreReadIncludingSurrogatePairs() {
        DeleteRequest delete = new DeleteRequest();
        delete.parseFromJson("{\"key\": \"\\ud83d\\ude00\\u00e9\\\"\\\\\\/\\n\\t\"}");
        assertEquals("😀é\"\\/\n\t", delete.getKey());
    }

    @Test
    void jsonSkipsUnknownFieldsAndUnknownEnumNames() {
        GetResponse response = new GetResponse();
        response.parseFromJson("{\"extra\": {\"a\": [1, -2.5e3, true, null, \"}\"]}, \"status\": \"NO_SUCH_STATUS\","
                + " \"key\": \"k\"}");
        assertSame(Status.OK, response.getStatus());
        assertEquals("k", response.getKey());
    }

    @Test
    void malformedJsonAndTruncatedBytesThrow() {
        assertThrows(IllegalArgumentException.class, () -> new DeleteRequest().parseFromJson("{\"key\" \"k\"}"));
        assertThrows(IllegalArgumentException.class, () -> new DeleteRequest().parseFromJson("{\"x\": nope}"));
        assertThrows(IndexOutOfBoundsException.class, () -> new DeleteRequest().parseFromJson("{\"key\": \"k\""));

        byte[] bytes = putRequest().toByteArray();
        assertThrows(IndexOutOfBoundsException.class,
                () -> new PutRequest().parseFrom(Arrays.copyOf(bytes, bytes.length - 1)));
    }
}
