/*
 * Holds a three-field protobuf-style message (an enum type, a 64-bit version and a string key) and
 * converts it to and from the protobuf wire format and JSON. Setters and parsing fill the fields,
 * and each change resets a cached encoded size that getSerializedSize recomputes and writeTo
 * relies on. Parsing from a buffer records only the offset and length of the string, so the source
 * buffer must stay readable until getKeyRangeLast or materialize decodes it. A bit field tracks
 * which optional fields are present.
 */
package io.ixraren.proto;

public final class Notification implements LightProtoCodec.LightProtoMessage {
    /**
     * The type field has no presence bit: it is encoded and emitted to JSON only when its numeric
     * value is not zero.
     */
    private NotificationType type = NotificationType.valueOf(0);
    private static final int _TYPE_FIELD_NUMBER = 1;
    /**
     * A tag is the field number shifted left three bits OR'd with the wire type, so field 1 as a
     * varint gives 8, field 2 gives 16, and field 3 as length-delimited (2) gives 26. All fit in
     * one byte, which is why writeTo writes them with writeRawByte.
     */
    private static final int _TYPE_TAG = ((_TYPE_FIELD_NUMBER << 3) | 0);
    private static final int _TYPE_TAG_SIZE = LightProtoCodec.computeVarIntSize(_TYPE_TAG);

    public NotificationType getType() {
        return type;
    }

    public Notification setType(NotificationType type) {
        this.type = type;
        _cachedSize = -1;
        return this;
    }

    public Notification clearType() {
        this.type = NotificationType.valueOf(0);
        _cachedSize = -1;
        return this;
    }

    private long versionId;
    private static final int _VERSION_ID_FIELD_NUMBER = 2;
    private static final int _VERSION_ID_TAG = ((_VERSION_ID_FIELD_NUMBER << 3) | 0);
    private static final int _VERSION_ID_TAG_SIZE = LightProtoCodec.computeVarIntSize(_VERSION_ID_TAG);
    private static final int _VERSION_ID_MASK = 0x2;

    public boolean hasVersionId() {
        return (_bitField0 & _VERSION_ID_MASK) != 0;
    }

    public long getVersionId() {
        return versionId;
    }

