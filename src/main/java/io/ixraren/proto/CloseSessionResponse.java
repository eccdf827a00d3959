/*
 * Represents a message with no fields: its encoded form is always empty and its JSON form is
 * always {}. Parsing, binary or JSON, consumes and discards whatever fields the input holds, so
 * any well-formed payload decodes to the same empty value. The cached size and the parsed-buffer
 * reference follow the same clear-and-recompute pattern as the other message types, though with
 * nothing to encode they never change the output.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

public final class CloseSessionResponse implements LightProtoCodec.LightProtoMessage {

    private int _cachedSize;
    private ByteBuf _parsedBuffer;

    @Override
    public int writeTo(ByteBuf _b) {
        // The serialized size is always 0, so the writer index ends where it started and nothing
        // is written.
        final int _writeIdx = _b.writerIndex();
        int _serializedSize = getSerializedSize();
        _b.ensureWritable(_serializedSize);

        long _baseOffset;
        if (_b.hasMemoryAddress()) {
            Object _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            Object _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;

        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        // With no fields the size stays 0; it is still cached so later calls return early.
        int _size = 0;

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(ByteBuf _b) {
        // Always writes the two bytes {} and returns 2.
        int _wIdx = _b.writerIndex();
        _b.writeByte('{');
        boolean _first = true;

        _b.writeByte('}');
        return _b.writerIndex() - _wIdx;
    }

    public String toJson() {
        return LightProtoCodec.toJson(this);
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();

        // The loop is bounded to _size bytes from the current reader index, so bytes beyond that
        // range are left unread.
        int _endIdx = _buffer.readerIndex() + _size;
        // Every tag found here is unknown and is skipped.
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                default:
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                    break;
            }
        }

        // The buffer is kept only until clear or materialize drops it; no accessor reads it.
        _parsedBuffer = _buffer;
    }

    public CloseSessionResponse clear() {

        _parsedBuffer = null;
        _cachedSize = -1;

        return this;
    }

    public CloseSessionResponse copyFrom(CloseSessionResponse _other) {
        // There is nothing to copy, so only the cached size is marked stale.
        _cachedSize = -1;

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
        // Any object is accepted: each member's name is read and its value skipped.
        if (_r.tryConsume((byte) '}')) return;

        do {
            String _fieldName = _r.readString();
            _r.expect((byte) ':');
            switch (_fieldName) {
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
        // The writer index is reset to zero before writing; with a size of 0 the result is an
        // empty array.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
}
