/*
 * Holds a repeated list of nested ShardAssignment messages plus a ShardKeyRouter enum, and
 * converts them between the protobuf wire format and JSON. Nested elements handle their own
 * encoding: sizing, writing, parsing, copying and materializing are delegated to each
 * ShardAssignment, while this class writes only the tag and length prefix around it. Elements are
 * kept in an array and reused after clear. This class's own mutators reset a cached serialized
 * size before getSerializedSize and writeTo use it. The enum is written only when its value is
 * non-zero.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("MismatchedQueryAndUpdateOfStringBuilder")
public final class NamespaceShardsAssignment implements LightProtoCodec.LightProtoMessage {
    /**
     * Only the first _assignmentsCount slots are live; slots beyond it may hold cleared elements
     * kept for reuse by addAssignment.
     */
    private ShardAssignment[] assignments = null;

    private int _assignmentsCount = 0;

    public int getAssignmentsCount() {
        return _assignmentsCount;
    }

    /**
     * Returns the stored element itself, so changes made through it alter this message.
     */
    public ShardAssignment getAssignmentAt(int idx) {
        if ((idx >= 0) && (idx < _assignmentsCount)) {
            return assignments[idx];
        }
        throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" +
                _assignmentsCount + ") for field 'assignments'");
    }

    /**
     * Copies the live range into a new array and wraps it in a fixed-size list, so later adds do
     * not appear in it, but its elements are the same objects this message holds.
     */
    public List<ShardAssignment> getAssignmentsList() {
        if (_assignmentsCount == 0) {
            return Collections.emptyList();
        }

        return Arrays.asList(Arrays.copyOfRange(assignments, 0, _assignmentsCount));
    }

    /**
     * Grows the array from 4 by doubling when full, reuses a cleared element left in the next slot
     * if there is one, and returns it for the caller to fill; the count is incremented on return.
     */
    public ShardAssignment addAssignment() {
        if (assignments == null) {
            assignments = new ShardAssignment[4];
        }

        if (assignments.length == _assignmentsCount) {
            assignments = Arrays.copyOf(assignments, _assignmentsCount * 2);
        }

        if (assignments[_assignmentsCount] == null) {
            assignments[_assignmentsCount] = new ShardAssignment();
        }

        _cachedSize = -1;
        return assignments[_assignmentsCount++];
    }

    /**
     * Each source is passed to copyFrom on an element from addAssignment rather than stored
     * directly.
     */
    public NamespaceShardsAssignment addAllAssignments(Iterable<ShardAssignment> assignments) {
        for (var _o : assignments) {
            addAssignment().copyFrom(_o);
        }
        return this;
    }

    /**
     * Clears each live element and keeps it for reuse; shardKeyRouter and _parsedBuffer are left
     * as they are.
     */
    public NamespaceShardsAssignment clearAssignments() {
        for (var i = 0; i < _assignmentsCount; i++) {
            assignments[i].clear();
        }
        _assignmentsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private static final int _ASSIGNMENTS_FIELD_NUMBER = 1;
    /**
     * Field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10.
     */
    private static final int _ASSIGNMENTS_TAG = 10;
    private static final int _ASSIGNMENTS_TAG_SIZE = LightProtoCodec.computeVarIntSize(_ASSIGNMENTS_TAG);

    /**
     * Defaults to the constant for value 0, which serialization treats as unset.
     */
    private ShardKeyRouter shardKeyRouter = ShardKeyRouter.valueOf(0);

    public ShardKeyRouter getShardKeyRouter() {
        return shardKeyRouter;
    }

    public NamespaceShardsAssignment setShardKeyRouter(ShardKeyRouter shardKeyRouter) {
        this.shardKeyRouter = shardKeyRouter;
        _cachedSize = -1;
        return this;
    }

    public NamespaceShardsAssignment clearShardKeyRouter() {
        this.shardKeyRouter = ShardKeyRouter.valueOf(0);
        _cachedSize = -1;
        return this;
    }

    private static final int _SHARD_KEY_ROUTER_FIELD_NUMBER = 2;
    /**
     * Field 2 with wire type 0 (varint): (2 << 3) | 0 = 16.
     */
    private static final int _SHARD_KEY_ROUTER_TAG = 16;
    private static final int _SHARD_KEY_ROUTER_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SHARD_KEY_ROUTER_TAG);

    private int _bitField0;

    private static final int _REQUIRED_FIELDS_MASK0 =
            0;

    private int _cachedSize;
    private ByteBuf _parsedBuffer;

    @Override
    public int writeTo(ByteBuf _b) {
        // Tags and length prefixes are written through raw addresses into the buffer's memory or
        // backing array, after room for the full size is ensured.
        var _writeIdx = _b.writerIndex();
        var _serializedSize = getSerializedSize();
        _b.ensureWritable(_serializedSize);

        Object _base;
        long _baseOffset;

        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }

        long _addr = _baseOffset + _writeIdx;

        // Serialize repeated: assignments
        for (var i = 0; i < _assignmentsCount; i++) {
            var _item = assignments[i];
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _ASSIGNMENTS_TAG);
            // The length prefix uses the element's getSerializedSize, which must equal what its
            // writeTo then emits.
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _item.getSerializedSize());

            // Nested bodies go through the element's own writeTo on the ByteBuf, so the writer
            // index is first moved to the raw position and the raw position is read back
            // afterwards.
            _b.writerIndex((int) (_addr - _baseOffset));
            _item.writeTo(_b);
            _addr = _baseOffset + _b.writerIndex();
        }

        // Serialize enum: shardKeyRouter
        if (shardKeyRouter.getValue() != 0) {
            // Zero is skipped, matching getSerializedSize; e.g. value 1 adds one tag byte and a
            // one-byte varint.
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SHARD_KEY_ROUTER_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, shardKeyRouter.getValue());
        }

        // The final writer index is start plus the computed size.
        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        // Compute size of repeated field: assignments
        for (var i = 0; i < _assignmentsCount; i++) {
            var _item = assignments[i];
            _size += _ASSIGNMENTS_TAG_SIZE;
            // Each element costs tag + varint of its size + its size; e.g. a 200-byte element
            // takes 1 + 2 + 200 = 203 bytes, since 200 needs two varint bytes.
            var MsgsizeAssignments = _item.getSerializedSize();
            _size += LightProtoCodec.computeVarIntSize(MsgsizeAssignments) + MsgsizeAssignments;
        }

        // Compute size of enum: shardKeyRouter
        if (shardKeyRouter.getValue() != 0) {
            _size += _SHARD_KEY_ROUTER_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(shardKeyRouter.getValue());
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(ByteBuf _b) {
        var _wIdx = _b.writerIndex();
        _b.writeByte('{');
        var _first = true;

        // Write repeated: assignments
        if (_assignmentsCount > 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "assignments");

            _b.writeByte('[');
            for (var i = 0; i < _assignmentsCount; i++) {
                if (i > 0) {
                    _b.writeByte(',');
                }
                assignments[i].writeJsonTo(_b);
            }
            _b.writeByte(']');
        }

        // Write enum: shardKeyRouter
        if (shardKeyRouter.getValue() != 0) {
            // The enum is written as its name in quotes, not as its number, and only when
            // non-zero.
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "shardKeyRouter");
            _b.writeByte('"');
            LightProtoCodec.writeJsonAscii(_b, shardKeyRouter.name());
            _b.writeByte('"');
        }

        _b.writeByte('}');
        return _b.writerIndex() - _wIdx;
    }

    public String toJson() {
        return LightProtoCodec.toJson(this);
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();

        var _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            var _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _ASSIGNMENTS_TAG: { // assignments
                    var _assignmentsSize = LightProtoCodec.readVarInt(_buffer);
                    // The element is handed the length prefix as its size and parses from the same
                    // buffer.
                    addAssignment().parseFrom(_buffer, _assignmentsSize);
                    break;
                }
                case _SHARD_KEY_ROUTER_TAG: { // shardKeyRouter
                    var _shardKeyRouter = ShardKeyRouter.valueOf(LightProtoCodec.readVarInt(_buffer));
                    // A null result from valueOf leaves the current value in place, which after
                    // clear is the default.
                    if (_shardKeyRouter != null) {
                        shardKeyRouter = _shardKeyRouter;
                    }
                    break;
                }
                default: {
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                }
            }
        }

        // Held until materialize clears it.
        _parsedBuffer = _buffer;
    }

    /**
     * Resets the live elements through their clear, keeps them for reuse, and restores the router
     * default.
     */
    public NamespaceShardsAssignment clear() {
        for (var i = 0; i < _assignmentsCount; i++) {
            assignments[i].clear();
        }
        _assignmentsCount = 0;

        shardKeyRouter = ShardKeyRouter.valueOf(0);

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Appends the other message's elements after any already present and overwrites the router
     * with the other's value, even when that is the default.
     */
    public NamespaceShardsAssignment copyFrom(NamespaceShardsAssignment _other) {
        _cachedSize = -1;
        for (var i = 0; i < _other.getAssignmentsCount(); i++) {
            addAssignment().copyFrom(_other.getAssignmentAt(i));
        }

        this.setShardKeyRouter(_other.shardKeyRouter);
        return this;
    }

    @Override
    public void parseFromJson(byte[] _bytes) {
        parseFromJson(Unpooled.wrappedBuffer(_bytes));
    }

    @Override
    public void parseFromJson(ByteBuf _b) {
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(_b));
    }

    public void parseFromJson(String _json) {
        parseFromJson(_json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * "assignments" must be an array of objects, each parsed from the reader's buffer by an
     * element from addAssignment. "shardKeyRouter" is matched by enum name, and the values of
     * unknown fields are skipped.
     */
    void _parseJsonObject(LightProtoCodec.JsonReader _r) {
        _r.expect((byte) '{');
        if (_r.tryConsume((byte) '}')) {
            return;
        }
        do {
            var _fieldName = _r.readString();
            _r.expect((byte) ':');

            switch (_fieldName) {
                case "assignments": {
                    _r.expect((byte) '[');
                    if (!_r.tryConsume((byte) ']')) {
                        do {
                            addAssignment().parseFromJson(_r.buf());
                        } while (_r.tryConsume((byte) ','));
                        _r.expect((byte) ']');
                    }
                    break;
                }
                case "shardKeyRouter": {
                    var _v = ShardKeyRouter.valueOf(_r.readString());
                    if (_v != null) {
                        setShardKeyRouter(_v);
                    }
                    break;
                }
                default: {
                    _r.skipValue();
                    break;
                }
            }
        } while (_r.tryConsume((byte) ','));
        _r.expect((byte) '}');
    }

    @Override
    public void materialize() {
        // Delegates to each live element, then drops the buffer reference.
        for (var i = 0; i < _assignmentsCount; i++) {
            assignments[i].materialize();
        }
        _parsedBuffer = null;
    }

    public byte[] toByteArray() {
        // Sizes the array exactly, and the writer index is reset to 0 so writeTo fills it from the
        // start.
        byte[] bytes = new byte[getSerializedSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Parses the whole array as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

}
