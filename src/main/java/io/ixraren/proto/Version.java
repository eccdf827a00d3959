/*
 * Holds a version record with four plain long fields, an optional session id and an optional
 * client identity string. It converts that record to and from the protobuf binary wire format and
 * a JSON form, working on Netty ByteBufs. Setters and clears mark a cached serialized size as
 * stale, and getSerializedSize recomputes it on demand; writeTo relies on that size to reserve
 * space and to set the final writer index. Parsing records where the clientIdentity bytes sit in
 * the source buffer and decodes them only on first read or in materialize, so that buffer region
 * must stay intact until then.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

@SuppressWarnings("unused")
public final class Version implements LightProtoCodec.LightProtoMessage {

    private long versionId;

    private static final int _VERSION_ID_FIELD_NUMBER = 1;
    /**
     * A protobuf tag is (field number << 3) | wire type, so 1 << 3 | 0 = 8 marks field 1 as a
     * varint.
     */
    private static final int _VERSION_ID_TAG = 8;
    /**
     * Tags below 128 fit in one varint byte, so this is 1.
     */
    private static final int _VERSION_ID_TAG_SIZE = LightProtoCodec.computeVarIntSize(_VERSION_ID_TAG);

    public long getVersionId() {
        return versionId;
    }

    public Version setVersionId(long versionId) {
        this.versionId = versionId;
        // Setting -1 marks the cached size as stale, so the next getSerializedSize recomputes it
        // instead of returning an outdated length.
        _cachedSize = -1;
        return this;
    }

    public Version clearVersionId() {
        this.versionId = 0;
        _cachedSize = -1;
        return this;
    }

    private long modificationsCount;

    private static final int _MODIFICATIONS_COUNT_FIELD_NUMBER = 2;
    /**
     * 2 << 3 | 0 = 16, a varint field.
     */
    private static final int _MODIFICATIONS_COUNT_TAG = 16;
    private static final int _MODIFICATIONS_COUNT_TAG_SIZE = LightProtoCodec.computeVarIntSize(_MODIFICATIONS_COUNT_TAG);

    public long getModificationsCount() {
        return modificationsCount;
    }

    public Version setModificationsCount(long modificationsCount) {
        this.modificationsCount = modificationsCount;
        _cachedSize = -1;
        return this;
    }

    public Version clearModificationsCount() {
        this.modificationsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private long createdTimestamp;

    private static final int _CREATED_TIMESTAMP_FIELD_NUMBER = 3;
    /**
     * 3 << 3 | 1 = 25; wire type 1 is a fixed 64-bit value, read and written as eight
     * little-endian bytes.
     */
    private static final int _CREATED_TIMESTAMP_TAG = 25;
    private static final int _CREATED_TIMESTAMP_TAG_SIZE = LightProtoCodec.computeVarIntSize(_CREATED_TIMESTAMP_TAG);
    /**
     * A nonzero timestamp always costs the tag plus exactly 8 bytes, whatever its magnitude.
     */
    private static final int _CREATED_TIMESTAMP_TAG_TOTAL_SIZE = _CREATED_TIMESTAMP_TAG_SIZE + 8;

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public Version setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
        _cachedSize = -1;
        return this;
    }

    public Version clearCreatedTimestamp() {
        this.createdTimestamp = 0;
        _cachedSize = -1;
        return this;
    }

    private long modifiedTimestamp;

    private static final int _MODIFIED_TIMESTAMP_FIELD_NUMBER = 4;
    /**
     * 4 << 3 | 1 = 33, another fixed 64-bit field.
     */
    private static final int _MODIFIED_TIMESTAMP_TAG = 33;
    private static final int _MODIFIED_TIMESTAMP_TAG_SIZE =
            LightProtoCodec.computeVarIntSize(_MODIFIED_TIMESTAMP_TAG);
    private static final int _MODIFIED_TIMESTAMP_TAG_TOTAL_SIZE = _MODIFIED_TIMESTAMP_TAG_SIZE + 8;

    public long getModifiedTimestamp() {
        return modifiedTimestamp;
    }

    public Version setModifiedTimestamp(long modifiedTimestamp) {
        this.modifiedTimestamp = modifiedTimestamp;
        _cachedSize = -1;
        return this;
    }

    public Version clearModifiedTimestamp() {
        this.modifiedTimestamp = 0;
        _cachedSize = -1;
        return this;
    }

    private long sessionId;

    private static final int _SESSION_ID_FIELD_NUMBER = 5;
    /**
     * 5 << 3 | 0 = 40, a varint field.
     */
    private static final int _SESSION_ID_TAG = 40;
    private static final int _SESSION_ID_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SESSION_ID_TAG);

    /**
     * Presence comes from a bit, not the value, so a session id explicitly set to 0 still counts
     * as present and is serialized, unlike the four fields above.
     */
    public boolean hasSessionId() {
        return (_bitField0 & _SESSION_ID_MASK) != 0;
    }

    public long getSessionId() {
        return sessionId;
    }

    public Version setSessionId(long sessionId) {
        this.sessionId = sessionId;
        _bitField0 |= _SESSION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public Version clearSessionId() {
        this._bitField0 &= ~_SESSION_ID_MASK;
        this.sessionId = 0L;
        _cachedSize = -1;
        return this;
    }

    /**
     * Bit 4, value 16, in _bitField0.
     */
    private static final int _SESSION_ID_MASK = 1 << (4 % 32);

    private String clientIdentity;
    /**
     * Reader offset of the string's bytes inside _parsedBuffer, or -1 when the string is held as a
     * Java String (or absent).
     */
    private int _clientIdentityBufferIdx = -1;
    /**
     * UTF-8 byte length of the string, or -1 when absent.
     */
    private int _clientIdentityBufferLen = -1;

    private static final int _CLIENT_IDENTITY_FIELD_NUMBER = 6;
    /**
     * 6 << 3 | 2 = 50; wire type 2 is length-delimited, so a varint length precedes the bytes.
     */
    private static final int _CLIENT_IDENTITY_TAG = 50;
    private static final int _CLIENT_IDENTITY_TAG_SIZE =
            LightProtoCodec.computeVarIntSize(_CLIENT_IDENTITY_TAG);

    public boolean hasClientIdentity() {
        return (_bitField0 & _CLIENT_IDENTITY_MASK) != 0;
    }

    /**
     * Returns "" when absent; after a parse it decodes the bytes from _parsedBuffer on first call
     * and caches the String for later calls.
     */
    public String getClientIdentity() {
        if (!hasClientIdentity()) {
            return "";
        }
        if (clientIdentity == null) {
            clientIdentity =
                    LightProtoCodec.readString(_parsedBuffer, _clientIdentityBufferIdx, _clientIdentityBufferLen);
        }
        return clientIdentity;
    }

    public Version setClientIdentity(String clientIdentity) {
        this.clientIdentity = clientIdentity;
        _bitField0 |= _CLIENT_IDENTITY_MASK;
        // -1 tells writeTo to encode the String rather than copy bytes from a parsed buffer.
        _clientIdentityBufferIdx = -1;
        // The UTF-8 length is computed once here so size computation and writeTo need not
        // re-encode.
        _clientIdentityBufferLen = LightProtoCodec.computeStringUTF8Size(clientIdentity);
        _cachedSize = -1;
        return this;
    }

    public Version clearClientIdentity() {
        this._bitField0 &= ~_CLIENT_IDENTITY_MASK;
        this.clientIdentity = null;
        this._clientIdentityBufferIdx = -1;
        this._clientIdentityBufferLen = -1;
        _cachedSize = -1;
        return this;
    }

    /**
     * Bit 5, value 32, in _bitField0.
     */
    private static final int _CLIENT_IDENTITY_MASK = 1 << (5 % 32);

    /**
     * Presence bits for the two optional fields: 16 for sessionId and 32 for clientIdentity.
     */
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    /**
     * -1 means not yet computed or stale.
     */
    private int _cachedSize;

    /**
     * Buffer given to the last parseFrom; it backs the lazily decoded clientIdentity until
     * materialize or clear drops it.
     */
    private ByteBuf _parsedBuffer;

    @Override
    public int writeTo(ByteBuf _b) {
        // The start position is kept so the final writer index can be set from it plus the
        // computed size.
        int _writeIdx = _b.writerIndex();

        int _serializedSize = getSerializedSize();
        // Reserving the full size up front gives the raw address writes below enough room.
        _b.ensureWritable(_serializedSize);

        Object _base;
        long _baseOffset;
        // Direct buffers are addressed by native memory address with a null base, and heap buffers
        // by their array plus the array base offset, so the same raw write helpers serve both.
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        // _addr is an absolute position; each write helper returns the position just past what it
        // wrote.
        long _addr = _baseOffset + _writeIdx;

        // Zero is the default and is omitted; this must match getSerializedSize byte for byte,
        // since the writer index is set from that size at the end.
        if (versionId != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _VERSION_ID_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, versionId);
        }

        if (modificationsCount != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _MODIFICATIONS_COUNT_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, modificationsCount);
        }

        if (createdTimestamp != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _CREATED_TIMESTAMP_TAG);
            _addr = LightProtoCodec.writeRawLittleEndian64(_base, _addr, createdTimestamp);
        }

        if (modifiedTimestamp != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _MODIFIED_TIMESTAMP_TAG);
            _addr = LightProtoCodec.writeRawLittleEndian64(_base, _addr, modifiedTimestamp);
        }

        if (hasSessionId()) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SESSION_ID_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, sessionId);
        }

        if (hasClientIdentity()) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _CLIENT_IDENTITY_TAG);
            // The length prefix goes before the string bytes, as wire type 2 requires.
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _clientIdentityBufferLen);
            // Only an unparsed or explicitly set string is encoded here; a negative result from
            // writeRawString makes it sync the writer index to _addr, write through the ByteBuf
            // API and re-derive _addr from the new writer index.
            if (_clientIdentityBufferIdx == -1) {
                long _r = LightProtoCodec.writeRawString(_base, _addr, clientIdentity, _clientIdentityBufferLen);
                if (_r >= 0) {
                    _addr = _r;
                } else {
                    _b.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(_b, clientIdentity, _clientIdentityBufferLen);
                    _addr = _baseOffset + _b.writerIndex();
                }
            } else {
                // A parsed, not yet materialized string is copied as raw bytes from _parsedBuffer
                // without decoding; getBytes advances _b's writer index, which is then turned back
                // into an address.
                _b.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_clientIdentityBufferIdx, _b, _clientIdentityBufferLen);
                _addr = _baseOffset + _b.writerIndex();
            }
        }

        // The end position comes from the precomputed size, not from _addr.
        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        // The cached value is reused until a setter, copyFrom or clear resets it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        if (versionId != 0) {
            _size += _VERSION_ID_TAG_SIZE;
            // Example: versionId 300 needs 9 bits, so two 7-bit varint groups; with the one-byte
            // tag the field costs 3 bytes.
            _size += LightProtoCodec.computeVarInt64Size(versionId);
        }

        if (modificationsCount != 0) {
            _size += _MODIFICATIONS_COUNT_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(modificationsCount);
        }

        if (createdTimestamp != 0) {
            // Example: any nonzero createdTimestamp adds 1 + 8 = 9 bytes.
            _size += _CREATED_TIMESTAMP_TAG_TOTAL_SIZE;
        }

        if (modifiedTimestamp != 0) {
            _size += _MODIFIED_TIMESTAMP_TAG_TOTAL_SIZE;
        }

        if (hasSessionId()) {
            _size += _SESSION_ID_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(sessionId);
        }

        if (hasClientIdentity()) {
            _size += _CLIENT_IDENTITY_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_clientIdentityBufferLen);
            // Example: clientIdentity "abc" adds 1 tag byte, 1 length byte and 3 data bytes, 5 in
            // all.
            _size += _clientIdentityBufferLen;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(ByteBuf _b) {
        int _wIdx = _b.writerIndex();
        _b.writeByte('{');
        // _first decides whether a comma precedes each field; fields at their default or absent
        // are skipped, so an empty record yields {}.
        boolean _first = true;

        if (versionId != 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "versionId");
            _b.writeByte('"');
            // Long values are written as quoted decimal strings, e.g. 42 becomes "42".
            LightProtoCodec.writeJsonAscii(_b, Long.toString(versionId));
            _b.writeByte('"');
        }

        if (modificationsCount != 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "modificationsCount");
            _b.writeByte('"');
            LightProtoCodec.writeJsonAscii(_b, Long.toString(modificationsCount));
            _b.writeByte('"');
        }

        if (createdTimestamp != 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "createdTimestamp");
            _b.writeByte('"');
            LightProtoCodec.writeJsonAscii(_b, Long.toString(createdTimestamp));
            _b.writeByte('"');
        }

        if (modifiedTimestamp != 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "modifiedTimestamp");
            _b.writeByte('"');
            LightProtoCodec.writeJsonAscii(_b, Long.toString(modifiedTimestamp));
            _b.writeByte('"');
        }

        if (hasSessionId()) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "sessionId");
            _b.writeByte('"');
            LightProtoCodec.writeJsonAscii(_b, Long.toString(sessionId));
            _b.writeByte('"');
        }

        if (hasClientIdentity()) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "clientIdentity");
            // getClientIdentity decodes from the parsed buffer first if the string has not been
            // read yet.
            LightProtoCodec.writeJsonString(_b, getClientIdentity());
        }

        _b.writeByte('}');
        // Returns how many bytes were appended, counted from the writer index on entry.
        return _b.writerIndex() - _wIdx;
    }

    public String toJson() {
        return LightProtoCodec.toJson(this);
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Initialize object
        clear();

        // Set the maximum end index
        int _endIdx = _buffer.readerIndex() + _size;
        // Fields may arrive in any order and may repeat; a later occurrence overwrites an earlier
        // one.
        while (_buffer.readerIndex() < _endIdx) {
            // The whole tag is matched, so a known field number arriving with another wire type
            // falls to the default branch and is passed to skipUnknownField.
            int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _VERSION_ID_TAG:
                    versionId = LightProtoCodec.readVarInt64(_buffer);
                    break;
                case _MODIFICATIONS_COUNT_TAG:
                    modificationsCount = LightProtoCodec.readVarInt64(_buffer);
                    break;
                case _CREATED_TIMESTAMP_TAG:
                    createdTimestamp = LightProtoCodec.readFixedInt64(_buffer);
                    break;
                case _MODIFIED_TIMESTAMP_TAG:
                    modifiedTimestamp = LightProtoCodec.readFixedInt64(_buffer);
                    break;
                case _SESSION_ID_TAG:
                    _bitField0 |= _SESSION_ID_MASK;
                    sessionId = LightProtoCodec.readVarInt64(_buffer);
                    break;
                case _CLIENT_IDENTITY_TAG:
                    _bitField0 |= _CLIENT_IDENTITY_MASK;
                    _clientIdentityBufferLen = LightProtoCodec.readVarInt(_buffer); // String length uses VarIntSize
                    // Only the offset and length are kept; the bytes are skipped here and decoded
                    // later on demand.
                    _clientIdentityBufferIdx = _buffer.readerIndex();
                    _buffer.skipBytes(_clientIdentityBufferLen);
                    break;

                default:
                    // Parse unknown field
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                    break;
            }
        }

        // The buffer is kept after the loop so getClientIdentity, writeTo and materialize can
        // reach the string bytes; its contents at that offset must not change before materialize.
        _parsedBuffer = _buffer;
    }

    /**
     * Resets every field and presence bit and drops the parsed buffer, leaving the object as if
     * newly built.
     */
    public Version clear() {
        versionId = 0;
        modificationsCount = 0;
        createdTimestamp = 0;
        modifiedTimestamp = 0;
        sessionId = 0L;
        clientIdentity = null;
        _clientIdentityBufferIdx = -1;
        _clientIdentityBufferLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;

        _bitField0 = 0;
        return this;
    }

    /**
     * The four plain long fields are copied through their setters even when zero; the optional
     * ones are copied only when present in _other, so an optional field already set here stays set
     * if _other lacks it.
     */
    public Version copyFrom(Version _other) {
        _cachedSize = -1;
        setVersionId(_other.versionId);
        setModificationsCount(_other.modificationsCount);
        setCreatedTimestamp(_other.createdTimestamp);
        setModifiedTimestamp(_other.modifiedTimestamp);
        if (_other.hasSessionId()) {
            setSessionId(_other.sessionId);
        }
        if (_other.hasClientIdentity()) {
            // getClientIdentity decodes any lazy string from _other's buffer, so this object does
            // not share that buffer.
            setClientIdentity(_other.getClientIdentity());
        }
        return this;
    }

    @Override
    public void parseFromJson(byte[] bytes) {
        // wrappedBuffer wraps the array without copying it.
        parseFromJson(Unpooled.wrappedBuffer(bytes));
    }

    @Override
    public void parseFromJson(ByteBuf _b) {
        // Clearing first leaves any field not named in the JSON at its default.
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(_b));
    }

    public void parseFromJson(String _json) {
        parseFromJson(_json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads one object of comma-separated name/value pairs; the early check for '}' handles {}
     * before a field name is expected, and unknown names have their values skipped.
     */
    void _parseJsonObject(LightProtoCodec.JsonReader _r) {
        _r.expect((byte) '{');
        if (_r.tryConsume((byte) '}')) {
            return;
        }
        do {
            String _fieldName = _r.readString();
            _r.expect((byte) ':');
            switch (_fieldName) {
                case "versionId":
                    setVersionId(_r.readLong());
                    break;
                case "modificationsCount":
                    setModificationsCount(_r.readLong());
                    break;
                case "createdTimestamp":
                    setCreatedTimestamp(_r.readLong());
                    break;
                case "modifiedTimestamp":
                    setModifiedTimestamp(_r.readLong());
                    break;
                case "sessionId":
                    // Going through the setter marks sessionId present even when the value is 0.
                    setSessionId(_r.readLong());
                    break;
                case "clientIdentity":
                    setClientIdentity(_r.readString());
                    break;
                default:
                    _r.skipValue();
            }
        } while (_r.tryConsume((byte) ','));
        _r.expect((byte) '}');
    }

    @Override
    public void materialize() {
        // The offset is non-negative only after a parse and before any set or clear of the string,
        // so this decodes a still-lazy string into a String once.
        if (_clientIdentityBufferIdx >= 0) {
            clientIdentity =
                    LightProtoCodec.readString(_parsedBuffer, _clientIdentityBufferIdx, _clientIdentityBufferLen);
            _clientIdentityBufferIdx = -1;
        }
        // After this the object no longer reads from the parsed buffer, and writeTo encodes the
        // String instead of copying raw bytes.
        _parsedBuffer = null;
    }

    public byte[] toByteArray() {
        // The array is sized exactly to the serialized length.
        var array = new byte[getSerializedSize()];
        // wrappedBuffer starts with its writer index at the array's end, so it is reset to 0 for
        // writeTo to fill from the start.
        var buf = Unpooled.wrappedBuffer(array).writerIndex(0);
        writeTo(buf);
        return array;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        var buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is parsed, and the array stays referenced as _parsedBuffer to back the
        // lazy string.
        parseFrom(buf, buf.readableBytes());
    }
}