    public Notification setVersionId(long versionId) {
        this.versionId = versionId;
        _bitField0 |= _VERSION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public Notification clearVersionId() {
        _bitField0 &= ~_VERSION_ID_MASK;
        this.versionId = 0L;
        _cachedSize = -1;
        return this;
    }

    private String keyRangeLast;
    /**
     * An index of -1 means the string lives in keyRangeLast rather than in _parsedBuffer; the
     * length holds the UTF-8 byte count either way once the field is set.
     */
    private int _keyRangeLastBufferIdx = -1;
    private int _keyRangeLastBufferLen = -1;
    private static final int _KEY_RANGE_LAST_FIELD_NUMBER = 3;
    private static final int _KEY_RANGE_LAST_TAG = ((_KEY_RANGE_LAST_FIELD_NUMBER << 3) | 2);
    private static final int _KEY_RANGE_LAST_TAG_SIZE = LightProtoCodec.computeVarIntSize(_KEY_RANGE_LAST_TAG);
    private static final int _KEY_RANGE_LAST_MASK = 0x4;

    public boolean hasKeyRangeLast() {
        return (_bitField0 & _KEY_RANGE_LAST_MASK) != 0;
    }

    public String getKeyRangeLast() {
        // An absent field reads as the empty string, not null.
        if (!hasKeyRangeLast()) {
            return "";
        }
        // After a parse, the string is decoded from the retained buffer on first access and cached
        // here.
        if (keyRangeLast == null) {
            keyRangeLast = LightProtoCodec.readString(_parsedBuffer, _keyRangeLastBufferIdx, _keyRangeLastBufferLen);
        }
        return keyRangeLast;
    }

    public Notification setKeyRangeLast(String keyRangeLast) {
        this.keyRangeLast = keyRangeLast;
        _bitField0 |= _KEY_RANGE_LAST_MASK;
        _keyRangeLastBufferIdx = -1;
        // The UTF-8 length is computed now so that size calculation and writing need no second
        // pass over the string.
        _keyRangeLastBufferLen = LightProtoCodec.computeStringUTF8Size(keyRangeLast);
        _cachedSize = -1;
        return this;
    }

    public Notification clearKeyRangeLast() {
        _bitField0 &= ~_KEY_RANGE_LAST_MASK;
        this.keyRangeLast = null;
        _keyRangeLastBufferIdx = -1;
        _keyRangeLastBufferLen = -1;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;

    /**
     * Zero means no field is required.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    /**
     * -1 marks the size as stale; every mutator resets it.
     */
    private int _cachedSize;

    private io.netty.buffer.ByteBuf _parsedBuffer;

    @Override
    public int writeTo(io.netty.buffer.ByteBuf buf) {
        int _writeIdx = buf.writerIndex();
        // The size is computed first so the buffer can be grown once and the writer index moved
        // past the whole message at the end.
        int _serializedSize = getSerializedSize();
        buf.ensureWritable(_serializedSize);
        final Object _base;
        final long _baseOffset;
        // Writes go through a raw address: the native memory address for direct buffers, or the
        // backing array plus the array's base offset for heap buffers.
        if (buf.hasMemoryAddress()) {
            _base = null;
            _baseOffset = buf.memoryAddress();
        } else {
            _base = buf.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + buf.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;
        if (type.getValue() != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _TYPE_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, type.getValue());
        }
        if (hasVersionId()) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _VERSION_ID_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, versionId);
        }
        if (hasKeyRangeLast()) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _KEY_RANGE_LAST_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _keyRangeLastBufferLen);
            if (_keyRangeLastBufferIdx == -1) {
                long _written = LightProtoCodec.writeRawString(_base, _addr, keyRangeLast, _keyRangeLastBufferLen);
                // A negative result from writeRawString means the raw write was not done. The
                // writer index is then synced to the current address so the buffer-based
                // writeString can append there, and the address is rebuilt from the new index.
                if (_written >= 0) {
                    _addr = _written;
                } else {
                    buf.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(buf, keyRangeLast, _keyRangeLastBufferLen);
                    _addr = _baseOffset + buf.writerIndex();
                }
            } else {
                // A parsed string is copied byte for byte from the source buffer without decoding,
                // again syncing the writer index around the buffer operation.
                buf.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_keyRangeLastBufferIdx, buf, _keyRangeLastBufferLen);
                _addr = _baseOffset + buf.writerIndex();
            }
        }
        // Sets the final index from the precomputed size instead of the running address.
        buf.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        // For example, versionId 300 alone costs one tag byte plus a two-byte varint, giving 3.
        // Adding keyRangeLast "abc" adds a tag byte, a one-byte length and 3 data bytes, giving 8.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        if (type.getValue() != 0) {
            _size += _TYPE_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(type.getValue());
        }
        if (hasVersionId()) {
            _size += _VERSION_ID_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(versionId);
        }
        if (hasKeyRangeLast()) {
            _size += _KEY_RANGE_LAST_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_keyRangeLastBufferLen);
            _size += _keyRangeLastBufferLen;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(io.netty.buffer.ByteBuf buf) {
        int _wIdx = buf.writerIndex();
        buf.writeByte('{');
        boolean _first = true;
        if (type.getValue() != 0) {
            if (!_first) buf.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(buf, "type");
            buf.writeByte('"');
            LightProtoCodec.writeJsonAscii(buf, type.name());
            buf.writeByte('"');
        }
        // The 64-bit version is written as a quoted decimal string.
        if (hasVersionId()) {
            if (!_first) buf.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(buf, "versionId");
            buf.writeByte('"');
            LightProtoCodec.writeJsonAscii(buf, Long.toString(versionId));
            buf.writeByte('"');
        }
        if (hasKeyRangeLast()) {
            if (!_first) buf.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(buf, "keyRangeLast");
            LightProtoCodec.writeJsonString(buf, getKeyRangeLast());
        }
        buf.writeByte('}');
        return buf.writerIndex() - _wIdx;
    }

    public String toJson() {
        return LightProtoCodec.toJson(this);
    }

    @Override
    public void parseFrom(io.netty.buffer.ByteBuf _buffer, int _size) {
        // Parsing starts from a cleared message, so fields missing from the input end up at their
        // defaults.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _TYPE_TAG:
                    // valueOf returns null for an unknown enum number. In that case the default
                    // type is kept, while the varint has already been consumed.
                    NotificationType _type = NotificationType.valueOf(LightProtoCodec.readVarInt(_buffer));
                    if (_type != null) {
                        this.type = _type;
                    }
                    break;
                case _VERSION_ID_TAG:
                    _bitField0 |= _VERSION_ID_MASK;
                    versionId = LightProtoCodec.readVarInt64(_buffer);
                    break;
                case _KEY_RANGE_LAST_TAG:
                    _bitField0 |= _KEY_RANGE_LAST_MASK;
                    _keyRangeLastBufferLen = LightProtoCodec.readVarInt(_buffer);
                    // Only the position is recorded and the bytes are skipped; decoding is
                    // deferred to getKeyRangeLast or materialize.
                    _keyRangeLastBufferIdx = _buffer.readerIndex();
                    _buffer.skipBytes(_keyRangeLastBufferLen);
                    break;
                default:
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
            }
        }
        // The buffer is retained only after the whole loop succeeds, so the recorded string
        // offsets refer to it.
        _parsedBuffer = _buffer;
    }

    public Notification clear() {
        this.type = NotificationType.valueOf(0);
        this.versionId = 0L;
        this.keyRangeLast = null;
        _keyRangeLastBufferIdx = -1;
        _keyRangeLastBufferLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public Notification copyFrom(Notification _other) {
        _cachedSize = -1;
        // Type is copied unconditionally, but the optional fields are copied only when present in
        // the source; fields absent there keep their current values here.
        setType(_other.type);
        if (_other.hasVersionId()) {
            setVersionId(_other.versionId);
        }
        if (_other.hasKeyRangeLast()) {
            // Going through the getter decodes the source's string if it was still held in its
            // parse buffer.
            setKeyRangeLast(_other.getKeyRangeLast());
        }
        return this;
    }

    @Override
    @SuppressWarnings("checkstyle:EmptyBlock")
    public void parseFromJson(byte[] bytes) {
        parseFromJson(io.netty.buffer.Unpooled.wrappedBuffer(bytes));
    }

    @Override
    @SuppressWarnings("checkstyle:EmptyBlock")
    public void parseFromJson(io.netty.buffer.ByteBuf buf) {
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(buf));
    }

    public void parseFromJson(String _json) {
        parseFromJson(_json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @SuppressWarnings("checkstyle:EmptyBlock")
    void _parseJsonObject(LightProtoCodec.JsonReader _reader) {
        _reader.expect((byte) '{');
        // An empty object returns with all fields at their cleared defaults.
        if (_reader.tryConsume((byte) '}')) {
            return;
        }
        do {
            String _fName = _reader.readString();
            _reader.expect((byte) ':');
            switch (_fName) {
                case "type": {
                    // Enum values are matched by name; an unrecognised name leaves the type
                    // unchanged.
                    NotificationType _val = NotificationType.valueOf(_reader.readString());
                    if (_val != null) setType(_val);
                    break;
                }
                case "versionId": {
                    setVersionId(_reader.readLong());
                    break;
                }
                case "keyRangeLast": {
                    setKeyRangeLast(_reader.readString());
                    break;
                }
                default:
                    // Unknown field names have their values skipped, so extra JSON keys are
                    // tolerated.
                    _reader.skipValue();
            }
        } while (_reader.tryConsume((byte) ','));
        _reader.expect((byte) '}');
    }

    @Override
    public void materialize() {
        // Decodes any string still backed by the parse buffer, after which the buffer reference is
        // dropped and the message no longer depends on it.
        if (_keyRangeLastBufferIdx >= 0) {
            keyRangeLast = LightProtoCodec.readString(_parsedBuffer, _keyRangeLastBufferIdx, _keyRangeLastBufferLen);
            _keyRangeLastBufferIdx = -1;
        }
        _parsedBuffer = null;
    }

    public byte[] toByteArray() {
        byte[] _data = new byte[getSerializedSize()];
        // The wrapped array starts with its writer index at its full capacity, so it is reset to 0
        // for writeTo to fill the exactly sized array from the start.
        io.netty.buffer.ByteBuf _buf = io.netty.buffer.Unpooled.wrappedBuffer(_data).writerIndex(0);
        writeTo(_buf);
        return _data;
    }

    @Override
    public void parseFrom(byte[] data) {
        // Parses the whole array. The message keeps a reference to the wrapper, so string bytes
        // are read lazily from this array.
        io.netty.buffer.ByteBuf _buf = io.netty.buffer.Unpooled.wrappedBuffer(data);
        parseFrom(_buf, _buf.readableBytes());
    }
}
