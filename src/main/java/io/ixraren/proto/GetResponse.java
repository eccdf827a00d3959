/*
 * Holds a message of five fields (a status, an optional nested Version, raw value bytes and two
 * optional strings) and converts it to and from the protobuf wire format and JSON. Presence of the
 * optional fields is kept as bits in _bitField0, while status counts as present only when it
 * differs from Status.valueOf(0). Parsing does not copy length-delimited fields: it records their
 * index and length in the source ByteBuf, and getters read from there lazily until materialize
 * copies them out. Setters and clear reset _cachedSize so that getSerializedSize recomputes it,
 * and writeTo relies on that size to reserve space before writing.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

/**
 * Instances are mutable and reusable, since both parse paths call clear before filling fields.
 */
public final class GetResponse implements LightProtoCodec.LightProtoMessage {
    /**
     * Status has no presence bit, and its default is the value-0 status, which is neither
     * serialized nor written to JSON.
     */
    private Status status = Status.valueOf(0);
    private static final int _STATUS_FIELD_NUMBER = 1;
    /**
     * A tag is the field number shifted left three bits, ORed with the wire type: 1<<3 | 0 = 8 for
     * this varint field, and the later fields use wire type 2 (length-delimited), e.g. 2<<3 | 2 =
     * 18.
     */
    private static final int _STATUS_TAG = 8;
    /**
     * Every tag here is below 128, so each tag size is one byte, and writeTo can emit tags with
     * writeRawByte.
     */
    private static final int _STATUS_TAG_SIZE = LightProtoCodec.computeVarIntSize(_STATUS_TAG);
    
    public Status getStatus() {
        return status;
    }
    
    
    public GetResponse setStatus(Status status) {
        this.status = status;
        _cachedSize = -1;
        return this;
    }
    
    public GetResponse clearStatus() {
        status = Status.valueOf(0);
        _cachedSize = -1;
        return this;
    }
    
    private Version version;
    private static final int _VERSION_FIELD_NUMBER = 2;
    private static final int _VERSION_TAG = 18;
    private static final int _VERSION_TAG_SIZE = LightProtoCodec.computeVarIntSize(_VERSION_TAG);
    /**
     * Presence bits start at 0b10, because status never uses bit 0b1.
     */
    private static final int _VERSION_MASK = 0b10;
    
    public boolean hasVersion() {
        return ((_bitField0 & _VERSION_MASK)!= 0);
    }
    
    /**
     * Unlike hasVersion this never returns null: an empty Version is created on demand without
     * setting the presence bit, so it is not serialized unless setVersion is called.
     */
    public Version getVersion() {
        if (version == null) {
            version = new Version();
        }
        return version;
    }
    
    
    /**
     * Marks version present and returns the nested message for the caller to fill in, reusing the
     * same instance across calls and after clear.
     */
    public Version setVersion() {
        if (version == null) {
            version = new Version();
        }
        _bitField0 |= _VERSION_MASK;
        _cachedSize = -1;
        return version;
    }
    
    /**
     * Empties the nested message but keeps the object for reuse.
     */
    public GetResponse clearVersion() {
        if (hasVersion()) {
            this.version.clear();
        }
        _bitField0 &= ~_VERSION_MASK;
        _cachedSize = -1;
        return this;
    }
    
    private ByteBuf value = null;
    /**
     * _valueIdx is the value's offset in _parsedBuffer, or -1 when the bytes live in value, and
     * _valueLen is -1 while the field is unset.
     */
    private int _valueIdx = -1;
    private int _valueLen = -1;
    private static final int _VALUE_FIELD_NUMBER = 3;
    private static final int _VALUE_TAG = 26;
    private static final int _VALUE_TAG_SIZE = LightProtoCodec.computeVarIntSize(_VALUE_TAG);
    private static final int _VALUE_MASK = 0b100;
    
    public boolean hasValue() {
        return ((_bitField0 & _VALUE_MASK)!= 0);
    }
    
    public int getValueSize() {
        if (_valueLen < 0) {
            return 0;
        } else {
            return _valueLen;
        }
    }
    
