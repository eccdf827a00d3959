/*
 * Holds a delete response that carries only a Status enum, and converts it to and from the
 * protobuf wire format and JSON. Status value 0 is the default and is left out of both encodings,
 * so an empty message and a zero status look the same. getSerializedSize caches its result until a
 * setter, clearer or parse resets it, and writeTo writes exactly that many bytes. A status lookup
 * that yields null during parsing leaves the current status unchanged.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

public final class DeleteResponse implements LightProtoCodec.LightProtoMessage {
    /**
     * Starts at the constant for value 0, the proto3 default, rather than null.
     */
    private Status status = Status.valueOf(0);
    private static final int _STATUS_FIELD_NUMBER = 1;
    /**
     * Field 1 with wire type 0 (varint): (1 << 3) | 0 = 8.
     */
    private static final int _STATUS_TAG = 8;
    private static final int _STATUS_TAG_SIZE = LightProtoCodec.computeVarIntSize(_STATUS_TAG);
    public Status getStatus() {
        return status;
    }
    public DeleteResponse setStatus(Status status) {
        this.status = status;
        _cachedSize = -1;
        return this;
    }
    public DeleteResponse clearStatus() {
        status = Status.valueOf(0);
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0 | 0;
    private int _cachedSize;
    /**
     * Stored by parseFrom but never read here, because the status is decoded eagerly; materialize
     * and clear drop it.
     */
    private ByteBuf _parsedBuffer;

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final int _serializedSize = getSerializedSize();
        _b.ensureWritable(_serializedSize);
        final Object _base;
        final long _baseOffset;
        // Direct buffers are addressed by their native memory address; heap buffers by their
        // backing array plus the base and slice offsets.
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;
        // A zero status is omitted, so writeTo can produce 0 bytes.
        if (status.getValue() != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _STATUS_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, status.getValue());
        }
        // Raw writes bypass writerIndex, so it is moved to the end explicitly; for example, status
        // value 3 gives 1 tag byte + 1 varint byte = 2.
        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        if (_cachedSize > -1) return _cachedSize;
        int _size = 0;
        if (status.getValue() != 0) {
            _size += _STATUS_TAG_SIZE;
            // Values up to 127 take one varint byte, and values from 128 to 16383 take two.
            _size += LightProtoCodec.computeVarIntSize(status.getValue());
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(ByteBuf _b) {
        final int _wIdx = _b.writerIndex();
        _b.writeByte('{');
        boolean _first = true;
        if (status.getValue() != 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "status");
            _b.writeByte('"');
            // Written by constant name rather than number, and read back by name in
            // _parseJsonObject.
            LightProtoCodec.writeJsonAscii(_b, status.name());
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
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _STATUS_TAG: {
                    // A number with no matching constant yields null, which leaves the status from
                    // clear (value 0) or from an earlier occurrence of the tag.
                    Status _status = Status.valueOf(LightProtoCodec.readVarInt(_buffer));
                    if (_status != null) status = _status;
                    break;
                }
                default: {
                    // Other fields are skipped so that input carrying extra fields still parses.
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }
        _parsedBuffer = _buffer;
    }
    public DeleteResponse clear() {
        status = Status.valueOf(0);
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public DeleteResponse copyFrom(DeleteResponse _other) {
        _cachedSize = -1;
        // Copies the constant reference directly from the other message's field.
        setStatus(_other.status);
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
        if (_r.tryConsume((byte) '}')) {
            return;
        }
        do {
            final String _fieldName = _r.readString();
            _r.expect((byte) ':');
            switch (_fieldName) {
                case "status": {
                    // A name with no matching constant yields null and leaves the status as clear
                    // set it.
                    Status _v = Status.valueOf(_r.readString());
                    if (_v != null) setStatus(_v);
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
        // Nothing is held lazily, so this only drops the buffer reference.
        _parsedBuffer = null;
    }

    public byte[] toByteArray() {
        byte[] a = new byte[getSerializedSize()];
        // writerIndex is reset to 0 because wrappedBuffer marks the whole array as already
        // written.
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
