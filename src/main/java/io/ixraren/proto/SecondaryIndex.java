/*
 * Holds two optional UTF-8 string fields and encodes them either as protobuf length-delimited
 * entries (tags 0x0a and 0x12) or as a flat JSON object. After parseFrom, each string is kept only
 * as an offset and length into the parsed ByteBuf and is decoded on its first get. materialize
 * decodes both and drops the buffer reference, so it must run before that buffer is released or
 * reused. Every setter and clear resets the cached size, and writeTo relies on that size both to
 * reserve space and to set the final writer index.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;

// @formatter:off
public final class SecondaryIndex implements LightProtoCodec.LightProtoMessage{
    private String indexName;
    /**
     * An index of -1 means the value lives in the String field rather than in _parsedBuffer. A
     * length of -1 means the field is absent.
     */
    private int _indexNameBufferIdx = -1, _indexNameBufferLen = -1;

    public String getIndexName() {
        // An absent field reads as "" rather than null.
        if (_indexNameBufferLen < 0) return "";
        if (indexName == null) {
            // Decodes lazily from the parsed buffer and caches the result, so this needs
            // _parsedBuffer to still hold the original bytes.
            indexName = LightProtoCodec.readString(_parsedBuffer, _indexNameBufferIdx, _indexNameBufferLen);
        }
        return indexName;
    }

    public SecondaryIndex setIndexName(String indexName) {
        this.indexName = indexName;
        _indexNameBufferIdx = -1;
        // The UTF-8 byte length is stored up front so that sizing and writing need not re-encode.
        // An empty string gives length 0, which writeTo and writeJsonTo then skip.
        _indexNameBufferLen = LightProtoCodec.computeStringUTF8Size(indexName);
        _cachedSize = -1;
        return this;
    }

    public SecondaryIndex clearIndexName() {
        indexName = null;
        _indexNameBufferIdx = -1;
        _indexNameBufferLen = -1;
        _cachedSize = -1;
        return this;
    }

    private static final int _INDEX_NAME_FIELD_NUMBER = 0x01;
    private static final int _INDEX_NAME_TAG = 0x0a;
    private static final int _INDEX_NAME_TAG_SIZE = LightProtoCodec.computeVarIntSize(_INDEX_NAME_TAG);

    private String secondaryKey;
    private int _secondaryKeyBufferIdx = -1, _secondaryKeyBufferLen = -1;

    public String getSecondaryKey() {
        if (_secondaryKeyBufferLen < 0) return "";
        if (secondaryKey == null) {
            secondaryKey = LightProtoCodec.readString(_parsedBuffer, _secondaryKeyBufferIdx, _secondaryKeyBufferLen);
        }
        return secondaryKey;
    }

    public SecondaryIndex setSecondaryKey(String secondaryKey) {
        this.secondaryKey = secondaryKey;
        _secondaryKeyBufferIdx = -1;
        _secondaryKeyBufferLen = LightProtoCodec.computeStringUTF8Size(secondaryKey);
        _cachedSize = -1;
        return this;
    }

    public SecondaryIndex clearSecondaryKey() {
        secondaryKey = null;
        _secondaryKeyBufferIdx = -1;
        _secondaryKeyBufferLen = -1;
        _cachedSize = -1;
        return this;
    }

    private static final int _SECONDARY_KEY_FIELD_NUMBER = 0x02;
    private static final int _SECONDARY_KEY_TAG = 0x12;
    private static final int _SECONDARY_KEY_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SECONDARY_KEY_TAG);

    private int _bitField0;

    @java.lang.Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final int _serializedSize = getSerializedSize();
        // Capacity is reserved before the base array or address is read, because growing the
        // buffer can replace its backing storage.
        _b.ensureWritable(_serializedSize);

        final Object _base;
        final long _baseOffset;

        // Direct buffers are addressed by raw memory address with a null base; heap buffers by
        // their array plus offsets. _addr then advances with each raw write.
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }

        long _addr = _baseOffset + _writeIdx;

        // Only positive lengths are written, so an empty string is omitted just like an absent
        // field.
        if (_indexNameBufferLen > 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _INDEX_NAME_TAG);
            // For example, "abc" becomes 0x0a, 0x03, then the three bytes: five bytes in all.
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _indexNameBufferLen);
            if (_indexNameBufferIdx == -1) {
                // A negative result from the raw write falls back to writeString on the ByteBuf.
                // That path needs the writer index synced to _addr first, and _addr is then
                // recovered from the new writer index.
                final long _r = LightProtoCodec.writeRawString(_base, _addr, indexName, _indexNameBufferLen);
                if (_r >= 0) {
                    _addr = _r;
                } else {
                    _b.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(_b, indexName, _indexNameBufferLen);
                    _addr = (_baseOffset + _b.writerIndex());
                }
            } else {
                // A parsed field's bytes are copied straight from _parsedBuffer without decoding.
                // getBytes writes at the destination's writer index and advances it, so the index
                // is moved to _addr first.
                _b.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_indexNameBufferIdx, _b, _indexNameBufferLen);
                _addr = (_baseOffset + _b.writerIndex());
            }
        }

        if (_secondaryKeyBufferLen > 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SECONDARY_KEY_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _secondaryKeyBufferLen);
            if (_secondaryKeyBufferIdx == -1) {
                final long _r = LightProtoCodec.writeRawString(_base, _addr, secondaryKey, _secondaryKeyBufferLen);
                if (_r >= 0) {
                    _addr = _r;
                } else {
                    _b.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(_b, secondaryKey, _secondaryKeyBufferLen);
                    _addr = (_baseOffset + _b.writerIndex());
                }
            } else {
                _b.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_secondaryKeyBufferIdx, _b, _secondaryKeyBufferLen);
                _addr = (_baseOffset + _b.writerIndex());
            }
        }

        // The final position comes from the precomputed size, not from _addr, so getSerializedSize
        // must match the bytes actually written.
        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;

    private int _cachedSize;
    private ByteBuf _parsedBuffer;

    @java.lang.Override
    public int getSerializedSize() {
        // -1 marks the cache as stale; every mutator sets it so.
        if (_cachedSize > -1) {
            return _cachedSize;
        } else {

            int _size = 0;

            if (_indexNameBufferLen > 0) {
                _size += _INDEX_NAME_TAG_SIZE;
                // A length of 200 needs a two-byte varint, so that field takes 1 + 2 + 200 = 203
                // bytes.
                _size += LightProtoCodec.computeVarIntSize(_indexNameBufferLen);
                _size += _indexNameBufferLen;
            }

            if (_secondaryKeyBufferLen > 0) {
                _size += _SECONDARY_KEY_TAG_SIZE;
                _size += LightProtoCodec.computeVarIntSize(_secondaryKeyBufferLen);
                _size += _secondaryKeyBufferLen;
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

        // _first suppresses the comma before the first emitted field; absent or empty strings are
        // left out.
        if (_indexNameBufferLen > 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "indexName");
            LightProtoCodec.writeJsonString(_b, getIndexName());
        }

        if (_secondaryKeyBufferLen > 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "secondaryKey");
            LightProtoCodec.writeJsonString(_b, getSecondaryKey());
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
        // Parsing stops at readerIndex plus _size, so bytes after this message in the buffer are
        // left unread.
        final int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            int _tag = LightProtoCodec.readVarInt(_buffer);

            switch (_tag) {
                case _INDEX_NAME_TAG: {
                    // Only the position and length are recorded, then the bytes are skipped. If a
                    // tag repeats, the last occurrence wins.
                    _indexNameBufferLen = LightProtoCodec.readVarInt(_buffer);
                    _indexNameBufferIdx = _buffer.readerIndex();
                    _buffer.skipBytes(_indexNameBufferLen);
                }
                continue;
                case _SECONDARY_KEY_TAG: {
                    _secondaryKeyBufferLen = LightProtoCodec.readVarInt(_buffer);
                    _secondaryKeyBufferIdx = _buffer.readerIndex();
                    _buffer.skipBytes(_secondaryKeyBufferLen);
                }
                continue;
                default: {
                    // Unknown tags are skipped by the codec, and control falls out of the switch
                    // back into the loop.
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                }

            }
        }

        // The buffer reference is kept for lazy reads, so the caller must keep it valid until the
        // getters or materialize have run.
        _parsedBuffer = _buffer;
    }


    public SecondaryIndex clear() {
        indexName = null;
        _indexNameBufferIdx = -1;
        _indexNameBufferLen = -1;
        secondaryKey = null;
        _secondaryKeyBufferIdx = -1;
        _secondaryKeyBufferLen = -1;

        _parsedBuffer = null;
        _cachedSize = -1;

        _bitField0 = 0;
        return this;
    }

    /**
     * Copying through the getters decodes a parsed source. An absent field becomes "" with length
     * 0, so it still stays unwritten.
     */
    public SecondaryIndex copyFrom(SecondaryIndex _other) {
        _cachedSize = -1;
        setIndexName(_other.getIndexName());
        setSecondaryKey(_other.getSecondaryKey());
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

        // An empty object "{}" leaves every field cleared.
        if (_r.tryConsume((byte) '}')) return;

        do {
            final String _fieldName = _r.readString();
            _r.expect((byte) ':');
            switch (_fieldName) {
                case "indexName":
                    setIndexName(_r.readString());
                    break;
                case "secondaryKey":
                    setSecondaryKey(_r.readString());
                    break;
                default:
                    // Unknown keys have their values skipped so that parsing can continue.
                    _r.skipValue();
                    break;
            }
        } while (_r.tryConsume((byte) ','));

        _r.expect((byte) '}');
    }


    @java.lang.Override
    public void materialize() {
        // Only fields that still point into the buffer are decoded; a -1 index then marks them as
        // local.
        if (_indexNameBufferIdx >= 0) {
            indexName = LightProtoCodec.readString(_parsedBuffer, _indexNameBufferIdx, _indexNameBufferLen);
            _indexNameBufferIdx = -1;
        }
        if (_secondaryKeyBufferIdx >= 0) {
            secondaryKey = LightProtoCodec.readString(_parsedBuffer, _secondaryKeyBufferIdx, _secondaryKeyBufferLen);
            _secondaryKeyBufferIdx = -1;
        }
        _parsedBuffer = null;
    }


    public byte[] toByteArray() {
        byte[] bytes = new byte[getSerializedSize()];
        // wrappedBuffer starts with its writer index at the array's end, so it is reset to 0 to
        // write from the start.
        ByteBuf buf = io.netty.buffer.Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }


    @java.lang.Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = io.netty.buffer.Unpooled.wrappedBuffer(bytes);
        // The whole array is parsed, and the message keeps a reference to this wrapper for lazy
        // string reads.
        parseFrom(buf, buf.readableBytes());
    }
}
