/*
 * Holds a shard number and a session id as 64-bit values, and converts them to and from the
 * protobuf binary wire format and a JSON form, both over Netty ByteBufs. Setters and clear methods
 * mark the cached encoded size stale. getSerializedSize recomputes that size and stores it, and
 * writeTo relies on it both to reserve space and to set the final writer index. A field equal to
 * zero is never written, so after a round trip it cannot be told apart from a field that was never
 * set. Parsing clears earlier state first and skips fields with other tags.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

public final class CloseSessionRequest implements LightProtoCodec.LightProtoMessage {
    private long shard;
    private long sessionId;
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;
    /**
     * Encoded byte count, or -1 when stale; every mutator resets it so getSerializedSize
     * recomputes it on the next call.
     */
    private int _cachedSize;
    private ByteBuf _parsedBuffer;

    private static final int _SHARD_FIELD_NUMBER = 1;
    /**
     * Protobuf tag for field 1 with the varint wire type: 1 shifted left three bits, plus 0.
     */
    private static final int _SHARD_TAG = 8;
    private static final int _SHARD_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SHARD_TAG);

    public long getShard() {
        return shard;
    }

    public CloseSessionRequest setShard(long shard) {
        this.shard = shard;
        _cachedSize = -1;
        return this;
    }

    public CloseSessionRequest clearShard() {
        shard = 0;
        _cachedSize = -1;
        return this;
    }

    private static final int _SESSION_ID_FIELD_NUMBER = 2;
    private static final int _SESSION_ID_TAG = 16;
    private static final int _SESSION_ID_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SESSION_ID_TAG);

    public long getSessionId() {
        return sessionId;
    }

    public CloseSessionRequest setSessionId(long sessionId) {
        this.sessionId = sessionId;
        _cachedSize = -1;
        return this;
    }

    public CloseSessionRequest clearSessionId() {
        sessionId = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        int _serializedSize = getSerializedSize();
        // Space is ensured before the array or memory address is read, because growing the buffer
        // can replace its storage.
        _b.ensureWritable(_serializedSize);

        Object _base;
        long _baseOffset;
        // Raw writes go through an absolute address: the native address for direct buffers, or the
        // backing array plus the array base offset for heap buffers.
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;

        // Serialize optional fields
        if (shard != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SHARD_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, shard);
        }
        if (sessionId != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SESSION_ID_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, sessionId);
        }

        // The writer index moves by the precomputed size, so the bytes written above must add up
        // exactly to getSerializedSize.
        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        // Worked example: shard 5 and sessionId 300 give 1 tag byte plus 1 varint byte, then 1 tag
        // byte plus 2 varint bytes, so 5 bytes in all.
        int _size = 0;

        // Compute size of optional fields
        if (shard != 0) {
            _size += _SHARD_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(shard);
        }
        if (sessionId != 0) {
            _size += _SESSION_ID_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(sessionId);
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(ByteBuf _b) {
        int _wIdx = _b.writerIndex();
        _b.writeByte('{');
        boolean _first = true;

        if (shard != 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "shard");
            _b.writeByte('\"');
            // The 64-bit shard is written as a quoted decimal string, the form proto3 JSON uses
            // for 64-bit integers.
            LightProtoCodec.writeJsonAscii(_b, Long.toString(shard));
            _b.writeByte('\"');
        }

        if (sessionId != 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "sessionId");
            _b.writeByte('\"');
            LightProtoCodec.writeJsonAscii(_b, Long.toString(sessionId));
            _b.writeByte('\"');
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

        // Reads exactly _size bytes from the current reader index; on a duplicate tag the later
        // value overwrites the earlier one.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _SHARD_TAG: {
                    shard = LightProtoCodec.readVarInt64(_buffer);
                    break;
                }

                case _SESSION_ID_TAG: {
                    sessionId = LightProtoCodec.readVarInt64(_buffer);
                    break;
                }

                default:
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                    break;
            }
        }

        _parsedBuffer = _buffer;
    }

    public CloseSessionRequest clear() {
        shard = 0;
        sessionId = 0;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;

        return this;
    }

    public CloseSessionRequest copyFrom(CloseSessionRequest _other) {
        // The values are copied through the setters, which also reset the cached size.
        _cachedSize = -1;

        setShard(_other.shard);

        setSessionId(_other.sessionId);

        return this;
    }

    @Override
    public void parseFromJson(byte[] _a) {
        parseFromJson(Unpooled.wrappedBuffer(_a));
    }

    @Override
    public void parseFromJson(ByteBuf _b) {
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(_b));
    }

    public void parseFromJson(String _json) {
        parseFromJson(_json.getBytes(StandardCharsets.UTF_8));
    }

    void _parseJsonObject(LightProtoCodec.JsonReader _r) {
        _r.expect((byte) '{');
        // An empty object leaves every field at zero from the earlier clear; otherwise members are
        // read until no comma follows, and values under unknown names are skipped.
        if (_r.tryConsume((byte) '}')) return;

        do {
            String _fieldName = _r.readString();
            _r.expect((byte) ':');
            switch (_fieldName) {
                case "shard":
                    setShard(_r.readLong());
                    break;

                case "sessionId":
                    setSessionId(_r.readLong());
                    break;

                default:
                    _r.skipValue();
                    break;
            }
        } while (_r.tryConsume((byte) ','));

        _r.expect((byte) '}');
    }

    @Override
    public void materialize() {
        _parsedBuffer = null;
    }

    public byte[] toByteArray() {
        byte[] bytes = new byte[getSerializedSize()];
        // A wrapped array starts with its writer index at the end, so the index is reset to zero
        // for writeTo to fill the array from the start; the array is exactly the serialized size.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The array is wrapped rather than copied, and all of its readable bytes are parsed as one
        // message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
}
