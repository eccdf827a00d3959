/*
 * A mutable protobuf-style message that holds a shard number, a leader string and an optional
 * Int32HashRange, the only member of the shardBoundaries oneof, and encodes them to and from
 * binary wire format and JSON. Setters and clears reset _cachedSize so getSerializedSize
 * recomputes it; writeTo relies on that size to reserve space and then writes by raw address.
 * parseFrom does not decode the leader at once: it records its offset and length in the source
 * buffer, keeps a reference to that buffer, and getLeader or materialize decode it later. That
 * buffer must therefore stay unchanged until materialize runs or the message is cleared.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

/***
 * Each of the shard assignment
 */
public final class ShardAssignment implements LightProtoCodec.LightProtoMessage {
    /**
     * Field 1: shard
     */
    private long shard;
    private static final int _SHARD_FIELD_NUMBER = 1;
    /**
     * Wire tag is (field number << 3) | wire type, so 8 means field 1 as a varint.
     */
    private static final int _SHARD_TAG = 8;
    private static final int _SHARD_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SHARD_TAG);

    public long getShard() { return shard; }

    public ShardAssignment setShard(long shard) {
        this.shard = shard;
        // Any change marks the cached size stale so the next getSerializedSize recomputes it.
        _cachedSize = -1;
        return this;
    }

    public ShardAssignment clearShard() {
        shard = 0L;
        _cachedSize = -1;
        return this;
    }

    /**
     * Field 2: leader
     */
    private int _leaderBufferIdx = -1;
    /**
     * Length -1 means unset, which getLeader reports as "". After parsing, _leaderBufferIdx points
     * into _parsedBuffer; after setLeader it is -1 and the value lives in leader.
     */
    private int _leaderBufferLen = -1;
    private String leader;
    private static final int _LEADER_FIELD_NUMBER = 2;
    /**
     * 18 is (2 << 3) | 2, field 2 as length-delimited.
     */
    private static final int _LEADER_TAG = 18;
    private static final int _LEADER_TAG_SIZE = LightProtoCodec.computeVarIntSize(_LEADER_TAG);

    public String getLeader() {
        if (_leaderBufferLen < 0) return "";
        // Decodes lazily from the parsed buffer on first access and caches the String, so later
        // calls skip the UTF-8 decode.
        if (leader == null) leader = LightProtoCodec.readString(_parsedBuffer, _leaderBufferIdx, _leaderBufferLen);
        return leader;
    }

    public ShardAssignment setLeader(String leader) {
        this.leader = leader;
        _leaderBufferIdx = -1;
        // Stores the UTF-8 byte length, not the char count, because that is the length written on
        // the wire; an empty string gives 0 and is then omitted from output.
        _leaderBufferLen = LightProtoCodec.computeStringUTF8Size(leader);
        _cachedSize = -1;
        return this;
    }

    public ShardAssignment clearLeader() {
        leader = null;
        _leaderBufferIdx = -1;
        _leaderBufferLen = -1;
        _cachedSize = -1;
        return this;
    }

    /**
     * Field 3: int32HashRange (oneof shardBoundaries)
     */
    private Int32HashRange int32HashRange;
    private static final int _INT32_HASH_RANGE_FIELD_NUMBER = 3;
    private static final int _INT32_HASH_RANGE_TAG = 26;
    // computeVarIntSize(26) == 1
    private static final int _INT32_HASH_RANGE_TAG_SIZE = LightProtoCodec.computeVarIntSize(_INT32_HASH_RANGE_TAG);
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    public boolean hasInt32HashRange() { return _shardBoundariesCase == _INT32_HASH_RANGE_FIELD_NUMBER; }

    /**
     * Creates the nested message if needed but does not select it in the oneof; hasInt32HashRange
     * stays false until setInt32HashRange is called.
     */
    public Int32HashRange getInt32HashRange() {
        if (int32HashRange == null) int32HashRange = new Int32HashRange();
        return int32HashRange;
    }

    /**
     * Selects this oneof member and returns the nested message, reusing an earlier instance rather
     * than allocating a new one.
     */
    public Int32HashRange setInt32HashRange() {
        if (int32HashRange == null) int32HashRange = new Int32HashRange();
        _shardBoundariesCase = _INT32_HASH_RANGE_FIELD_NUMBER;
        _cachedSize = -1;
        return int32HashRange;
    }

    public ShardAssignment clearInt32HashRange() {
        if (_shardBoundariesCase == _INT32_HASH_RANGE_FIELD_NUMBER) {
            if (hasInt32HashRange()) int32HashRange.clear();
            _shardBoundariesCase = 0;
            _cachedSize = -1;
        }
        return this;
    }

    private int _shardBoundariesCase = 0;

    public enum ShardBoundariesCase {
        INT32_HASH_RANGE(3), NOT_SET(0);
        private final int value;
        ShardBoundariesCase(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public ShardBoundariesCase getShardBoundariesCase() {
        // Only case value 3 maps to a member; 0 and any other value read as NOT_SET.
        return switch (_shardBoundariesCase) {
            case _INT32_HASH_RANGE_FIELD_NUMBER -> ShardBoundariesCase.INT32_HASH_RANGE;
            default -> ShardBoundariesCase.NOT_SET;
        };
    }

    public ShardAssignment clearShardBoundaries() {
        if (hasInt32HashRange()) { int32HashRange.clear(); }
        _shardBoundariesCase = 0;
        _cachedSize = -1;
        return this;
    }

    private int _cachedSize;
    private ByteBuf _parsedBuffer;

    public int writeTo(ByteBuf buf) {
        final int _writeIdx = buf.writerIndex();
        final int _serializedSize = getSerializedSize();
        // Space is reserved up front so the raw address writes below cannot run past the buffer's
        // capacity.
        buf.ensureWritable(_serializedSize);
        final Object _base;
        final long _baseOffset;
        // Direct buffers are written by native address and heap buffers through the backing array
        // plus its offset, so the same raw writer helpers serve both.
        if (buf.hasMemoryAddress()) {
            _base = null;
            _baseOffset = buf.memoryAddress();
        } else {
            _base = buf.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + buf.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;
        // Zero and empty values are skipped, as proto3 does for defaults. For example shard 5 and
        // leader "ab" encode as 08 05 12 02 61 62, six bytes.
        if (shard != 0L) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SHARD_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, shard);
        }
        if (_leaderBufferLen > 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _LEADER_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _leaderBufferLen);
            if (_leaderBufferIdx == -1) {
                long _r = LightProtoCodec.writeRawString(_base, _addr, leader, _leaderBufferLen);
                // A negative result means the raw string write could not be done, so the writer
                // index is synced and the buffer-based writeString writes the bytes instead.
                if (_r >= 0) { _addr = _r; }
                else { buf.writerIndex((int)(_addr - _baseOffset)); LightProtoCodec.writeString(buf, leader, _leaderBufferLen); _addr = _baseOffset + buf.writerIndex(); }
            } else {
                // A leader that came from parsing is copied byte for byte from the source buffer
                // without decoding; the writer index must be synced first because getBytes
                // advances it.
                buf.writerIndex((int)(_addr - _baseOffset));
                _parsedBuffer.getBytes(_leaderBufferIdx, buf, _leaderBufferLen);
                _addr = _baseOffset + buf.writerIndex();
            }
        }
        if (hasInt32HashRange()) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _INT32_HASH_RANGE_TAG);
            // The nested size is written as a length prefix before the nested writeTo, which
            // writes through the ByteBuf API and so needs the writer index synced.
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, int32HashRange.getSerializedSize());
            buf.writerIndex((int)(_addr - _baseOffset));
            int32HashRange.writeTo(buf);
            _addr = _baseOffset + buf.writerIndex();
        }
        // The writer index is set from the precomputed size rather than from _addr, so
        // getSerializedSize and the write paths must agree.
        buf.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    public int getSerializedSize() {
        // Returns the cache while it is non-negative; -1 marks it stale.
        if (_cachedSize > -1) return _cachedSize;
        int _size = 0;
        if (shard != 0L) {
            _size += _SHARD_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(shard);
        }
        if (_leaderBufferLen > 0) {
            _size += _LEADER_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_leaderBufferLen);
            _size += _leaderBufferLen;
        }
        if (hasInt32HashRange()) {
            _size += _INT32_HASH_RANGE_TAG_SIZE;
            int MsgsizeInt32HashRange = int32HashRange.getSerializedSize();
            // Each nested message costs tag, a varint length prefix and its body; with a 4-byte
            // body that is 1 + 1 + 4 = 6 bytes.
            _size += LightProtoCodec.computeVarIntSize(MsgsizeInt32HashRange) + MsgsizeInt32HashRange;
        }
        _cachedSize = _size;
        return _size;
    }

    public int writeJsonTo(ByteBuf buf) {
        int _wIdx = buf.writerIndex();
        buf.writeByte('{');
        boolean _first = true;
        if (shard != 0L) {
            if (!_first) buf.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(buf, "shard");
            // The 64-bit shard is written as a quoted decimal string, following proto3 JSON for
            // int64.
            buf.writeByte('"');
            LightProtoCodec.writeJsonAscii(buf, Long.toString(shard));
            buf.writeByte('"');
        }
        if (_leaderBufferLen > 0) {
            if (!_first) buf.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(buf, "leader");
            LightProtoCodec.writeJsonString(buf, getLeader());
        }
        if (hasInt32HashRange()) {
            if (!_first) buf.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(buf, "int32HashRange");
            int32HashRange.writeJsonTo(buf);
        }
        buf.writeByte('}');
        return buf.writerIndex() - _wIdx;
    }

    public String toJson() { return LightProtoCodec.toJson(this); }

    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first lets one instance be reused across parses without keeping stale fields.
        clear();
        // Reading stops at readerIndex + _size, so a parse can consume one length-delimited region
        // of a larger buffer.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _SHARD_TAG -> {
                    shard = LightProtoCodec.readVarInt64(_buffer);
                }
                case _LEADER_TAG -> {
                    _leaderBufferLen = LightProtoCodec.readVarInt(_buffer);
                    _leaderBufferIdx = _buffer.readerIndex();
                    // Only the position and length are kept and the bytes are skipped; the String
                    // is built later by getLeader or materialize.
                    _buffer.skipBytes(_leaderBufferLen);
                }
                case _INT32_HASH_RANGE_TAG -> {
                    _shardBoundariesCase = _INT32_HASH_RANGE_FIELD_NUMBER;
                    final int int32HashRangeSize = LightProtoCodec.readVarInt(_buffer);
                    // The nested parse is bounded by its length prefix and advances the shared
                    // reader index past the sub-message.
                    setInt32HashRange().parseFrom(_buffer, int32HashRangeSize);
                }
                default -> {
                    // Unknown tags are skipped by wire type so that messages with extra fields
                    // still parse.
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // The buffer is kept so lazily recorded leader bytes can be decoded or copied later.
        _parsedBuffer = _buffer;
    }

    public ShardAssignment clear() {
        shard = 0L;
        leader = null;
        _leaderBufferIdx = -1;
        _leaderBufferLen = -1;
        // The nested instance is cleared and kept for reuse instead of being dropped.
        if (hasInt32HashRange()) { int32HashRange.clear(); }
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        _shardBoundariesCase = 0;
        return this;
    }

    public ShardAssignment copyFrom(ShardAssignment _other) {
        _cachedSize = -1;
        setShard(_other.shard);
        // Copying goes through getLeader, so a lazily parsed leader is decoded here and the copy
        // does not refer to the other message's buffer.
        setLeader(_other.getLeader());
        if (_other.hasInt32HashRange()) setInt32HashRange().copyFrom(_other.int32HashRange);
        return this;
    }

    public void parseFromJson(byte[] bytes) { parseFromJson(Unpooled.wrappedBuffer(bytes)); }

    public void parseFromJson(ByteBuf buf) {
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(buf));
    }

    public void parseFromJson(String _json) { parseFromJson(_json.getBytes(StandardCharsets.UTF_8)); }

    void _parseJsonObject(LightProtoCodec.JsonReader _r) {
        _r.expect((byte) '{');
        // An empty object leaves every field at the cleared defaults.
        if (_r.tryConsume((byte) '}')) { return; }
        do {
            final String _fieldName = _r.readString();
            _r.expect((byte) ':');
            switch (_fieldName) {
                case "shard" -> { setShard(_r.readLong()); }
                case "leader" -> { setLeader(_r.readString()); }
                // The nested object is parsed from the reader's underlying buffer, sharing its
                // read position.
                case "int32HashRange" -> { setInt32HashRange().parseFromJson(_r.buf()); }
                // Unknown JSON fields are skipped so extra keys do not cause a failure.
                default -> { _r.skipValue(); }
            }
        } while (_r.tryConsume((byte) ','));
        _r.expect((byte) '}');
    }

    public void materialize() {
        if (_leaderBufferIdx >= 0) {
            // Decodes any leader still held as buffer coordinates so the buffer reference can be
            // released safely afterward.
            leader = LightProtoCodec.readString(_parsedBuffer, _leaderBufferIdx, _leaderBufferLen);
            _leaderBufferIdx = -1;
        }
        if (hasInt32HashRange()) int32HashRange.materialize();
        _parsedBuffer = null;
    }

    /**
     * The wrapped array is exactly getSerializedSize bytes long, and writerIndex(0) starts writing
     * at its first byte.
     */
    public byte[] toByteArray() { final byte[] _b = new byte[getSerializedSize()]; final ByteBuf _buf = Unpooled.wrappedBuffer(_b).writerIndex(0); writeTo(_buf); return _b; }

    /**
     * wrappedBuffer shares the array, so a leader that has not been decoded yet is read from that
     * array; changing it before materialize changes the result.
     */
    public void parseFrom(byte[] bytes) { final ByteBuf _buf = Unpooled.wrappedBuffer(bytes); parseFrom(_buf, _buf.readableBytes()); }

}
