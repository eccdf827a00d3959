/*
 * Models a message with no fields for the LightProtoCodec binary and JSON formats. Binary output
 * is zero bytes and JSON output is always {}. Parsing in either format reads past whatever fields
 * the input holds and discards them. It offers the same calls as the messages that have fields, so
 * callers can handle it like any other LightProtoMessage.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

public final class KeepAliveResponse implements LightProtoCodec.LightProtoMessage {

    @Override
    public int writeTo(ByteBuf buf) {
        // The base and address are set up the same way as in the messages with fields, but nothing
        // is written here. The writer index just moves forward by the serialized size, which is 0.
        final int _writeIdx = buf.writerIndex();
        final int _serializedSize = getSerializedSize();
        buf.ensureWritable(_serializedSize);
        final Object _base;
        final long _baseOffset;
        if (buf.hasMemoryAddress()) {
            _base = null;
            _baseOffset = buf.memoryAddress();
        } else {
            _base = buf.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + buf.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;
        buf.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    private int _cachedSize;

    @Override
    public int getSerializedSize() {
        // A new instance holds the int default 0 here, and clear() sets -1. Both paths return 0
        // because there are no fields to count.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(ByteBuf buf) {
        final int _wIdx = buf.writerIndex();
        buf.writeByte('{');
        boolean _first = true;
        // The output is always the two bytes {}, so the method returns 2.
        buf.writeByte('}');
        return buf.writerIndex() - _wIdx;
    }

    /**
     * Serializes this message to a JSON-formatted string.
     */
    public String toJson() {
        return LightProtoCodec.toJson(this);
    }

    private ByteBuf _parsedBuffer;

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        int _tag;
        // Every tag falls to the default branch, so each field in the range is skipped and the
        // reader index ends at readerIndex + _size.
        while (_buffer.readerIndex() < _endIdx) {
            _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                default: {
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                }

            }
        }
        // The buffer reference is held until materialize() or clear() sets it back to null.
        _parsedBuffer = _buffer;
    }

    public KeepAliveResponse clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        return this;
    }

    public KeepAliveResponse copyFrom(final KeepAliveResponse _other) {
        _cachedSize = -1;
        return this;
    }

    /**
     * Parse a JSON message from a byte array.
     */
    @Override
    public void parseFromJson(final byte[] bytes) {
        parseFromJson(Unpooled.wrappedBuffer(bytes));
    }

    /**
     * Parse a JSON message from a buffer.
     */
    @Override
    public void parseFromJson(final ByteBuf buf) {
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(buf));
    }

    public void parseFromJson(final String _json) {
        parseFromJson(_json.getBytes(StandardCharsets.UTF_8));
    }

    void _parseJsonObject(final LightProtoCodec.JsonReader reader) {
        reader.expect((byte) '{');
        // An empty object returns here. Otherwise each name:value pair is read and its value
        // skipped until no comma follows.
        if (reader.tryConsume((byte) '}')) {
            return;
        }
        do {
            final String _fieldName = reader.readString();
            reader.expect((byte) ':');
            switch (_fieldName) {
            default: {
                reader.skipValue();
                break;
            }
        }
        } while (reader.tryConsume((byte) ','));
        reader.expect((byte) '}');
    }

    @Override
    public void materialize() {
        _parsedBuffer = null;
    }

    /**
     * Serializes this message to a byte array.
     */
    public byte[] toByteArray() {
        // The size is 0, so the result is an empty array.
        final byte[] bytes = new byte[getSerializedSize()];
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /**
     * Parse a message from a byte array.
     */
    @Override
    public void parseFrom(final byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
}
