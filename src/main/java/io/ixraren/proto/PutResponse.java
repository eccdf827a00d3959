/*
 * Holds a three-field response message, a Status enum, a nested Version message and a key string,
 * and converts it to and from the protobuf binary wire format and JSON. A binary parse records the
 * key's byte offset and length in the source buffer instead of decoding it. That buffer stays
 * referenced in _parsedBuffer until getKey decodes the key on demand, or materialize copies it out
 * and drops the buffer. writeTo relies on the cached result of getSerializedSize and hands the
 * nested Version its part of the buffer. Status is dropped when its value is zero; version and key
 * are written whenever their presence bits are set.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;

public final class PutResponse implements LightProtoCodec.LightProtoMessage {

    // Field 1: status (enum Status), omitted from the output when zero
    private Status status = Status.valueOf(0);


    private static final int _STATUS_FIELD_NUMBER = 1;
    /**
     * (1 << 3) | 0 = 8, which is field 1 encoded as a varint.
     */
    private static final int _STATUS_TAG = 8;
    private static final int _STATUS_TAG_SIZE = LightProtoCodec.computeVarIntSize(_STATUS_TAG);

    public Status getStatus() {
        return status;
    }

    public PutResponse setStatus(Status status) {
        this.status = status;
        _cachedSize = -1;
        return this;
    }

    public PutResponse clearStatus() {
        this.status = Status.valueOf(0);
        _cachedSize = -1;
        return this;
    }

    // Field 2: version (nested message)
    private Version version;

    /**
     * Check if field version is set
     */
    public boolean hasVersion() {
        return (_bitField0 & _VERSION_MASK) != 0;
    }

    /**
     * Get the version message, creating an empty one if none exists yet.
     */

    public Version getVersion() {
        // Creates an empty Version on first access without setting the presence bit, so reading it
        // does not make the field appear in the output; setVersion is what marks it present.
        if (version == null) {
            version = new Version();
        }
        return version;
    }

    /**
     * Mark version as set and return it for modification
     */
    public Version setVersion() {
        if (version == null) {
            version = new Version();
        }
        // Marks the field present and resets this message's cached size; later edits made through
        // the returned Version do not reset that cache again.
        _bitField0 |= _VERSION_MASK;
        _cachedSize = -1;
        return version;
    }

    /**
     * Clear field version
     */
    public PutResponse clearVersion() {
        // Don't null out - keep for reuse
        if (hasVersion()) {
            // Only a present version has its contents cleared; a Version created by getVersion but
            // never marked present keeps its contents.
            version.clear();
        }
        _bitField0 &= ~_VERSION_MASK;
        _cachedSize = -1;
        return this;
    }

    private static final int _VERSION_FIELD_NUMBER = 2;
    /**
     * (2 << 3) | 2 = 18, which is field 2 as wire type 2, a length-prefixed value.
     */
    private static final int _VERSION_TAG = 18;
    private static final int _VERSION_TAG_SIZE = LightProtoCodec.computeVarIntSize(_VERSION_TAG);
    private static final int _VERSION_MASK = 1 << 1;
    // Field 3: key (string), read lazily from the parsed buffer

    private String key;
    /**
     * _keyBufferIdx is the key's start in _parsedBuffer after a binary parse, or -1 when the value
     * is held only in key; _keyBufferLen holds the key's UTF-8 byte length while the field is set.
     */
    private int _keyBufferIdx = -1;
    private int _keyBufferLen = -1;

    /**
     * Check if field key is set
     */
    public boolean hasKey() {
        return (_bitField0 & _KEY_MASK) != 0;
    }

    public String getKey() {
        // An absent key reads as the empty string rather than null.
        if (!hasKey()) {
            return "";
        }
        // The key is decoded from the retained parse buffer on the first call and then cached, so
        // that buffer must still hold the original bytes at that point.
        if (key == null) {
            key = LightProtoCodec.readString(_parsedBuffer, _keyBufferIdx, _keyBufferLen);
        }
        return key;
    }

    public PutResponse setKey(String key) {
        this.key = key;
        this._bitField0 |= _KEY_MASK;
        // -1 makes writeTo encode from the string rather than copy from a parsed buffer; the UTF-8
        // length is computed now because both the size calculation and the length prefix need it
        // up front.
        _keyBufferIdx = -1;
        _keyBufferLen = LightProtoCodec.computeStringUTF8Size(key);
        _cachedSize = -1;
        return this;
    }

    public PutResponse clearKey() {
        this._bitField0 &= ~_KEY_MASK;
        this.key = null;
        _keyBufferIdx = -1;
        _keyBufferLen = -1;
        _cachedSize = -1;
        return this;
    }

    private static final int _KEY_FIELD_NUMBER = 3;
    /**
     * (3 << 3) | 2 = 26, which is field 3, length-prefixed.
     */
    private static final int _KEY_TAG = 26;
    private static final int _KEY_TAG_SIZE = LightProtoCodec.computeVarIntSize(_KEY_TAG);
    private static final int _KEY_MASK = 1 << 2;

    // Bitmask field for tracking field presence
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    /**
     * Starts at 0, which matches an empty message; each mutator sets it to -1.
     */
    private int _cachedSize;
    private ByteBuf _parsedBuffer;

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        // The whole size, including the nested version and the key bytes, is reserved here, so the
        // nested writeTo and the fallback string write below fit in space already reserved.
        final int _serializedSize = getSerializedSize();
        _b.ensureWritable(_serializedSize);

        // Resolve the base object and start address for raw writes
        final Object _base;
        long _baseOffset;

        // A direct buffer is written by native address with a null base; a heap buffer is written
        // by offset into its backing array, including arrayOffset.
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;

        // Write field 1: status (enum), skipped when zero
        if (this.status.getValue() != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _STATUS_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, this.status.getValue());
        }
        if (hasVersion()) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _VERSION_TAG);
            // The length prefix is the nested message's own size. The writer index is moved to the
            // raw position so version.writeTo, which starts from the writer index, appends there.
            // _addr is then re-derived from where that call left the index.
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, version.getSerializedSize());
            _b.writerIndex((int) (_addr - _baseOffset));
            version.writeTo(_b);
            _addr = _baseOffset + _b.writerIndex();
        }
        if (hasKey()) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _KEY_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _keyBufferLen);
            // A key set as a string is encoded by address; a negative result means that path did
            // not write it, so the ByteBuf-based writeString writes it from the same position
            // instead.
            if (_keyBufferIdx == -1) {
                long _r = LightProtoCodec.writeRawString(_base, _addr, key, _keyBufferLen);
                if (_r >= 0) {
                    _addr = _r;
                } else {
                    _b.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(_b, key, _keyBufferLen);
                    _addr = _baseOffset + _b.writerIndex();
                }
            } else {
                // A parsed but undecoded key is copied byte for byte from the source buffer, with
                // no decode and re-encode.
                _b.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_keyBufferIdx, _b, _keyBufferLen);
                _addr = _baseOffset + _b.writerIndex();
            }
        }

        // The raw writes never move the writer index, so it is set once to the start plus the
        // precomputed size.
        _b.writerIndex(_writeIdx + _serializedSize);

        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        // Field 1: status (enum), skipped when zero
        if (this.status.getValue() != 0) {
            _size += _STATUS_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(this.status.getValue());
        }
        if (hasVersion()) {
            _size += _VERSION_TAG_SIZE;
            // Example: a 5-byte nested Version adds 1 tag byte, 1 length byte and 5 content bytes,
            // so 7.
            int MsgsizeVersion = version.getSerializedSize();
            _size += LightProtoCodec.computeVarIntSize(MsgsizeVersion) + MsgsizeVersion;
        }
        if (hasKey()) {
            // Example: key "abc" adds 1 tag byte, 1 length byte and 3 content bytes, so 5.
            _size += _KEY_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_keyBufferLen);
            _size += _keyBufferLen;
        }

        _cachedSize = _size;
        return _size;
    }

    // JSON Serialization
    @Override
    public int writeJsonTo(ByteBuf _b) {
        final int _wIdx = _b.writerIndex();
        _b.writeByte('{');

        boolean _first = true;

        // Field 1: status (enum), skipped when zero
        if (this.status.getValue() != 0) {
            if (!_first) {
                _b.writeByte(',');
            }

            _first = false;


            LightProtoCodec.writeJsonFieldName(_b, "status");

            _b.writeByte('"');

            // The enum is written by constant name, not by number, and _parseJsonObject looks it
            // up by that name.
            LightProtoCodec.writeJsonAscii(_b, this.status.name());

            _b.writeByte('"');
        }

        // Nested message field.
        if (hasVersion()) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "version");
            version.writeJsonTo(_b);
        }

        if (hasKey()) {
            if (!_first) {
                _b.writeByte(',');
            }

            _first = false;


            LightProtoCodec.writeJsonFieldName(_b, "key");
            // getKey decodes a lazily held key and caches the string, so writing JSON after a
            // binary parse fills key.
            LightProtoCodec.writeJsonString(_b, getKey());
        }

        _b.writeByte('}');
        return _b.writerIndex() - _wIdx;
    }

    /**
     * Serialize this message to a JSON string.
     */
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
                    case _STATUS_TAG: {

                        // A null lookup result leaves the status at its cleared default instead of
                        // storing null.
                        final Status _v = Status.valueOf(LightProtoCodec.readVarInt(_buffer));
                        if (_v != null) {
                            this.status = _v;
                        }

                        break;
                    }
                    case _VERSION_TAG: {

                        _bitField0 |= _VERSION_MASK;
                        final int versionSize = LightProtoCodec.readVarInt(_buffer);
                        // setVersion also sets the presence bit; the nested parse is bounded by
                        // versionSize within the same buffer.
                        setVersion().parseFrom(_buffer, versionSize);

                        break;
                    }
                    case _KEY_TAG: {

                        // Only the key's length and position are recorded and its bytes skipped;
                        // the string is decoded later from _parsedBuffer.
                        this._bitField0 |= _KEY_MASK;
                        this._keyBufferLen = LightProtoCodec.readVarInt(_buffer);
                        this._keyBufferIdx = _buffer.readerIndex();
                        _buffer.skipBytes(this._keyBufferLen);

                        break;
                    }


                default: {
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }

        // The buffer is kept so that getKey, writeTo and materialize can reach the key bytes
        // recorded above.
        this._parsedBuffer = _buffer;    }

    /**
     * Serialize this message to a byte array.
     */
    public byte[] toByteArray() {
        byte[] data = new byte[getSerializedSize()];
        // The array is sized exactly, and the writer index is reset to 0 so writeTo fills it from
        // the start.
        ByteBuf buf = io.netty.buffer.Unpooled.wrappedBuffer(data).writerIndex(0);
        writeTo(buf);
        return data;
    }

    /**
     * Parse this message from a byte array.
     */
    @Override
    public void parseFrom(byte[] data) {
        ByteBuf buf = io.netty.buffer.Unpooled.wrappedBuffer(data);
        parseFrom(buf, buf.readableBytes());
    }

    public PutResponse clear() {
        // Clear field 1: status
        this.status = Status.valueOf(0);


        if (hasVersion()) {
            version.clear();
        }
        // Resetting both markers to -1, together with the cleared bitfield, leaves the key unset
        // and not backed by any buffer.
        this.key = null;
        this._keyBufferIdx = -1;
        this._keyBufferLen = -1;
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    public PutResponse copyFrom(final PutResponse _other) {
        this._cachedSize = -1;

        // Copy field 1: status
        setStatus(_other.status);

        if (_other.hasVersion()) {
            // The nested version is copied into this object's own instance, created if needed,
            // rather than shared with _other.
            setVersion().copyFrom(_other.version);
        }

        if (_other.hasKey()) {
            // getKey decodes a lazy key in _other, so the copy holds a String and does not depend
            // on _other's parse buffer.
            setKey(_other.getKey());
        }

        return this;
    }

    // JSON Parsing
    @Override
    public void parseFromJson(byte[] _a) {
        parseFromJson(io.netty.buffer.Unpooled.wrappedBuffer(_a));
    }

    @Override
    public void parseFromJson(ByteBuf _b) {
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(_b));
    }

    /**
     * Parse this message from a JSON string.
     */
    public void parseFromJson(String _json) {
        parseFromJson(_json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    void _parseJsonObject(final LightProtoCodec.JsonReader _r) {
        _r.expect((byte) '{');
        if (_r.tryConsume((byte) '}')) {
            return;
        }

        do {
            final String _fieldName = _r.readString();
            _r.expect((byte) ':');

            switch (_fieldName) {
                case "status": {

                    // Status is matched by constant name; a null lookup result leaves the cleared
                    // default.
                    final Status _v = Status.valueOf(_r.readString());
                    if (_v != null) {
                        setStatus(_v);
                    }

                    break;
                }
                case "version":
                    // setVersion marks the field present before the nested message parses its
                    // object from the reader's buffer.
                    setVersion().parseFromJson(_r.buf());
                    break;
                case "key": {

                    setKey(_r.readString());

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
        // Recurses into version, then decodes a still-lazy key into the string and sets its index
        // to -1 so writeTo encodes from the string. Finally it drops this object's buffer
        // reference, after which the key no longer depends on the source buffer.
        if (hasVersion()) {
            version.materialize();
        }
        if (_keyBufferIdx >= 0) {
            this.key = LightProtoCodec.readString(_parsedBuffer, _keyBufferIdx, _keyBufferLen);
            this._keyBufferIdx = -1;
        }
        this._parsedBuffer = null;    }

}