    /**
     * Always returns a fresh array: for a 3-byte value it allocates 3 bytes and copies them with
     * an absolute get, so no reader index moves.
     */
    public byte[] getValue() {
        if (_valueLen < 0) {
            return new byte[0];
        } else {
            ByteBuf _b = getValueSlice();
            final byte[] res = new byte[_b.readableBytes()];
            _b.getBytes(0, res);
            return res;
        }
    }
    
    /**
     * The returned slice shares memory with either the parsed buffer or the buffer given to
     * setValue, so its contents change if those do.
     */
    public ByteBuf getValueSlice() {
        if (_valueLen < 0) {
            return Unpooled.EMPTY_BUFFER;
        } else if (value == null) {
            return _parsedBuffer.slice(_valueIdx, _valueLen);
        } else {
            return value.slice(0, _valueLen);
        }
    }
    
    public GetResponse setValue(byte[] value) {
        // wrappedBuffer shares the array, so later edits to the array show through the stored
        // value.
        setValue(Unpooled.wrappedBuffer(value));
        return this;
    }
    public GetResponse setValue(ByteBuf value) {
        this.value = value.slice();
        _bitField0 |= _VALUE_MASK;
        // Index -1 makes writeTo, writeJsonTo and getValueSlice read from value rather than from
        // the parsed buffer.
        _valueIdx = -1;
        // The readable bytes at this point are kept as a slice. Later changes to the buffer's
        // indices change neither the size nor the bytes.
        _valueLen = value.readableBytes();
        _cachedSize = -1;
        return this;
    }
    
    public GetResponse clearValue() {
        _bitField0 &= ~_VALUE_MASK;
        value = null;
        _valueIdx = -1;
        _valueLen = -1;
        _cachedSize = -1;
        return this;
    }
    
    private String key;
    /**
     * As with value, index -1 means the String is the source, while a parsed key has an index of 0
     * or more and a null String until first read.
     */
    private int _keyBufferIdx = -1;
    private int _keyBufferLen = -1;
    private static final int _KEY_FIELD_NUMBER = 4;
    private static final int _KEY_TAG = 34;
    private static final int _KEY_TAG_SIZE = LightProtoCodec.computeVarIntSize(_KEY_TAG);
    private static final int _KEY_MASK = 0b1000;
    
    public boolean hasKey() {
        return ((_bitField0 & _KEY_MASK)!= 0);
    }
    
    public String getKey() {
        if (!hasKey()) {
            return "";
        }
        
        // Decodes the recorded bytes on first access and caches the String, and because
        // _keyBufferIdx stays set, writeTo still copies the original bytes.
        if (key == null) {
            key = LightProtoCodec.readString(_parsedBuffer, _keyBufferIdx, _keyBufferLen);
        }
        return key;
    }
    
    
    public GetResponse setKey(String key) {
        this.key = key;
        _bitField0 |= _KEY_MASK;
        _keyBufferIdx = -1;
        // The UTF-8 byte length is computed once here so that getSerializedSize and writeTo need
        // not encode again; "ab" gives 2, and "é" also gives 2.
        _keyBufferLen = LightProtoCodec.computeStringUTF8Size(key);
        _cachedSize = -1;
        return this;
    }
    
    public GetResponse clearKey() {
        _bitField0 &= ~_KEY_MASK;
        key = null;
        _keyBufferIdx = -1;
        _keyBufferLen = -1;
        _cachedSize = -1;
        return this;
    }
    
