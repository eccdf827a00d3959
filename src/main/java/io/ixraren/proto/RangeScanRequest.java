/*
 * Holds a request with an int64 shard, two range-bound strings and an optional secondary index
 * name, and converts it to and from protobuf wire format and JSON. Strings parsed from wire bytes
 * are kept as offsets into the parsed ByteBuf and decoded only when read or materialized, so that
 * buffer must stay readable until materialize() runs or the getters have decoded every string.
 * Setters, clear and parse methods set _cachedSize to -1, and getSerializedSize recomputes and
 * caches it. writeTo relies on that cached size to reserve space and to set the final writer
 * index.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

/**
 * Presence is tracked two ways. The shard and secondaryIndexName set bits in _bitField0.
 * startInclusive and endExclusive use a buffer length of -1 for unset and are encoded only when
 * that length is above zero, so an empty bound is never written.
 */
public final class RangeScanRequest implements LightProtoCodec.LightProtoMessage {
    private long shard;
    private static final int _SHARD_FIELD_NUMBER = 1;
    /**
     * Tag 8 is field number 1 shifted left by three with wire type 0 (varint), so the value
     * follows the tag directly with no length prefix.
     */
    private static final int _SHARD_TAG = 8;
    private static final int _SHARD_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SHARD_TAG);
    /**
     * Bit 0x1 of _bitField0 records whether shard was set or parsed.
     */
    private static final int _SHARD_MASK = 0x1;

    public boolean hasShard() {
        return (_bitField0 & _SHARD_MASK) != 0;
    }

    /**
     * Returns 0 when unset, because clear and clearShard both zero the value.
     */
    public long getShard() {
        return shard;
    }

    /**
     * Setting marks the field present even for 0, so a zero shard is still encoded on the wire and
     * in JSON.
     */
    public RangeScanRequest setShard(long shard) {
        this.shard = shard;
        _bitField0 |= _SHARD_MASK;
        _cachedSize = -1;
        return this;
    }

    public RangeScanRequest clearShard() {
        _bitField0 &= ~_SHARD_MASK;
        shard = 0L;
        _cachedSize = -1;
        return this;
    }

    /**
     * Either startInclusive holds a decoded string with the index at -1, or the index points at
     * the bytes inside _parsedBuffer and the string stays null until read. The length is the
     * encoded byte count in both cases, or -1 when unset.
     */
    private String startInclusive;
    private int _startInclusiveBufferIdx = -1;
    private int _startInclusiveBufferLen = -1;
    private static final int _START_INCLUSIVE_FIELD_NUMBER = 2;
    /**
     * Tag 18 is field 2 with wire type 2 (length-delimited).
     */
    private static final int _START_INCLUSIVE_TAG = 18;
    private static final int _START_INCLUSIVE_TAG_SIZE = LightProtoCodec.computeVarIntSize(_START_INCLUSIVE_TAG);

    public String getStartInclusive() {
        // A length of -1 means unset, which reads as the empty string.
        if (_startInclusiveBufferLen < 0) {
            return "";
        }
        // After parsing, the first call decodes the bytes and caches the string. The index is left
        // in place, so writeTo keeps copying the raw parsed bytes instead of re-encoding.
        if (startInclusive == null) {
            startInclusive = LightProtoCodec.readString(_parsedBuffer, _startInclusiveBufferIdx, _startInclusiveBufferLen);
        }
        return startInclusive;
    }

    public RangeScanRequest setStartInclusive(String startInclusive) {
        this.startInclusive = startInclusive;
        // Resetting the index makes writeTo encode this string rather than copy bytes from an
        // earlier parse.
        _startInclusiveBufferIdx = -1;
        // This length becomes the wire length prefix. An empty string gives 0, which the getter
        // reads back as "" but writeTo and writeJsonTo skip.
        _startInclusiveBufferLen = LightProtoCodec.computeStringUTF8Size(startInclusive);
        _cachedSize = -1;
        return this;
    }

    public RangeScanRequest clearStartInclusive() {
        startInclusive = null;
        _startInclusiveBufferIdx = -1;
        _startInclusiveBufferLen = -1;
        _cachedSize = -1;
        return this;
    }

    private String endExclusive;
    private int _endExclusiveBufferIdx = -1;
    private int _endExclusiveBufferLen = -1;
    private static final int _END_EXCLUSIVE_FIELD_NUMBER = 3;
    /**
     * Tag 26 is field 3, length-delimited.
     */
    private static final int _END_EXCLUSIVE_TAG = 26;
    private static final int _END_EXCLUSIVE_TAG_SIZE = LightProtoCodec.computeVarIntSize(_END_EXCLUSIVE_TAG);

    public String getEndExclusive() {
        // Same lazy decode as getStartInclusive: unset reads as "", parsed bytes are decoded once
        // and cached.
        if (_endExclusiveBufferLen < 0) {
            return "";
        }
        if (endExclusive == null) {
            endExclusive = LightProtoCodec.readString(_parsedBuffer, _endExclusiveBufferIdx, _endExclusiveBufferLen);
        }
        return endExclusive;
    }

    public RangeScanRequest setEndExclusive(String endExclusive) {
        this.endExclusive = endExclusive;
        _endExclusiveBufferIdx = -1;
        // As in setStartInclusive, a length of 0 keeps the field off the wire.
        _endExclusiveBufferLen = LightProtoCodec.computeStringUTF8Size(endExclusive);
        _cachedSize = -1;
        return this;
    }

    public RangeScanRequest clearEndExclusive() {
        endExclusive = null;
        _endExclusiveBufferIdx = -1;
        _endExclusiveBufferLen = -1;
        _cachedSize = -1;
        return this;
    }

    private String secondaryIndexName;
    private int _secondaryIndexNameBufferIdx = -1;
    private int _secondaryIndexNameBufferLen = -1;
    private static final int _SECONDARY_INDEX_NAME_FIELD_NUMBER = 4;
    /**
     * Tag 34 is field 4, length-delimited. Its presence bit is 0x8.
     */
    private static final int _SECONDARY_INDEX_NAME_TAG = 34;
    private static final int _SECONDARY_INDEX_NAME_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SECONDARY_INDEX_NAME_TAG);
    private static final int _SECONDARY_INDEX_NAME_MASK = 0x8;

    public boolean hasSecondaryIndexName() {
        return (_bitField0 & _SECONDARY_INDEX_NAME_MASK) != 0;
    }

    public String getSecondaryIndexName() {
        // Presence comes from the bit rather than the length, so a name set to "" is still written
        // as tag 34 with length 0.
        if (!hasSecondaryIndexName()) {
            return "";
        }
        if (secondaryIndexName == null) {
            secondaryIndexName = LightProtoCodec.readString(_parsedBuffer, _secondaryIndexNameBufferIdx, _secondaryIndexNameBufferLen);
        }
        return secondaryIndexName;
    }

    public RangeScanRequest setSecondaryIndexName(String secondaryIndexName) {
        this.secondaryIndexName = secondaryIndexName;
        // The bit is set before the length, so an empty name still counts as present.
        _bitField0 |= _SECONDARY_INDEX_NAME_MASK;
        _secondaryIndexNameBufferIdx = -1;
        _secondaryIndexNameBufferLen = LightProtoCodec.computeStringUTF8Size(secondaryIndexName);
        _cachedSize = -1;
        return this;
    }

    public RangeScanRequest clearSecondaryIndexName() {
        _bitField0 &= ~_SECONDARY_INDEX_NAME_MASK;
        secondaryIndexName = null;
        _secondaryIndexNameBufferIdx = -1;
        _secondaryIndexNameBufferLen = -1;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;
    /**
     * Holds -1 when stale. The Java default of 0 matches a new message with no fields, and every
     * setter invalidates it.
     */
    private int _cachedSize;
    /**
     * Buffer from the last parseFrom, which all non-negative buffer indexes refer to. Only clear
     * and materialize drop it.
     */
    private ByteBuf _parsedBuffer;

    /**
     * Writes the present fields in field-number order at the current writer index and returns the
     * byte count. For example, shard 5 plus startInclusive "abc" produce tag 8, 0x05, tag 18, 0x03
     * and three payload bytes, 7 bytes in all.
     */
    @Override
    public int writeTo(ByteBuf buf) {
        int _writeIdx = buf.writerIndex();
        final int _serializedSize = getSerializedSize();
        // Space is reserved before the array or memory address is read, because ensureWritable may
        // replace the backing storage.
        buf.ensureWritable(_serializedSize);
        // Access the underlying buffer directly to have direct memory access for the writes.
        Object _base;
        long _baseOffset;
        if (buf.hasMemoryAddress()) {
            _base = null;
            _baseOffset = buf.memoryAddress();
        } else {
            _base = buf.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + buf.arrayOffset();
        }
        // The raw writes below do not move writerIndex, so _addr alone tracks the position until
        // the final writerIndex update.
        long _addr = _baseOffset + _writeIdx;

        if (hasShard()) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SHARD_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, shard);
        }

        if (_startInclusiveBufferLen > 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _START_INCLUSIVE_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _startInclusiveBufferLen);
            if (_startInclusiveBufferIdx == -1) {
                // The buffer was never initialized
                long _res = LightProtoCodec.writeRawString(_base, _addr, startInclusive, _startInclusiveBufferLen);
                // A negative result selects the ByteBuf fallback. That path and the raw-copy path
                // both first move writerIndex to _addr, because ByteBuf writes happen at
                // writerIndex, then rebuild _addr from it; skipping either step would overwrite or
                // misplace bytes.
                if (_res >= 0) {
                    // Direct string copy to the destination buffer was successful
                    _addr = _res;
                } else {
                    // Fallback path
                    buf.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(buf, startInclusive, _startInclusiveBufferLen);
                    _addr = _baseOffset + buf.writerIndex();
                }
            } else {
                // new string was not initialized, but we have a raw buffer reference
                buf.writerIndex((int) (_addr - _baseOffset));
                // Parsed bytes are copied verbatim without decoding, and this getBytes form
                // advances the destination's writer index.
                _parsedBuffer.getBytes(_startInclusiveBufferIdx, buf, _startInclusiveBufferLen);
                _addr = _baseOffset + buf.writerIndex();
            }
        }

        // endExclusive follows the same three paths as startInclusive.
        if (_endExclusiveBufferLen > 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _END_EXCLUSIVE_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _endExclusiveBufferLen);
            if (_endExclusiveBufferIdx == -1) {
                // The buffer was never initialized
                long _res = LightProtoCodec.writeRawString(_base, _addr, endExclusive, _endExclusiveBufferLen);
                if (_res >= 0) {
                    // Direct string copy to the destination buffer was successful
                    _addr = _res;
                } else {
                    // Fallback path
                    buf.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(buf, endExclusive, _endExclusiveBufferLen);
                    _addr = _baseOffset + buf.writerIndex();
                }
            } else {
                // new string was not initialized, but we have a raw buffer reference
                buf.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_endExclusiveBufferIdx, buf, _endExclusiveBufferLen);
                _addr = _baseOffset + buf.writerIndex();
            }
        }

        // Written whenever the presence bit is set, including with length 0.
        if (hasSecondaryIndexName()) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SECONDARY_INDEX_NAME_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _secondaryIndexNameBufferLen);
            if (_secondaryIndexNameBufferIdx == -1) {
                // The buffer was never initialized
                long _res = LightProtoCodec.writeRawString(_base, _addr, secondaryIndexName, _secondaryIndexNameBufferLen);
                if (_res >= 0) {
                    // Direct string copy to the destination buffer was successful
                    _addr = _res;
                } else {
                    // Fallback path
                    buf.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(buf, secondaryIndexName, _secondaryIndexNameBufferLen);
                    _addr = _baseOffset + buf.writerIndex();
                }
            } else {
                // new string was not initialized, but we have a raw buffer reference
                buf.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_secondaryIndexNameBufferIdx, buf, _secondaryIndexNameBufferLen);
                _addr = _baseOffset + buf.writerIndex();
            }
        }

        // Update the writerIndex in the output buffer
        buf.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        // Returns the cached value unless a mutator has reset it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // A varint field costs its one-byte tag plus the value's varint size. Shard 300, for
        // example, adds 1 + 2 = 3 bytes.
        if (hasShard()) {
            _size += _SHARD_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(shard);
        }

        // A length-delimited field costs tag, varint length and payload. "abc" adds 1 + 1 + 3 = 5.
        if (_startInclusiveBufferLen >  0) {
            _size += _START_INCLUSIVE_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_startInclusiveBufferLen);
            _size += _startInclusiveBufferLen;
        }

        if (_endExclusiveBufferLen >  0) {
            _size += _END_EXCLUSIVE_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_endExclusiveBufferLen);
            _size += _endExclusiveBufferLen;
        }

        if (hasSecondaryIndexName()) {
            _size += _SECONDARY_INDEX_NAME_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_secondaryIndexNameBufferLen);
            _size += _secondaryIndexNameBufferLen;
        }

        _cachedSize = _size;

        return _size;
    }

    /**
     * Emits a JSON object under the same presence rules as writeTo and returns the number of bytes
     * appended. The shard is written as a quoted decimal string, as the protobuf JSON mapping does
     * for 64-bit integers.
     */
    @Override
    public int writeJsonTo(ByteBuf buf) {
        int _wIdx = buf.writerIndex();
        buf.writeByte('{');
        // Only the first field written skips the leading comma.
        boolean _first = true;

        if (hasShard()) {
            if (!_first) { buf.writeByte(','); } _first = false;
            LightProtoCodec.writeJsonFieldName(buf, "shard");
            buf.writeByte('"');
            LightProtoCodec.writeJsonAscii(buf, Long.toString(shard));
            buf.writeByte('"');
        }

        // Write `startInclusive` field to JSON
        if (_startInclusiveBufferLen > 0) {
            if (!_first) { buf.writeByte(','); } _first = false;
            LightProtoCodec.writeJsonFieldName(buf, "startInclusive");
            // The getter may decode from _parsedBuffer here, so that buffer must still be
            // readable.
            LightProtoCodec.writeJsonString(buf, getStartInclusive());
        }

        // Write `endExclusive` field to JSON
        if (_endExclusiveBufferLen > 0) {
            if (!_first) { buf.writeByte(','); } _first = false;
            LightProtoCodec.writeJsonFieldName(buf, "endExclusive");
            LightProtoCodec.writeJsonString(buf, getEndExclusive());
        }

        if (hasSecondaryIndexName()) {
            if (!_first) { buf.writeByte(','); } _first = false;
            LightProtoCodec.writeJsonFieldName(buf, "secondaryIndexName");
            LightProtoCodec.writeJsonString(buf, getSecondaryIndexName());
        }
        
        buf.writeByte('}');
        return buf.writerIndex() - _wIdx;
    }

    public String toJson() {
        return LightProtoCodec.toJson(this);
    }

    /**
     * Reads exactly _size bytes from the reader index, clearing first so absent fields fall back
     * to defaults. String fields are not decoded: only their offset and length are recorded before
     * the bytes are skipped. A repeated tag overwrites the earlier value, and unknown tags go to
     * skipUnknownField.
     */
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _SHARD_TAG: {
                    _bitField0 |= _SHARD_MASK;
                    shard = LightProtoCodec.readVarInt64(_buffer);
                    break;
                }
                case _START_INCLUSIVE_TAG: {
                    _startInclusiveBufferLen = LightProtoCodec.readVarInt(_buffer);
                    // The recorded offset is the absolute reader index, which is valid only
                    // against this same buffer.
                    _startInclusiveBufferIdx = _buffer.readerIndex();
                    _buffer.skipBytes(_startInclusiveBufferLen);
                    break;
                }
                case _END_EXCLUSIVE_TAG: {
                    _endExclusiveBufferLen = LightProtoCodec.readVarInt(_buffer);
                    _endExclusiveBufferIdx = _buffer.readerIndex();
                    _buffer.skipBytes(_endExclusiveBufferLen);
                    break;
                }
                case _SECONDARY_INDEX_NAME_TAG: {
                    _bitField0 |= _SECONDARY_INDEX_NAME_MASK;
                    _secondaryIndexNameBufferLen = LightProtoCodec.readVarInt(_buffer);
                    _secondaryIndexNameBufferIdx = _buffer.readerIndex();
                    _buffer.skipBytes(_secondaryIndexNameBufferLen);
                    break;
                }
                default: {
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                }
            }
        }

        // Stored after the loop. The caller must not release or overwrite this buffer while any
        // string still points into it.
        _parsedBuffer = _buffer;
    }

    /**
     * Resets values, presence bits, offsets and the buffer reference. The size is marked stale, so
     * the next getSerializedSize recomputes 0.
     */
    public RangeScanRequest clear() {
        shard = 0L;
        
        startInclusive = null;
        _startInclusiveBufferIdx = -1;
        _startInclusiveBufferLen = -1;
        
        endExclusive = null;
        _endExclusiveBufferIdx = -1;
        _endExclusiveBufferLen = -1;
        
        secondaryIndexName = null;
        _secondaryIndexNameBufferIdx = -1;
        _secondaryIndexNameBufferLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;

        _bitField0 = 0;
        return this;
    }

    /**
     * Does not clear first. When _other lacks shard or the index name, this object keeps its own
     * value. Both bounds are set every time, and an unset bound in _other arrives as "" with
     * length 0, so it stays unwritten. Strings are copied decoded, so no reference to _other's
     * buffer is kept.
     */
    public RangeScanRequest copyFrom(RangeScanRequest _other) {
        _cachedSize = -1;
        if (_other.hasShard()) {
            setShard(_other.shard);
        }

        setStartInclusive(_other.getStartInclusive());

        setEndExclusive(_other.getEndExclusive());
        if (_other.hasSecondaryIndexName()) {
            setSecondaryIndexName(_other.getSecondaryIndexName());
        }
        return this;
    }

    @Override
    public void parseFromJson(byte[] json) {
        // wrappedBuffer shares the array rather than copying it.
        parseFromJson(Unpooled.wrappedBuffer(json));
    }

    @Override
    public void parseFromJson(ByteBuf buf) {
        // Clearing first makes fields missing from the JSON fall back to defaults.
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(buf));
    }

    public void parseFromJson(String _json) {
        parseFromJson(_json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Accepts {} or comma-separated name:value pairs. A value under an unknown name is skipped,
     * and a repeated name overwrites the earlier one. Values go through the setters, so
     * JSON-parsed strings never point into _parsedBuffer.
     */
    void _parseJsonObject(LightProtoCodec.JsonReader reader) {
        reader.expect((byte) '{');
        if (reader.tryConsume((byte) '}')) {
            return;
        }
        do {
            String _fieldName = reader.readString();
            reader.expect((byte) ':');
            switch (_fieldName) {
                case "shard": {
                    // The shard is read as a long, so it pairs with the quoted form written by
                    // writeJsonTo only if readLong accepts that form.
                    setShard(reader.readLong());
                    break;
                }
                case "startInclusive": {
                    setStartInclusive(reader.readString());
                    break;
                }
                case "endExclusive": {
                    setEndExclusive(reader.readString());
                    break;
                }
                case "secondaryIndexName": {
                    setSecondaryIndexName(reader.readString());
                    break;
                }
                default: {
                    reader.skipValue();
                }
            }
        } while (reader.tryConsume((byte) ','));
        reader.expect((byte) '}');
    }

    @Override
    public void materialize() {
        if (_startInclusiveBufferIdx >= 0) {
            startInclusive = LightProtoCodec.readString(_parsedBuffer, _startInclusiveBufferIdx, _startInclusiveBufferLen);
            _startInclusiveBufferIdx = -1;
        }
        if (_endExclusiveBufferIdx >= 0) {
            endExclusive = LightProtoCodec.readString(_parsedBuffer, _endExclusiveBufferIdx, _endExclusiveBufferLen);
            _endExclusiveBufferIdx = -1;
        }
        if (_secondaryIndexNameBufferIdx >= 0) {
            secondaryIndexName = LightProtoCodec.readString(_parsedBuffer, _secondaryIndexNameBufferIdx, _secondaryIndexNameBufferLen);
            _secondaryIndexNameBufferIdx = -1;
        }
        _parsedBuffer = null;
    }

    /**
     * The array is sized exactly. writerIndex is reset to 0 because a wrapped array starts out
     * fully written.
     */
    public byte[] toByteArray() {
        byte[] bytes = new byte[getSerializedSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The array is wrapped, not copied, and becomes _parsedBuffer, so it must not change until
        // the strings are read or materialized.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
}
