/*
 * Holds a response message with one string field, the highest sequence key, and converts it
 * between protobuf binary, JSON and this object. parseFrom records the string's offset and length
 * in the source buffer instead of decoding it. The getter decodes it on first use, and materialize
 * decodes it eagerly and drops the buffer. getSerializedSize caches its result in _cachedSize,
 * which every mutator resets, and writeTo reserves exactly that many bytes before writing raw
 * memory.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

public final class GetSequenceUpdatesResponse implements LightProtoCodec.LightProtoMessage {

    // optional string highest_sequence_key = 1;
    private String highestSequenceKey;
    /**
     * -1 when the value is held only as a String; otherwise an offset into _parsedBuffer.
     */
    private int _highestSequenceKeyBufferIdx = -1;
    /**
     * -1 means unset; otherwise the UTF-8 byte count, shared by sizing and writing.
     */
    private int _highestSequenceKeyBufferLen = -1;

    private static final int _HIGHEST_SEQUENCE_KEY_FIELD_NUMBER = 1;
    /**
     * Tag 10 is field 1 with protobuf wire type 2, length-delimited.
     */
    private static final int _HIGHEST_SEQUENCE_KEY_TAG = 10;
    private static final int _HIGHEST_SEQUENCE_KEY_TAG_SIZE = LightProtoCodec.computeVarIntSize(_HIGHEST_SEQUENCE_KEY_TAG);

    public String getHighestSequenceKey() {
        // Unset yields "" rather than null.
        if (_highestSequenceKeyBufferLen < 0) {
            return "";
        }
        // Decoded once from the parsed buffer and cached, so later calls return the same String.
        if (highestSequenceKey == null) {
            highestSequenceKey = LightProtoCodec.readString(_parsedBuffer, _highestSequenceKeyBufferIdx, _highestSequenceKeyBufferLen);
        }
        return highestSequenceKey;
    }

    public GetSequenceUpdatesResponse setHighestSequenceKey(String value) {
        this.highestSequenceKey = value;
        _highestSequenceKeyBufferIdx = -1;
        // A value set here replaces any parsed offset, so writeTo encodes this String rather than
        // copying the old bytes.
        _highestSequenceKeyBufferLen = LightProtoCodec.computeStringUTF8Size(value);
        _cachedSize = -1;
        return this;
    }

    public GetSequenceUpdatesResponse clearHighestSequenceKey() {
        highestSequenceKey = null;
        _highestSequenceKeyBufferIdx = -1;
        _highestSequenceKeyBufferLen = -1;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;

    private int _cachedSize;

    /**
     * Source buffer of the last binary parse; it must keep its bytes until the lazy read happens
     * or materialize or clear runs.
     */
    private ByteBuf _parsedBuffer;

    @Override
    public int writeTo(final ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final int _serializedSize = getSerializedSize();
        // The base and address are taken only after ensureWritable, because it may move the
        // buffer's storage.
        _b.ensureWritable(_serializedSize);

        final Object _base;
        final long _baseOffset;
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;

        // optional string highest_sequence_key = 1;
        if (_highestSequenceKeyBufferLen > 0) {
            // Written only for a non-empty value; an empty or unset key makes the whole message
            // serialize to zero bytes.
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _HIGHEST_SEQUENCE_KEY_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _highestSequenceKeyBufferLen);
            if (_highestSequenceKeyBufferIdx == -1) {
                // Writes the UTF-8 bytes straight to memory; a negative result falls back to the
                // ByteBuf API below.
                final long _r = LightProtoCodec.writeRawString(_base, _addr, highestSequenceKey, _highestSequenceKeyBufferLen);
                if (_r >= 0) {
                    _addr = _r;
                } else {
                    // The ByteBuf API writes at the writer index, so the index is moved to the
                    // current address first and the address is rebuilt from it afterwards.
                    _b.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(_b, highestSequenceKey, _highestSequenceKeyBufferLen);
                    _addr = _baseOffset + _b.writerIndex();
                }
            } else {
                _b.writerIndex((int) (_addr - _baseOffset));
                // After parseFrom, the raw bytes are copied unchanged from the source buffer, with
                // no decode or re-encode.
                _parsedBuffer.getBytes(_highestSequenceKeyBufferIdx, _b, _highestSequenceKeyBufferLen);
                _addr = _baseOffset + _b.writerIndex();
            }
        }

        // Raw memory writes do not move the writer index, so it is set once to the start plus the
        // full size.
        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        if (_highestSequenceKeyBufferLen > 0) {
            _size += _HIGHEST_SEQUENCE_KEY_TAG_SIZE;
            // Example: a 200-byte key needs a 2-byte length varint, so the field takes 1 + 2 + 200
            // = 203 bytes.
            _size += LightProtoCodec.computeVarIntSize(_highestSequenceKeyBufferLen);
            _size += _highestSequenceKeyBufferLen;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(final ByteBuf _b) {
        final int _wIdx = _b.writerIndex();
        _b.writeByte('{');
        boolean _first = true;

        if (_highestSequenceKeyBufferLen > 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "highestSequenceKey");
            // The getter decodes lazily if needed; an unset value leaves just {}.
            LightProtoCodec.writeJsonString(_b, getHighestSequenceKey());
        }

        _b.writeByte('}');
        return _b.writerIndex() - _wIdx;
    }

    public String toJson() {
        return LightProtoCodec.toJson(this);
    }

    @Override
    public void parseFrom(final ByteBuf _buffer, final int _size) {
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _HIGHEST_SEQUENCE_KEY_TAG: {
                    // The length is read, then the offset just after it; the bytes are skipped
                    // rather than copied, and a repeated tag keeps the last one.
                    _highestSequenceKeyBufferLen = LightProtoCodec.readVarInt(_buffer);
                    _highestSequenceKeyBufferIdx = _buffer.readerIndex();
                    _buffer.skipBytes(_highestSequenceKeyBufferLen);
                    break;
                }
                default:
                    // Every tag other than 10 is skipped.
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        this._parsedBuffer = _buffer;
    }

    public GetSequenceUpdatesResponse clear() {
        highestSequenceKey = null;
        _highestSequenceKeyBufferIdx = -1;
        _highestSequenceKeyBufferLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public GetSequenceUpdatesResponse copyFrom(final GetSequenceUpdatesResponse other) {
        // Goes through the getter, so a parsed value in other is decoded and copied as a String.
        _cachedSize = -1;
        setHighestSequenceKey(other.getHighestSequenceKey());
        return this;
    }

    @Override
    public void parseFromJson(final byte[] _a) {
        parseFromJson(Unpooled.wrappedBuffer(_a));
    }

    @Override
    public void parseFromJson(final ByteBuf _b) {
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(_b));
    }

    public void parseFromJson(final String _json) {
        parseFromJson(_json.getBytes(StandardCharsets.UTF_8));
    }

    void _parseJsonObject(final LightProtoCodec.JsonReader _r) {
        _r.expect((byte) '{');
        // An empty object {} leaves the field unset.
        if (_r.tryConsume((byte) '}')) {
            return;
        }
        do {
            final String _fieldName = _r.readString();
            _r.expect((byte) ':');
            switch (_fieldName) {
                case "highestSequenceKey": {
                    setHighestSequenceKey(_r.readString());
                    break;
                }
                default:
                    _r.skipValue();
                    break;
            }
        } while (_r.tryConsume((byte) ','));
        _r.expect((byte) '}');
    }

    @Override
    public void materialize() {
        // Only a pending offset needs decoding; a value already held as a String is kept, and the
        // buffer reference is dropped either way.
        if (_highestSequenceKeyBufferIdx >= 0) {
            highestSequenceKey = LightProtoCodec.readString(_parsedBuffer, _highestSequenceKeyBufferIdx, _highestSequenceKeyBufferLen);
            _highestSequenceKeyBufferIdx = -1;
        }
        _parsedBuffer = null;
    }

    public byte[] toByteArray() {
        final byte[] _buf = new byte[getSerializedSize()];
        // The writer index is reset from the array's end to 0 so writeTo fills the exactly sized
        // array from the start.
        final ByteBuf _b = Unpooled.wrappedBuffer(_buf).writerIndex(0);
        writeTo(_b);
        return _buf;
    }

    @Override
    public void parseFrom(final byte[] _a) {
        // Parses every readable byte; the wrapped buffer shares the array, which lazy reads then
        // use.
        final ByteBuf _b = Unpooled.wrappedBuffer(_a);
        parseFrom(_b, _b.readableBytes());
    }
}