    private String secondaryIndexKey;
    private int _secondaryIndexKeyBufferIdx = -1;
    private int _secondaryIndexKeyBufferLen = -1;
    private static final int _SECONDARY_INDEX_KEY_FIELD_NUMBER = 5;
    private static final int _SECONDARY_INDEX_KEY_TAG = 42;
    private static final int _SECONDARY_INDEX_KEY_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SECONDARY_INDEX_KEY_TAG);
    private static final int _SECONDARY_INDEX_KEY_MASK = 0b10000;
    
    public boolean hasSecondaryIndexKey() {
        return ((_bitField0 & _SECONDARY_INDEX_KEY_MASK)!= 0);
    }
    
    /**
     * Uses the same lazy decode-and-cache as getKey, over the secondary index key's recorded
     * range.
     */
    public String getSecondaryIndexKey() {
        if (!hasSecondaryIndexKey()) {
            return "";
        }
        
        if (secondaryIndexKey == null) {
            secondaryIndexKey = LightProtoCodec.readString(_parsedBuffer, _secondaryIndexKeyBufferIdx, _secondaryIndexKeyBufferLen);
        }
        return secondaryIndexKey;
    }
    
    
    /**
     * Like setKey, this records the UTF-8 length up front and marks the String as the source.
     */
    public GetResponse setSecondaryIndexKey(String secondaryIndexKey) {
        this.secondaryIndexKey = secondaryIndexKey;
        _bitField0 |= _SECONDARY_INDEX_KEY_MASK;
        _secondaryIndexKeyBufferIdx = -1;
        _secondaryIndexKeyBufferLen = LightProtoCodec.computeStringUTF8Size(secondaryIndexKey);
        _cachedSize = -1;
        return this;
    }
    
    public GetResponse clearSecondaryIndexKey() {
        _bitField0 &= ~_SECONDARY_INDEX_KEY_MASK;
        secondaryIndexKey = null;
        _secondaryIndexKeyBufferIdx = -1;
        _secondaryIndexKeyBufferLen = -1;
        _cachedSize = -1;
        return this;
    }
    
    /**
     * _REQUIRED_FIELDS_MASK0 is zero, so no field is required for the message to be complete.
     */
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0b0;
    /**
     * getSerializedSize returns any non-negative value here unchanged, and setters, clear and
     * copyFrom store -1 to force a recount.
     */
    private int _cachedSize;
    /**
     * The buffer last given to parseFrom. Lazily read fields index into it, so it must stay
     * readable and unchanged until materialize or clear.
     */
    private ByteBuf _parsedBuffer;
    
    /**
     * Writes at the writer index and returns the byte count, which is the value of
     * getSerializedSize.
     */
    public int writeTo(ByteBuf _b) {
        final int _startIdx = _b.writerIndex();
        final int _size = getSerializedSize();
    
        // Space is reserved before the memory address or backing array is captured, because
        // growing the buffer can move its storage and leave _baseOffset pointing at the old one.
        _b.ensureWritable(_size);
        final Object _base;
        final long _baseOffset;
        long _addr;
        // A buffer with a memory address is written through that address with a null base, and a
        // heap buffer through its backing array, offset by the array base and arrayOffset.
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        
        // _addr is the absolute write position, and each raw write returns the position just past
        // what it wrote.
        _addr = _baseOffset + _startIdx;
        
    
        // Status is written only when it differs from the value-0 default, matching
        // getSerializedSize.
        if (status.getValue() != Status.valueOf(0).getValue()) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _STATUS_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, status.getValue());
        }
    
        if ((_bitField0 & _VERSION_MASK)!= 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _VERSION_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, version.getSerializedSize());
            // Before handing off to a ByteBuf method, the writer index is synced to the raw
            // position, and _addr is recomputed from it afterwards; skipping either step would
            // overwrite bytes or leave a gap.
            _b.writerIndex((int) (_addr - _baseOffset));
            version.writeTo(_b);
            _addr = _baseOffset + _b.writerIndex();
        }
    
        if ((_bitField0 & _VALUE_MASK) != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _VALUE_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _valueLen);
            _b.writerIndex((int) (_addr - _baseOffset));
            // Index -1 means the bytes come from the stored value buffer; otherwise they are
            // copied straight from the parsed buffer.
            if (_valueIdx == -1) {
                _b.writeBytes(value, 0, _valueLen);
            } else {
                _parsedBuffer.getBytes(_valueIdx, _b, _valueLen);
            }
            
            _addr = _baseOffset + _b.writerIndex();
        }
    
        if ((_bitField0 & _KEY_MASK) != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _KEY_TAG);
    
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _keyBufferLen);
            if (_keyBufferIdx == -1) {
                // A negative result means the raw write did not happen, so the String is written
                // through the ByteBuf instead, after syncing the writer index.
                long _r = LightProtoCodec.writeRawString(_base, _addr, key, _keyBufferLen);
                if(_r >= 0) {
                    _addr = _r;
                } else {
                    _b.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(_b, key, _keyBufferLen);
                    _addr = _baseOffset + _b.writerIndex();
                }
            } else {
                // A parsed key is copied as raw bytes, with no decode and re-encode.
                _b.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_keyBufferIdx, _b, _keyBufferLen);
    
                _addr = _baseOffset + _b.writerIndex();
            }
        }
        
        if ((_bitField0 & _SECONDARY_INDEX_KEY_MASK) != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SECONDARY_INDEX_KEY_TAG);
    
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _secondaryIndexKeyBufferLen);
            // Follows the same String-or-parsed-bytes choice as the key field above.
            if (_secondaryIndexKeyBufferIdx == -1) {
                long _r = LightProtoCodec.writeRawString(_base, _addr, secondaryIndexKey, _secondaryIndexKeyBufferLen);
                if(_r >= 0) {
                    _addr = _r;
                } else {
                    _b.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(_b, secondaryIndexKey, _secondaryIndexKeyBufferLen);
                    _addr = _baseOffset + _b.writerIndex();
                }
            } else {
                _b.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_secondaryIndexKeyBufferIdx, _b, _secondaryIndexKeyBufferLen);
    
                _addr = _baseOffset + _b.writerIndex();
            }
        }
    
        // The final writer index comes from the precomputed size, because raw writes through _addr
        // never move it.
        _b.writerIndex(_startIdx + _size);
        return _size;
    
    }
    
    /**
     * Worked example: a 200-byte value costs 1 tag byte, 2 length bytes (200 exceeds 127, the
     * one-byte varint limit) and 200 data bytes, 203 in all, and a key "ab" adds 1 + 1 + 2 = 4.
     */
    public int getSerializedSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        
        if (status.getValue() != Status.valueOf(0).getValue()) {
            _size += _STATUS_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(status.getValue());
        }
        
        if ((_bitField0 & _VERSION_MASK)!= 0) {
            _size += _VERSION_TAG_SIZE;
            // The nested size is counted twice, once for its varint length prefix and once for its
            // bytes.
            final int MsgsizeVersion = version.getSerializedSize();
            _size += LightProtoCodec.computeVarIntSize(MsgsizeVersion) + MsgsizeVersion;
        }
        
        if ((_bitField0 & _VALUE_MASK) != 0) {
            _size += _VALUE_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_valueLen) + _valueLen;
        }
        
        if ((_bitField0 & _KEY_MASK) != 0) {
            _size += _KEY_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_keyBufferLen);
            _size += _keyBufferLen;
        }
        
        if ((_bitField0 & _SECONDARY_INDEX_KEY_MASK) != 0) {
            _size += _SECONDARY_INDEX_KEY_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_secondaryIndexKeyBufferLen);
            _size += _secondaryIndexKeyBufferLen;
        }
        
        _cachedSize = _size;
        return _size;
        
    }
    
    /**
     * Emits fields in field-number order with a comma before each but the first, omits absent
     * fields entirely, and returns the number of bytes written.
     */
    public int writeJsonTo(ByteBuf _b) {
        int _wIdx = _b.writerIndex();
        _b.writeByte('{');
        boolean _first = true;
        
        if (status.getValue() != Status.valueOf(0).getValue()) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "status");
            _b.writeByte('"');
            // Status appears as its quoted name, not its number.
            LightProtoCodec.writeJsonAscii(_b, status.name());
            _b.writeByte('"');
        }
        
        if ((_bitField0 & _VERSION_MASK)!= 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "version");
            version.writeJsonTo(_b);
        }
        
        if ((_bitField0 & _VALUE_MASK) != 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "value");
            // The value becomes a base64 string, read from whichever buffer holds it.
            if (_valueIdx == -1) {
                LightProtoCodec.writeJsonBase64(_b, value, 0, _valueLen);
            } else {
                LightProtoCodec.writeJsonBase64(_b, _parsedBuffer, _valueIdx, _valueLen);
            }
            
        }
        
        if ((_bitField0 & _KEY_MASK) != 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "key");
            // getKey decodes a parsed key here and caches it as a side effect.
            LightProtoCodec.writeJsonString(_b, getKey());
        }
        
        if ((_bitField0 & _SECONDARY_INDEX_KEY_MASK) != 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "secondaryIndexKey");
            LightProtoCodec.writeJsonString(_b, getSecondaryIndexKey());
        }
        _b.writeByte('}');
        return _b.writerIndex() - _wIdx;
    }
    
    /**
     * Serialize the message to JSON format.
     */
    public String toJson() {
        return LightProtoCodec.toJson(this);
    }
    
    /**
     * Reads exactly _size bytes from the reader index and leaves the reader index past them, and
     * clear runs first so that fields missing from the input keep their defaults.
     */
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
    
        while (_buffer.readerIndex() < _endIdx) {
            // A tag not listed below goes to skipUnknownField, and so does a known field number
            // with an unexpected wire type, since its tag value differs.
            final int _tag = LightProtoCodec.readVarInt(_buffer);
    
            switch (_tag) {
            case _STATUS_TAG:
                // A number Status.valueOf does not accept yields null, so the varint is consumed
                // but ignored and the default status stays.
                final Status _status = Status.valueOf(LightProtoCodec.readVarInt(_buffer));
                if (_status != null) {
                    status = _status;
                } 
                break;
                
                
            case _VERSION_TAG:
                _bitField0 |= _VERSION_MASK;
                final int versionSize = LightProtoCodec.readVarInt(_buffer);
                // The length prefix just read bounds the nested parse, which reads from the same
                // buffer.
                setVersion().parseFrom(_buffer, versionSize);
                break;
                
            case _VALUE_TAG:
                _bitField0 |= _VALUE_MASK;
                // Only position and length are kept before the bytes are skipped: if the length
                // prefix reads 5 and leaves the reader at 12, _valueIdx is 12 and the reader moves
                // to 17.
                _valueLen = LightProtoCodec.readVarInt(_buffer);
                _valueIdx = _buffer.readerIndex();
                _buffer.skipBytes(_valueLen);
                break;
                
            case _KEY_TAG:
                _bitField0 |= _KEY_MASK;
                // A repeated key tag overwrites the recorded range, so the last occurrence wins.
                _keyBufferLen = LightProtoCodec.readVarInt(_buffer);
                _keyBufferIdx = _buffer.readerIndex();
                _buffer.skipBytes(_keyBufferLen);
                break;
                
            case _SECONDARY_INDEX_KEY_TAG:
                _bitField0 |= _SECONDARY_INDEX_KEY_MASK;
                _secondaryIndexKeyBufferLen = LightProtoCodec.readVarInt(_buffer);
                _secondaryIndexKeyBufferIdx = _buffer.readerIndex();
                _buffer.skipBytes(_secondaryIndexKeyBufferLen);
                break;
                
            default:
                LightProtoCodec.skipUnknownField(_tag, _buffer);
                break;
            }
        }
    
        // Kept so that lazy getters, writeTo and materialize can read the recorded ranges later.
        _parsedBuffer = _buffer;
    }
    
    /**
     * Reset all the fields of the message to their default value, and release any internal allocated storage.
     */
    public GetResponse clear() {
        // The presence bits are zeroed last, because hasVersion must still see them to empty the
        // nested message.
        status = Status.valueOf(0);
        if (hasVersion()) {
            this.version.clear();
        }
        
        value = null;
        _valueIdx = -1;
        _valueLen = -1;
        
        key = null;
        _keyBufferIdx = -1;
        _keyBufferLen = -1;
        
        secondaryIndexKey = null;
        _secondaryIndexKeyBufferIdx = -1;
        _secondaryIndexKeyBufferLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }
    
    /**
     * Copy the content of another message of the same class into this message.
     */
    public GetResponse copyFrom(final GetResponse _other) {
        // Fields unset in _other keep their values here, while status is always overwritten. Value
        // and strings pass through getters, so bytes are copied and parsed strings decoded rather
        // than left tied to _other's parsed buffer.
        _cachedSize = -1;
    
        setStatus(_other.status);
        if (_other.hasVersion()) {
            setVersion().copyFrom(_other.version);
        }
        
        if (_other.hasValue()) {
            setValue(_other.getValue());
        } 
        if (_other.hasKey()) {
            setKey(_other.getKey());
        } 
        if (_other.hasSecondaryIndexKey()) {
            setSecondaryIndexKey(_other.getSecondaryIndexKey());
        } 
        return this;
    }
    
    /**
     * Parse the message from JSON-encoded bytes.
     * @param bytes The JSON-encoded message data.
     */
    public void parseFromJson(byte[] bytes) {
        // The array is wrapped, not copied, before parsing.
        parseFromJson(Unpooled.wrappedBuffer(bytes));
    }
    
    /**
     * Parse the message from JSON-encoded ByteBuf.
     * @param _b The JSON-encoded message data.
     */
    @Override
    public void parseFromJson(final ByteBuf _b) {
        // clear runs first so that only fields present in the JSON end up set.
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(_b));
    }
    
    /**
     * Parse the message from JSON-encoded string.
     * @param _json The JSON-encoded message data.
     */
    public void parseFromJson(final String _json) {
        // The String is encoded as UTF-8 before parsing.
        parseFromJson(_json.getBytes(StandardCharsets.UTF_8));
    }
    
    /**
     * Internal method to parse JSON object into the message fields.
     */
    void _parseJsonObject(LightProtoCodec.JsonReader _r) {
        // Accepts "{}" as an empty message; otherwise it reads name-colon-value pairs separated by
        // commas until the closing brace.
        _r.expect((byte) '{');
        if (_r.tryConsume((byte) '}')) {
            return;
        }
        do {
            final String _fieldName = _r.readString();
            _r.expect((byte) ':');
    
            switch (_fieldName) {
            case "status": 
                // An unrecognised status name yields null and is ignored.
                final Status _v = Status.valueOf(_r.readString());
                if (_v != null) {
                    setStatus(_v);
                }
                break;
                    
            case "version": 
                // Version parses the nested object itself, from the reader's buffer.
                setVersion().parseFromJson(_r.buf());
                break;
            case "value": 
                // The decoded base64 bytes become the value through setValue(byte[]).
                setValue(_r.readBase64Bytes());
                break;
            case "key": 
                setKey(_r.readString());
                break;
            case "secondaryIndexKey": 
                setSecondaryIndexKey(_r.readString());
                break;
                // Unknown names are skipped together with their value, so extra JSON fields do not
                // fail the parse.
                default:
                    _r.skipValue();
                    break;
            }
        } while (_r.tryConsume((byte) ','));
        _r.expect((byte) '}');
    }
    
    /**
     * Make sure that the internal state of the message is not tied to the ByteBuf that was used in parsing.
     */
    public void materialize() {
        // Each parsed field is copied or decoded out of _parsedBuffer and its index reset to -1,
        // so later reads use the stored copy.
        if (hasVersion()) {
            version.materialize();
        }
        
        if (_valueIdx >= 0) {
            byte[] _tmp = new byte[_valueLen];
            _parsedBuffer.getBytes(_valueIdx, _tmp);
            value = Unpooled.wrappedBuffer(_tmp);
            _valueIdx = -1;
        }
        
        if (_keyBufferIdx >= 0) {
            key = LightProtoCodec.readString(_parsedBuffer, _keyBufferIdx, _keyBufferLen);
            _keyBufferIdx = -1;
        }
        
        if (_secondaryIndexKeyBufferIdx >= 0) {
            secondaryIndexKey = LightProtoCodec.readString(_parsedBuffer, _secondaryIndexKeyBufferIdx, _secondaryIndexKeyBufferLen);
            _secondaryIndexKeyBufferIdx = -1;
        }
        
        // Dropped only after every field above has been read from it.
        _parsedBuffer = null;
    }
    
    public byte[] toByteArray() {
        byte[] bytes = new byte[getSerializedSize()];
        // wrappedBuffer starts with the writer index at the array's end, so it is reset to 0 for
        // writeTo to fill the exactly sized array from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }
    
    public void parseFrom(byte[] bytes) {
        // The buffer shares the array, so lazily read fields reflect any change to its bytes until
        // materialize is called.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
}
