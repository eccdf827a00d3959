/*
 * Checks that a message encoded once, then changed by a clear call, encodes as if the cleared
 * field had never been set, and that clear followed by copyFrom leaves the target holding its own
 * copy of a parsed message.
 */
package io.ixraren.proto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MessageReuseTest {

    @Test
    void clearingOneFieldAfterEncodingLeavesOnlyThatFieldOut() {
        PutRequest put = new PutRequest().setKey("k").setExpectedVersionId(5);
        put.addSequenceKeyDelta(7);
        // Encoding first means any size worked out during encoding is already in place when the
        // field is cleared.
        put.toByteArray();
        put.clearExpectedVersionId();
        // The expected bytes come from a fresh message built with the same remaining fields.
        PutRequest withoutVersionId = new PutRequest().setKey("k");
        withoutVersionId.addSequenceKeyDelta(7);
        assertArrayEquals(withoutVersionId.toByteArray(), put.toByteArray());
        put.clearSequenceKeyDelta();
        assertArrayEquals(new PutRequest().setKey("k").toByteArray(), put.toByteArray());

        // A parsed key is still in the input when its size is cached.
        DeleteRequest delete = new DeleteRequest();
        delete.parseFrom(new DeleteRequest().setKey("abc").setExpectedVersionId(5).toByteArray());
        delete.getSerializedSize();
        delete.clearKey();
        assertArrayEquals(new DeleteRequest().setExpectedVersionId(5).toByteArray(), delete.toByteArray());

        PutResponse response = new PutResponse().setKey("k");
        response.setVersion().setVersionId(1);
        response.toByteArray();
        response.clearVersion();
        assertArrayEquals(new PutResponse().setKey("k").toByteArray(), response.toByteArray());
    }

    @Test
    void aClearedMessageTakesAnIndependentCopyOfAParsedOne() {
        WriteRequest original = new WriteRequest().setShard(3);
        original.addPut().setKey("a").setValue(new byte[] {1, 2});
        original.addDelete().setKey("b");
        byte[] expected = original.toByteArray();

        byte[] input = expected.clone();
        WriteRequest parsed = new WriteRequest();
        parsed.parseFrom(input);
        WriteRequest reused = new WriteRequest();
        // Stale put and deleteRange entries, the latter a kind the original lacks, would show up
        // in the output if clear left them behind.
        reused.addPut().setKey("old").setPartitionKey("old");
        reused.addDeleteRange().setStartInclusive("old");
        reused.clear().copyFrom(parsed);
        // Zeroing the parsed input after copyFrom shows the copy does not read from it.
        Arrays.fill(input, (byte) 0);

        assertArrayEquals(expected, reused.toByteArray());
    }
}
