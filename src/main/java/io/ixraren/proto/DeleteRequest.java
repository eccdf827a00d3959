/*
 * Holds a delete request with a string key and an optional 64-bit expected version, and converts
 * it to and from the protobuf wire format and JSON. Parsing records where the key bytes sit in the
 * source buffer instead of decoding them. getKey, materialize or writeTo read those bytes later,
 * so that buffer must stay intact until then. Mutators reset the size cache that getSerializedSize
 * fills and writeTo relies on, which keeps the computed size and the written bytes in step. Key
 * presence is tracked by its byte length, and version presence by a bit in _bitField0.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

public final class DeleteRequest implements LightProtoCodec.LightProtoMessage {
    /**
     * Decoded key; null while the key is unset or still sits in _parsedBuffer only as an index and
     * a length.
     */
    private String key;
    /**
     * Start of the key bytes in _parsedBuffer after parsing, or -1 when the key is held as a
     * String.
     */
    private int _keyBufferIdx = -1;
    /**
     * UTF-8 byte length of the key, or -1 when unset; 0 means an empty key, which writeTo and
     * writeJsonTo leave out.
     */
    private int _keyBufferLen = -1;
    private static final int _KEY_FIELD_NUMBER = 1;
    /**
     * Protobuf tag for field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10.
     */
    private static final int _KEY_TAG = 10;
    private static final int _KEY_TAG_SIZE = LightProtoCodec.computeVarIntSize(_KEY_TAG);
    public String getKey() {
        // An unset key reads as the empty string, the proto3 default.
        if (_keyBufferLen < 0) return "";
        if (key == null) {
            // Decoded lazily from the parsed bytes on first access and cached; the index stays
            // set, so writeTo still copies the raw bytes.
            key = LightProtoCodec.readString(_parsedBuffer, _keyBufferIdx, _keyBufferLen);
        }
        return key;
    }
    public DeleteRequest setKey(String key) {
        this.key = key;
        _keyBufferIdx = -1;
        // The byte length is computed up front so that sizing need not re-encode the key; for
        // example "abc" gives 3.
        _keyBufferLen = LightProtoCodec.computeStringUTF8Size(key);
        _cachedSize = -1;
        return this;
    }
    public DeleteRequest clearKey() {
        key = null;
        _keyBufferIdx = -1;
        _keyBufferLen = -1;
        _cachedSize = -1;
        return this;
    }
    private long expectedVersionId;
    private static final int _EXPECTED_VERSION_ID_FIELD_NUMBER = 2;
    /**
     * Field 2 with wire type 0 (varint): (2 << 3) | 0 = 16.
     */
    private static final int _EXPECTED_VERSION_ID_TAG = 16;
    private static final int _EXPECTED_VERSION_ID_TAG_SIZE = LightProtoCodec.computeVarIntSize(_EXPECTED_VERSION_ID_TAG);
    private static final int _EXPECTED_VERSION_ID_MASK = 2;
    public boolean hasExpectedVersionId() { return (_bitField0 & _EXPECTED_VERSION_ID_MASK) != 0; }
    public long getExpectedVersionId() {
        return expectedVersionId;
    }
    public DeleteRequest setExpectedVersionId(long expectedVersionId) {
        this.expectedVersionId = expectedVersionId;
        _bitField0 |= _EXPECTED_VERSION_ID_MASK;
        _cachedSize = -1;
        return this;
    }
    public DeleteRequest clearExpectedVersionId() {
        _bitField0 &= ~_EXPECTED_VERSION_ID_MASK;
        expectedVersionId = 0L;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0 | 0;
    /**
     * Memo of the serialized size; -1 marks it stale, and the setters, clearers and clear all set
     * it back to -1.
     */
    private int _cachedSize;
    /**
     * Buffer the last parseFrom read from; key bytes are resolved from it until materialize or
     * clear drops it.
     */
    private ByteBuf _parsedBuffer;

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        // The size is computed first so that the whole message can be written by raw address after
        // a single capacity check.
        final int _serializedSize = getSerializedSize();
        _b.ensureWritable(_serializedSize);
        final Object _base;
        final long _baseOffset;
        // Direct buffers are addressed by their native memory address; heap buffers by their
        // backing array plus the array base offset and the slice offset.
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;
        if (_keyBufferLen > 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _KEY_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _keyBufferLen);
            // The key was set from a String, so it is encoded straight into memory.
            if (_keyBufferIdx == -1) {
                final long _r = LightProtoCodec.writeRawString(_base, _addr, key, _keyBufferLen);
                if (_r >= 0) {
                    _addr = _r;
                } else {
                // raw write not possible, fall back to writing through the buffer
                _b.writerIndex((int) (_addr - _baseOffset));
                LightProtoCodec.writeString(_b, key, _keyBufferLen);
                _addr = _baseOffset + _b.writerIndex();
                }
            } else {
                // The key still comes from parsed bytes: writerIndex is synced to the raw
                // position, the original bytes are copied unchanged, and raw writes resume from
                // the new index.
                _b.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_keyBufferIdx, _b, _keyBufferLen);
                _addr = _baseOffset + _b.writerIndex();
            }
        }
        if ((_bitField0 & _EXPECTED_VERSION_ID_MASK) != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _EXPECTED_VERSION_ID_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, expectedVersionId);
        }
        // Raw writes do not move writerIndex, so it is set to the end here; for example, key "abc"
        // with version 300 gives 1+1+3 + 1+2 = 8 bytes.
        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        if (_cachedSize > -1) return _cachedSize;
        int _size = 0;
        if (_keyBufferLen > 0) {
            _size += _KEY_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_keyBufferLen);
            _size += _keyBufferLen;
        }
        if ((_bitField0 & _EXPECTED_VERSION_ID_MASK) != 0) {
            _size += _EXPECTED_VERSION_ID_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(expectedVersionId);
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(ByteBuf _b) {
        final int _wIdx = _b.writerIndex();
        _b.writeByte('{');
        boolean _first = true;
        if (_keyBufferLen > 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "key");
            LightProtoCodec.writeJsonString(_b, getKey());
        }
        if ((_bitField0 & _EXPECTED_VERSION_ID_MASK) != 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "expectedVersionId");
            // The 64-bit version is written as a quoted decimal string such as "300", following
            // the protobuf JSON mapping for int64.
            _b.writeByte('"');
            LightProtoCodec.writeJsonAscii(_b, Long.toString(expectedVersionId));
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
        // State is reset first so that fields absent from the input read as defaults; when a field
        // repeats in the input, its last value wins.
        clear();
        // Only _size bytes from the current reader index are consumed, so the message can sit
        // inside a larger buffer.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _KEY_TAG: {
                    // Only the position and length are recorded; the bytes are skipped here and
                    // decoded later by getKey or materialize.
                    _keyBufferLen = LightProtoCodec.readVarInt(_buffer);
                    _keyBufferIdx = _buffer.readerIndex();
                    _buffer.skipBytes(_keyBufferLen);
                    break;
                }
                case _EXPECTED_VERSION_ID_TAG: {
                    _bitField0 |= _EXPECTED_VERSION_ID_MASK;
                    expectedVersionId = LightProtoCodec.readVarInt64(_buffer);
                    break;
                }
                default: {
                    // Unknown tags are skipped so that input carrying extra fields still parses.
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }
        // Kept so that the recorded key index can be resolved; the caller must not release or
        // overwrite this buffer before materialize.
        _parsedBuffer = _buffer;
    }
    public DeleteRequest clear() {
        key = null;
        _keyBufferIdx = -1;
        _keyBufferLen = -1;
        expectedVersionId = 0L;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public DeleteRequest copyFrom(DeleteRequest _other) {
        _cachedSize = -1;
        // getKey decodes a lazily parsed key, so the copy keeps no reference to the other
        // message's buffer; an unset key arrives as "", which has length 0 and is not serialized.
        setKey(_other.getKey());
        // The version is copied only when the other message has it set; otherwise this message's
        // own version and flag are left as they were.
        if (_other.hasExpectedVersionId()) setExpectedVersionId(_other.expectedVersionId);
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
        // An empty object leaves every field cleared.
        if (_r.tryConsume((byte) '}')) {
            return;
        }
        do {
            final String _fieldName = _r.readString();
            _r.expect((byte) ':');
            switch (_fieldName) {
                case "key": {
                    setKey(_r.readString());
                    break;
                }
                case "expectedVersionId": {
                    setExpectedVersionId(_r.readLong());
                    break;
                }
                default: {
                    // Unknown JSON members are skipped together with their whole value.
                    _r.skipValue();
                    break;
                }
            }
        } while (_r.tryConsume((byte) ','));
        _r.expect((byte) '}');
    }

    @Override
    public void materialize() {
        // The key is decoded while the buffer is still valid, then switched to String storage so
        // that the buffer can be released.
        if (_keyBufferIdx >= 0) {
            key = LightProtoCodec.readString(_parsedBuffer, _keyBufferIdx, _keyBufferLen);
            _keyBufferIdx = -1;
        }
        _parsedBuffer = null;
    }

    public byte[] toByteArray() {
        byte[] a = new byte[getSerializedSize()];
        // Wrapping marks the whole array as written, so writerIndex is reset to 0 before writing
        // into the exactly sized array.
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
