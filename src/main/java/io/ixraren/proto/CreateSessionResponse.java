/*
 * Holds one 64-bit session id as a protobuf-style message and converts it to and from the binary
 * wire format and JSON. Setters and clear invalidate the size cached by getSerializedSize, and
 * writeTo and toByteArray rely on that size to reserve space and to advance the writer index.
 * parseFrom and parseFromJson both begin with clear, so a reused instance never keeps a value from
 * earlier input. A zero id counts as unset and is left out of both the binary and the JSON output.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

@SuppressWarnings("all")
public final class CreateSessionResponse implements LightProtoCodec.LightProtoMessage {

    // optional int64 sessionId = 1;
    private long sessionId;

    private static final int _SESSION_ID_FIELD_NUMBER = 1;
    /**
     * 8 is field number 1 shifted left three bits with wire type 0 (varint), and it fits in the
     * single byte that writeTo emits with writeRawByte.
     */
    private static final int _SESSION_ID_TAG = 0x8;
    private static final int _SESSION_ID_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SESSION_ID_TAG);

    private int _bitField0;

    // Field presence tracking
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    // Cached serialized size
    private int _cachedSize;

    /**
     * Set to the last buffer given to parseFrom and dropped by clear and materialize; no field of
     * this message is read from it.
     */
    private ByteBuf _parsedBuffer;

    public long getSessionId() {
        return sessionId;
    }

    public CreateSessionResponse setSessionId(long value) {
        this.sessionId = value;
        // Any change resets the cache to -1 so the next getSerializedSize recomputes it instead of
        // returning a stale length.
        _cachedSize = -1;
        return this;
    }

    public CreateSessionResponse clearSessionId() {
        sessionId = 0L;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf b) {
        final int _writeIdx = b.writerIndex();
        final int _serializedSize = getSerializedSize();
        // Space is reserved before the base object and address are taken, because ensureWritable
        // may move the data to new memory.
        b.ensureWritable(_serializedSize);
        final Object _base;
        final long _baseOffset;
        // Direct buffers are written through their native address with a null base, and heap
        // buffers through their backing array plus the array base offset and the buffer's own
        // array offset.
        if (b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = b.memoryAddress();
        } else {
            _base = b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + b.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;
        if (sessionId != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SESSION_ID_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, sessionId);
        }
        // The raw writes do not move the writer index, so it is advanced here by exactly the
        // computed size.
        b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        // -1 marks the cache invalid, and any size of zero or more is reused.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        if (sessionId != 0) {
            _size += _SESSION_ID_TAG_SIZE;
            // Example: sessionId 300 needs two varint bytes plus one tag byte, giving 3, while a
            // negative id takes the full ten varint bytes.
            _size += LightProtoCodec.computeVarInt64Size(sessionId);
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(ByteBuf b) {
        final int _wIdx = b.writerIndex();
        b.writeByte('{');
        boolean _first = true;
        if (sessionId != 0) {
            if (!_first) {
                b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(b, "sessionId");
            // The id is quoted, as protobuf's JSON mapping does for 64-bit integers, giving for
            // instance {"sessionId":"42"}.
            b.writeByte('"');
            LightProtoCodec.writeJsonAscii(b, Long.toString(sessionId));
            b.writeByte('"');
        }
        b.writeByte('}');
        return b.writerIndex() - _wIdx;
    }

    public String toJson() {
        return LightProtoCodec.toJson(this);
    }

    @Override
    public void parseFrom(ByteBuf buf, int size) {
        // Clearing first means input without field 1 leaves the id at zero rather than at an
        // earlier value.
        clear();
        final int _endIdx = buf.readerIndex() + size;
        // Reads tags until exactly size bytes past the starting reader index are consumed; a
        // repeated field 1 overwrites the id, so the last occurrence wins.
        while (buf.readerIndex() < _endIdx) {
            final int _tag = LightProtoCodec.readVarInt(buf);
            switch (_tag) {
                case _SESSION_ID_TAG: {
                    sessionId = LightProtoCodec.readVarInt64(buf);
                    break;
                }
                default: {
                    // Unknown tags are skipped through the codec so that later fields still parse.
                    LightProtoCodec.skipUnknownField(_tag, buf);
                }
            }
        }

        _parsedBuffer = buf;
    }

    public CreateSessionResponse clear() {
        sessionId = 0L;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public CreateSessionResponse copyFrom(CreateSessionResponse other) {
        _cachedSize = -1;
        setSessionId(other.sessionId);
        return this;
    }

    @Override
    public void parseFromJson(byte[] json) {
        parseFromJson(Unpooled.wrappedBuffer(json));
    }

    @Override
    public void parseFromJson(ByteBuf buf) {
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(buf));
    }

    public void parseFromJson(String json) {
        parseFromJson(json.getBytes(StandardCharsets.UTF_8));
    }

    void _parseJsonObject(LightProtoCodec.JsonReader r) {
        r.expect((byte) '{');
        // An empty object {} returns at once and keeps the cleared default.
        if (r.tryConsume((byte) '}')) return;
        do {
            final String _fieldName = r.readString();
            r.expect((byte) ':');
            switch (_fieldName) {
                case "sessionId":
                    setSessionId(r.readLong());
                    break;
                default:
                    // Any name other than sessionId is skipped together with its value.
                    r.skipValue();
                    break;
            }
        } while (r.tryConsume((byte) ','));
        r.expect((byte) '}');
    }

    @Override
    public void materialize() {
        _parsedBuffer = null;
    }

    public byte[] toByteArray() {
        byte[] a = new byte[getSerializedSize()];
        // wrappedBuffer starts with the writer index at the array's end, so it is reset to 0
        // before writing into the exactly sized array.
        ByteBuf b = Unpooled.wrappedBuffer(a).writerIndex(0);
        writeTo(b);
        return a;
    }

    @Override
    public void parseFrom(byte[] a) {
        ByteBuf b = Unpooled.wrappedBuffer(a);
        // The whole array is parsed as one message.
        parseFrom(b, b.readableBytes());
    }
}
