/*
 * Carries two 64-bit integer fields and encodes them as protobuf varints (tags 0x08 and 0x10) or
 * as a JSON object whose numbers are written as quoted strings. A zero value counts as unset:
 * getSerializedSize does not count it, writeTo does not write it, and JSON does not emit it.
 * Setters and clear reset the cached size that writeTo uses to reserve space and place the final
 * writer index. parseFrom decodes both values eagerly, so materialize only drops the buffer
 * reference.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;

// @formatter:off
public final class SessionHeartbeat implements LightProtoCodec.LightProtoMessage{
    private long shard;

    public long getShard() {
        return shard;
    }

    public SessionHeartbeat setShard(long shard) {
        this.shard = shard;
        _cachedSize = -1;
        return this;
    }

    public SessionHeartbeat clearShard() {
        // Clearing sets the value to 0, which is indistinguishable from setting 0 explicitly.
        shard = 0L;
        _cachedSize = -1;
        return this;
    }

    private static final int _SHARD_FIELD_NUMBER = 0x01;
    private static final int _SHARD_TAG = 0x08;
    private static final int _SHARD_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SHARD_TAG);

    private long sessionId;

    public long getSessionId() {
        return sessionId;
    }

    public SessionHeartbeat setSessionId(long sessionId) {
        this.sessionId = sessionId;
        _cachedSize = -1;
        return this;
    }

    public SessionHeartbeat clearSessionId() {
        sessionId = 0L;
        _cachedSize = -1;
        return this;
    }

    private static final int _SESSION_ID_FIELD_NUMBER = 0x02;
    private static final int _SESSION_ID_TAG = 0x10;
    private static final int _SESSION_ID_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SESSION_ID_TAG);

    private int _bitField0;

    @java.lang.Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final int _serializedSize = getSerializedSize();
        _b.ensureWritable(_serializedSize);

        final Object _base;
        final long _baseOffset;

        // Direct buffers are addressed by memory address with a null base; heap buffers by array
        // plus offsets.
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }

        long _addr = _baseOffset + _writeIdx;

        if (shard != 0L) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SHARD_TAG);
            // For example, shard 300 is written as 0x08, 0xAC, 0x02: three bytes.
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, shard);
        }

        if (sessionId != 0L) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SESSION_ID_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, sessionId);
        }

        // The writer index is set from the precomputed size, so that size must equal the bytes
        // written.
        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;

    private int _cachedSize;
    private ByteBuf _parsedBuffer;

    @java.lang.Override
    public int getSerializedSize() {
        // -1 means stale; it is recomputed from the current field values.
        if (_cachedSize > -1) {
            return _cachedSize;
        } else {

            int _size = 0;

            if (shard != 0L) {
                _size += _SHARD_TAG_SIZE;
                // The tag size plus the varint size; 300 gives 1 + 2 = 3 bytes.
                _size += LightProtoCodec.computeVarInt64Size(shard);
            }

            if (sessionId != 0L) {
                _size += _SESSION_ID_TAG_SIZE;
                _size += LightProtoCodec.computeVarInt64Size(sessionId);
            }

            _cachedSize = _size;
            return _size;
        }
    }

    @java.lang.Override
    public int writeJsonTo(ByteBuf _b) {
        final int _wIdx = _b.writerIndex();
        _b.writeByte('{');

        boolean _first = true;

        // _first keeps the comma off the first emitted field.
        if (shard != 0L) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "shard");
            // The value is quoted, so shard 42 appears as "shard":"42".
            _b.writeByte('"');
            LightProtoCodec.writeJsonAscii(_b, Long.toString(shard));
            _b.writeByte('"');
        }

        if (sessionId != 0L) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "sessionId");
            _b.writeByte('"');
            LightProtoCodec.writeJsonAscii(_b, Long.toString(sessionId));
            _b.writeByte('"');
        }

        _b.writeByte('}');
        return _b.writerIndex() - _wIdx;
    }


    public String toJson() {
        return LightProtoCodec.toJson(this);
    }


    @java.lang.Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            int _tag = LightProtoCodec.readVarInt(_buffer);

            switch (_tag) {
                case _SHARD_TAG: {
                    // Values are decoded immediately; a repeated tag overwrites the earlier value.
                    shard = LightProtoCodec.readVarInt64(_buffer);
                }
                continue;
                case _SESSION_ID_TAG: {
                    sessionId = LightProtoCodec.readVarInt64(_buffer);
                }
                continue;
                default: {
                    // Unknown tags are skipped by the codec, then the loop continues.
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                }

            }
        }

        // The reference is kept even though no field reads from it later.
        _parsedBuffer = _buffer;
    }


    public SessionHeartbeat clear() {
        shard = 0L;
        sessionId = 0L;
        _parsedBuffer = null;
        _cachedSize = -1;

        _bitField0 = 0;
        return this;
    }

    public SessionHeartbeat copyFrom(SessionHeartbeat _other) {
        _cachedSize = -1;
        // Fields are read directly, and each setter also invalidates the cached size.
        setShard(_other.shard);
        setSessionId(_other.sessionId);
        return this;
    }

    @java.lang.Override
    public void parseFromJson(byte[] a) {
        parseFromJson(io.netty.buffer.Unpooled.wrappedBuffer(a));
    }

    @java.lang.Override
    public void parseFromJson(ByteBuf _b) {
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(_b));
    }

    public void parseFromJson(String json) {
        parseFromJson(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    void _parseJsonObject(LightProtoCodec.JsonReader _r) {
        _r.expect((byte) '{');

        // An empty object leaves both fields at 0.
        if (_r.tryConsume((byte) '}')) return;

        do {
            final String _fieldName = _r.readString();
            _r.expect((byte) ':');
            switch (_fieldName) {
                case "shard":
                    setShard(_r.readLong());
                    break;
                case "sessionId":
                    setSessionId(_r.readLong());
                    break;
                default:
                    // Unknown keys have their values skipped.
                    _r.skipValue();
                    break;
            }
        } while (_r.tryConsume((byte) ','));

        _r.expect((byte) '}');
    }


    @java.lang.Override
    public void materialize() {
        // There is nothing to decode here, because both values are already primitives.
        _parsedBuffer = null;
    }


    public byte[] toByteArray() {
        byte[] bytes = new byte[getSerializedSize()];
        // The writer index is reset to 0 because wrappedBuffer starts it at the end of the array.
        ByteBuf buf = io.netty.buffer.Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }


    @java.lang.Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = io.netty.buffer.Unpooled.wrappedBuffer(bytes);
        // The entire array is treated as one message.
        parseFrom(buf, buf.readableBytes());
    }
}
