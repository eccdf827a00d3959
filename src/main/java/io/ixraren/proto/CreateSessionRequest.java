/*
 * Holds a shard number, a session timeout in milliseconds and a client identity string, and
 * encodes them in the protobuf binary wire format and in JSON over Netty ByteBufs. After a binary
 * parse the identity is not decoded. parseFrom records its offset and length in the source buffer,
 * getClientIdentity decodes and caches it on the first call, and materialize decodes it eagerly
 * and drops the buffer reference. The source buffer therefore has to keep its bytes until
 * materialize runs or the identity has been read. Setters invalidate the cached size that writeTo
 * uses to reserve space and place the final writer index, and zero numbers and empty identities
 * are left out of the output.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

public final class CreateSessionRequest implements LightProtoCodec.LightProtoMessage {
    private long shard;
    private int sessionTimeoutMs;
    /**
     * Holds the decoded or assigned identity; it is null after a parse until getClientIdentity or
     * materialize fills it in.
     */
    private String clientIdentity;
    /**
     * Offset of the identity's bytes in _parsedBuffer, or -1 when the identity is held in
     * clientIdentity or is absent.
     */
    private int _clientIdentityBufferIdx = -1;
    /**
     * UTF-8 byte length of the identity, or -1 when none is present; it is also the length prefix
     * written on the wire.
     */
    private int _clientIdentityBufferLen = -1;
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;
    private int _cachedSize;
    private ByteBuf _parsedBuffer;

    private static final int _SHARD_FIELD_NUMBER = 1;
    private static final int _SHARD_TAG = 8;
    private static final int _SHARD_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SHARD_TAG);

    public long getShard() {
        return shard;
    }

    public CreateSessionRequest setShard(long shard) {
        this.shard = shard;
        _cachedSize = -1;
        return this;
    }

    public CreateSessionRequest clearShard() {
        shard = 0;
        _cachedSize = -1;
        return this;
    }

    private static final int _SESSION_TIMEOUT_MS_FIELD_NUMBER = 2;
    private static final int _SESSION_TIMEOUT_MS_TAG = 16;
    private static final int _SESSION_TIMEOUT_MS_TAG_SIZE =
            LightProtoCodec.computeVarIntSize(_SESSION_TIMEOUT_MS_TAG);

    public int getSessionTimeoutMs() {
        return sessionTimeoutMs;
    }

    public CreateSessionRequest setSessionTimeoutMs(int sessionTimeoutMs) {
        this.sessionTimeoutMs = sessionTimeoutMs;
        _cachedSize = -1;
        return this;
    }

    public CreateSessionRequest clearSessionTimeoutMs() {
        sessionTimeoutMs = 0;
        _cachedSize = -1;
        return this;
    }

    private static final int _CLIENT_IDENTITY_FIELD_NUMBER = 3;
    /**
     * Tag for field 3 with the length-delimited wire type: 3 shifted left three bits, plus 2.
     */
    private static final int _CLIENT_IDENTITY_TAG = 26;
    private static final int _CLIENT_IDENTITY_TAG_SIZE =
            LightProtoCodec.computeVarIntSize(_CLIENT_IDENTITY_TAG);

    public String getClientIdentity() {
        // A negative length means no identity was set or parsed, so an empty string is returned
        // instead of null.
        if (_clientIdentityBufferLen < 0) {
            return "";
        }

        // The first read after a parse decodes the recorded byte range from _parsedBuffer and
        // caches it; later reads return the cached string.
        if (clientIdentity == null) {
            clientIdentity =
                    LightProtoCodec.readString(
                            _parsedBuffer, _clientIdentityBufferIdx, _clientIdentityBufferLen);
        }

        return clientIdentity;
    }

    public CreateSessionRequest setClientIdentity(String clientIdentity) {
        this.clientIdentity = clientIdentity;
        // Setting a string detaches the field from any parsed buffer, so writeTo will encode the
        // string itself; its UTF-8 length is computed now for the size and the length prefix.
        _clientIdentityBufferIdx = -1;
        _clientIdentityBufferLen = LightProtoCodec.computeStringUTF8Size(clientIdentity);
        _cachedSize = -1;
        return this;
    }

    public CreateSessionRequest clearClientIdentity() {
        clientIdentity = null;
        _clientIdentityBufferIdx = -1;
        _clientIdentityBufferLen = -1;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        int _serializedSize = getSerializedSize();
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

        // Serialize optional fields
        if (shard != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SHARD_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, shard);
        }
        if (sessionTimeoutMs != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SESSION_TIMEOUT_MS_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, sessionTimeoutMs);
        }
        // An empty identity has length 0 and is skipped, just like a zero number.
        if (_clientIdentityBufferLen > 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _CLIENT_IDENTITY_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _clientIdentityBufferLen);
            // An index of -1 means the identity comes from a string: a raw write is tried first,
            // and a negative result falls back to a ByteBuf write after the writer index is moved
            // to the current address.
            if (_clientIdentityBufferIdx == -1) {
                long _r =
                        LightProtoCodec.writeRawString(
                                _base, _addr, clientIdentity, _clientIdentityBufferLen);
                if (_r >= 0) {
                    _addr = _r;
                } else {
                    _b.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(_b, clientIdentity, _clientIdentityBufferLen);
                    // The address is recomputed from the writer index that the ByteBuf write
                    // advanced, which keeps the raw and ByteBuf positions in step.
                    _addr = _baseOffset + _b.writerIndex();
                }
            } else {
                // Still-encoded bytes are copied straight from the parsed buffer without decoding;
                // getBytes writes at the destination's writer index and advances it.
                _b.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_clientIdentityBufferIdx, _b, _clientIdentityBufferLen);
                _addr = _baseOffset + _b.writerIndex();
            }
        }

        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        // Compute size of optional fields
        if (shard != 0) {
            _size += _SHARD_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(shard);
        }
        if (sessionTimeoutMs != 0) {
            _size += _SESSION_TIMEOUT_MS_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(sessionTimeoutMs);
        }
        // Example: a 5-byte identity adds 1 tag byte, 1 byte for the length prefix and 5 data
        // bytes, 7 bytes in all.
        if (_clientIdentityBufferLen > 0) {
            _size += _CLIENT_IDENTITY_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_clientIdentityBufferLen);
            _size += _clientIdentityBufferLen;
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
            LightProtoCodec.writeJsonAscii(_b, Long.toString(shard));
            _b.writeByte('\"');
        }

        // The 32-bit timeout is written as a bare JSON number, unlike the quoted 64-bit shard.
        if (sessionTimeoutMs != 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "sessionTimeoutMs");
            LightProtoCodec.writeJsonAscii(_b, Integer.toString(sessionTimeoutMs));
        }

        if (_clientIdentityBufferLen > 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "clientIdentity");
            // The value goes through the getter so that a still-encoded identity is decoded first.
            LightProtoCodec.writeJsonString(_b, getClientIdentity());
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

        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _SHARD_TAG:
                {
                    shard = LightProtoCodec.readVarInt64(_buffer);
                    break;
                }

                case _SESSION_TIMEOUT_MS_TAG:
                {
                    sessionTimeoutMs = LightProtoCodec.readVarInt(_buffer);
                    break;
                }

                case _CLIENT_IDENTITY_TAG:
                {
                    // Only the length prefix and start offset are recorded and the bytes are
                    // skipped; a later occurrence of this tag replaces the earlier range.
                    _clientIdentityBufferLen = LightProtoCodec.readVarInt(_buffer);
                    _clientIdentityBufferIdx = _buffer.readerIndex();
                    _buffer.skipBytes(_clientIdentityBufferLen);
                    break;
                }

                default:
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                    break;
            }
        }

        // The buffer is kept so that lazy identity reads and writeTo copies can reach the recorded
        // bytes.
        _parsedBuffer = _buffer;
    }

    public CreateSessionRequest clear() {
        shard = 0;
        sessionTimeoutMs = 0;
        clientIdentity = null;
        _clientIdentityBufferIdx = -1;
        _clientIdentityBufferLen = -1;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;

        return this;
    }

    public CreateSessionRequest copyFrom(CreateSessionRequest _other) {
        _cachedSize = -1;

        setShard(_other.shard);

        setSessionTimeoutMs(_other.sessionTimeoutMs);

        // The getter decodes any still-encoded identity of the source, so this copy holds its own
        // string and no reference to the other message's buffer.
        setClientIdentity(_other.getClientIdentity());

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
        if (_r.tryConsume((byte) '}')) return;

        do {
            String _fieldName = _r.readString();
            _r.expect((byte) ':');
            switch (_fieldName) {
                case "shard":
                    setShard(_r.readLong());
                    break;
                case "sessionTimeoutMs":
                    setSessionTimeoutMs(_r.readInt());
                    break;
                case "clientIdentity":
                    setClientIdentity(_r.readString());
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
        // Decoding is only needed while the identity still points into the parsed buffer;
        // afterwards no field depends on that buffer.
        if (_clientIdentityBufferIdx >= 0) {
            clientIdentity =
                    LightProtoCodec.readString(
                            _parsedBuffer, _clientIdentityBufferIdx, _clientIdentityBufferLen);
            _clientIdentityBufferIdx = -1;
        }

        _parsedBuffer = null;
    }

    public byte[] toByteArray() {
        byte[] bytes = new byte[getSerializedSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Wrapping shares the array, so the lazily read identity comes from that array until
        // materialize or getClientIdentity decodes it.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
}
