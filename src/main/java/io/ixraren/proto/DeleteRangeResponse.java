/*
 * Carries a single status enum as a protobuf-style message and converts it between the binary wire
 * format and JSON. The status starts as Status.valueOf(0), and a status whose number is zero
 * counts as unset and is left out of both encodings. Setters and clear invalidate the length
 * cached by getSerializedSize, which writeTo and toByteArray use to reserve space and to move the
 * writer index. Binary input is decoded by enum number and JSON input by enum name, each through
 * Status.valueOf.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

@SuppressWarnings("all")
public final class DeleteRangeResponse implements LightProtoCodec.LightProtoMessage {

    // optional .io.ixraren.proto.Status status = 1;
    private Status status = Status.valueOf(0);

    private static final int _STATUS_FIELD_NUMBER = 1;
    /**
     * 8 is field 1 with wire type 0 (varint), written as one raw byte.
     */
    private static final int _STATUS_TAG = 0x8;
    private static final int _STATUS_TAG_SIZE = LightProtoCodec.computeVarIntSize(_STATUS_TAG);

    private int _bitField0;

    // Field presence tracking
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    // Cached serialized size
    private int _cachedSize;

    private ByteBuf _parsedBuffer;

    public Status getStatus() {
        return status;
    }

    public DeleteRangeResponse setStatus(Status value) {
        this.status = value;
        _cachedSize = -1;
        return this;
    }

    public DeleteRangeResponse clearStatus() {
        status = Status.valueOf(0);
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf b) {
        final int _writeIdx = b.writerIndex();
        final int _serializedSize = getSerializedSize();
        b.ensureWritable(_serializedSize);
        final Object _base;
        final long _baseOffset;
        // Direct buffers are written through their native address with a null base, and heap
        // buffers through their array plus both offsets, all taken after ensureWritable has had a
        // chance to move the data.
        if (b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = b.memoryAddress();
        } else {
            _base = b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + b.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;
        // A status whose number is 0 is not written; any other number follows the one-byte tag as
        // a varint.
        if (status.getValue() != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _STATUS_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, status.getValue());
        }
        b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        if (status.getValue() != 0) {
            _size += _STATUS_TAG_SIZE;
            // Example: a status with number 3 takes 1 tag byte plus 1 varint byte, 2 in total;
            // numbers of 128 or more need a second varint byte.
            _size += LightProtoCodec.computeVarIntSize(status.getValue());
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(ByteBuf b) {
        final int _wIdx = b.writerIndex();
        b.writeByte('{');
        boolean _first = true;
        if (status.getValue() != 0) {
            if (!_first) {
                b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(b, "status");
            b.writeByte('"');
            // The enum is written by its name in quotes rather than by its number.
            LightProtoCodec.writeJsonAscii(b, status.name());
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
        // Clearing first means input without field 1 leaves the default status.
        clear();
        final int _endIdx = buf.readerIndex() + size;
        while (buf.readerIndex() < _endIdx) {
            final int _tag = LightProtoCodec.readVarInt(buf);
            switch (_tag) {
                case _STATUS_TAG: {
                    // When valueOf yields null for a number, the status keeps the default set by
                    // clear instead of becoming null.
                    final Status _status = Status.valueOf(LightProtoCodec.readVarInt(buf));
                    if (_status != null) {
                        status = _status;
                    }
                    break;
                }
                default: {
                    LightProtoCodec.skipUnknownField(_tag, buf);
                }
            }
        }

        // Kept only until clear or materialize; no field reads from it.
        _parsedBuffer = buf;
    }

    public DeleteRangeResponse clear() {
        status = Status.valueOf(0);
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public DeleteRangeResponse copyFrom(DeleteRangeResponse other) {
        _cachedSize = -1;
        // The enum reference is copied directly and the setter resets the size cache.
        setStatus(other.status);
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
        if (r.tryConsume((byte) '}')) return;
        do {
            final String _fieldName = r.readString();
            r.expect((byte) ':');
            switch (_fieldName) {
                case "status":
                    // The JSON value is read as a name, and a null result from valueOf leaves the
                    // current status unchanged.
                    final Status _v = Status.valueOf(r.readString());
                    if (_v != null) setStatus(_v);
                    break;
                default:
                    r.skipValue();
                    break;
            }
        } while (r.tryConsume((byte) ','));
        r.expect((byte) '}');
    }

    @Override
    public void materialize() {
        // Only drops the buffer reference, since the status is always held as an enum value.
        _parsedBuffer = null;
    }

    public byte[] toByteArray() {
        // The exactly sized array is wrapped with its writer index reset to 0 so writeTo fills it
        // from the start.
        byte[] a = new byte[getSerializedSize()];
        ByteBuf b = Unpooled.wrappedBuffer(a).writerIndex(0);
        writeTo(b);
        return a;
    }

    @Override
    public void parseFrom(byte[] a) {
        ByteBuf b = Unpooled.wrappedBuffer(a);
        parseFrom(b, b.readableBytes());
    }
}
