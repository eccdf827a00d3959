/*
 * Holds a list request made of a numeric shard and three string fields, and converts it to and
 * from the LightProtoCodec binary format and JSON. Parsing does not decode strings: it records
 * each string's offset and length in the source buffer. Getters decode a string on first use, and
 * writeTo copies the recorded bytes back unchanged. Setters store a Java string with its UTF-8
 * length computed up front and reset the cached size. getSerializedSize rebuilds that size, and
 * writeTo uses it both to reserve space and to set the final writer index. materialize() decodes
 * every pending string, after which the source buffer is no longer needed.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

public final class ListRequest implements LightProtoCodec.LightProtoMessage {
    private long shard;
    private static final int _SHARD_FIELD_NUMBER = 1;
    /**
     * Tag 8 is field 1 shifted left three bits with wire type 0. It fits in one varint byte, which
     * is why writeTo can emit it with writeRawByte.
     */
    private static final int _SHARD_TAG = (_SHARD_FIELD_NUMBER << 3) | 0 /* WIRETYPE_VARINT */;
    private static final int _SHARD_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SHARD_TAG);
    /**
     * Bit for shard in _bitField0. secondaryIndexName uses bit 8, while startInclusive and
     * endExclusive have no bit and rely on their buffer length instead.
     */
    private static final int _SHARD_MASK = 1;
    /**
     * optional
     * @return whether the shard field is set
     */
    public boolean hasShard() {
        return (_bitField0 & _SHARD_MASK) != 0;
    }

    public long getShard() {
        return shard;
    }

    /**
     * optional
     */
    public ListRequest setShard(final long shard) {
        this.shard = shard;
        _bitField0 |= _SHARD_MASK;
        _cachedSize = -1;
        return this;
    }

    public ListRequest clearShard() {
        _bitField0 &= ~_SHARD_MASK;
        shard = 0L;
        _cachedSize = -1;
        return this;
    }

    private String startInclusive;
    /**
     * Offset of the undecoded string inside _parsedBuffer, or -1 when the value is held as a Java
     * string or is absent.
     */
    private int _startInclusiveBufferIdx = -1;
    /**
     * UTF-8 byte length of the value, or -1 when absent. The getter treats a negative length as
     * unset, while writeTo and getSerializedSize also skip a length of 0, so an empty string is
     * never serialized.
     */
    private int _startInclusiveBufferLen = -1;
    private static final int _START_INCLUSIVE_FIELD_NUMBER = 2;
    /**
     * Tag 18 = (2 << 3) | 2, a length-delimited field that also fits in one byte.
     */
    private static final int _START_INCLUSIVE_TAG = (_START_INCLUSIVE_FIELD_NUMBER << 3) | 2 /* WIRETYPE_LENGTH_DELIMITED */;
    private static final int _START_INCLUSIVE_TAG_SIZE = LightProtoCodec.computeVarIntSize(_START_INCLUSIVE_TAG);
    public String getStartInclusive() {
        // Returns "" when unset. Otherwise it decodes once from _parsedBuffer and caches the
        // result, so that buffer must still hold the same bytes here unless materialize() already
        // ran.
        if (_startInclusiveBufferLen < 0) {
            return "";
        }
        if (startInclusive == null) {
            startInclusive =
              LightProtoCodec.readString(_parsedBuffer, _startInclusiveBufferIdx, _startInclusiveBufferLen);
        }
        return startInclusive;
    }

    public ListRequest setStartInclusive(final String startInclusive) {
        this.startInclusive = startInclusive;
        _startInclusiveBufferIdx = -1;
        // The byte length is computed now so that getSerializedSize and writeTo need not encode
        // again. The -1 index makes writeTo encode this Java string instead of copying parsed
        // bytes.
        _startInclusiveBufferLen = LightProtoCodec.computeStringUTF8Size(startInclusive);
        _cachedSize = -1;
        return this;
    }

    public ListRequest clearStartInclusive() {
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
     * Tag 26 = (3 << 3) | 2.
     */
    private static final int _END_EXCLUSIVE_TAG = (_END_EXCLUSIVE_FIELD_NUMBER << 3) | 2 /* WIRETYPE_LENGTH_DELIMITED */;
    private static final int _END_EXCLUSIVE_TAG_SIZE = LightProtoCodec.computeVarIntSize(_END_EXCLUSIVE_TAG);
    public String getEndExclusive() {
        // Decodes lazily in the same way as getStartInclusive, with a negative length meaning
        // unset.
        if (_endExclusiveBufferLen < 0) {
            return "";
        }
        if (endExclusive == null) {
            endExclusive =
              LightProtoCodec.readString(_parsedBuffer, _endExclusiveBufferIdx, _endExclusiveBufferLen);
        }
        return endExclusive;
    }

    public ListRequest setEndExclusive(final String endExclusive) {
        this.endExclusive = endExclusive;
        _endExclusiveBufferIdx = -1;
        _endExclusiveBufferLen = LightProtoCodec.computeStringUTF8Size(endExclusive);
        _cachedSize = -1;
        return this;
    }

    public ListRequest clearEndExclusive() {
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
     * Tag 34 = (4 << 3) | 2.
     */
    private static final int _SECONDARY_INDEX_NAME_TAG = (_SECONDARY_INDEX_NAME_FIELD_NUMBER << 3) | 2 /* WIRETYPE_LENGTH_DELIMITED */;
    private static final int _SECONDARY_INDEX_NAME_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SECONDARY_INDEX_NAME_TAG);
    private static final int _SECONDARY_INDEX_NAME_MASK = 8;
    /**
     * optional
     * @return whether the secondaryIndexName field is set
     */
    public boolean hasSecondaryIndexName() {
        return (_bitField0 & _SECONDARY_INDEX_NAME_MASK) != 0;
    }

    /**
     * optional
     */
    public String getSecondaryIndexName() {
        // Presence here comes from the bit in _bitField0, so a set empty string still counts as
        // present and is serialized as a zero-length field taking 2 bytes.
        if (!hasSecondaryIndexName()) {
            return "";
        }
        if (secondaryIndexName == null) {
            secondaryIndexName =
              LightProtoCodec.readString(_parsedBuffer, _secondaryIndexNameBufferIdx, _secondaryIndexNameBufferLen);
        }
        return secondaryIndexName;
    }

    /**
     * optional
     */
    public ListRequest setSecondaryIndexName(final String secondaryIndexName) {
        this.secondaryIndexName = secondaryIndexName;
        _bitField0 |= _SECONDARY_INDEX_NAME_MASK;
        _secondaryIndexNameBufferIdx = -1;
        _secondaryIndexNameBufferLen = LightProtoCodec.computeStringUTF8Size(secondaryIndexName);
        _cachedSize = -1;
        return this;
    }

    public ListRequest clearSecondaryIndexName() {
        // Clearing the bit, string, index and length together keeps hasSecondaryIndexName, the
        // getter and writeTo consistent.
        _bitField0 &= ~_SECONDARY_INDEX_NAME_MASK;
        secondaryIndexName = null;
        _secondaryIndexNameBufferIdx = -1;
        _secondaryIndexNameBufferLen = -1;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf buf) {
        final int _writeIdx = buf.writerIndex();
        final int _serializedSize = getSerializedSize();
        buf.ensureWritable(_serializedSize);
        final Object _base;
        final long _baseOffset;
        // Direct buffers are addressed by absolute memory address with a null base. Heap buffers
        // use their backing array plus the array base offset and arrayOffset. Either way, the raw
        // write helpers take the same (base, address) pair.
        if (buf.hasMemoryAddress()) {
            _base = null;
            _baseOffset = buf.memoryAddress();
        } else {
            _base = buf.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + buf.arrayOffset();
        }
        // _addr is the base offset plus the buffer index. Subtracting _baseOffset turns it back
        // into a writer index whenever the code switches to ByteBuf methods.
        long _addr = _baseOffset + _writeIdx;
        if (hasShard()) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SHARD_TAG);
            // Example: a shard of 300 is written as the tag byte 8 followed by the two varint
            // bytes of 300.
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, shard);
        }

        if (_startInclusiveBufferLen > 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _START_INCLUSIVE_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _startInclusiveBufferLen);
            // An index of -1 means the value came from a setter or materialize(), so the Java
            // string is encoded. Otherwise the bytes are copied straight from the parsed buffer
            // without decoding.
            if (_startInclusiveBufferIdx == -1) {
                long result = LightProtoCodec.writeRawString(_base, _addr, startInclusive, _startInclusiveBufferLen);
                // On a negative result the writer index is synced to the current address,
                // writeString writes through the buffer, and _addr is rebuilt from the new writer
                // index.
                if (result >= 0L) {
                    _addr = result;
                } else {
                    buf.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(buf, startInclusive, _startInclusiveBufferLen);
                    _addr = _baseOffset + buf.writerIndex();
                }
            } else {
                // getBytes into buf moves buf's writer index forward by the length, which is why
                // _addr is recomputed from it afterwards.
                buf.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_startInclusiveBufferIdx, buf, _startInclusiveBufferLen);
                _addr = _baseOffset + buf.writerIndex();
            }
        }

        if (_endExclusiveBufferLen > 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _END_EXCLUSIVE_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _endExclusiveBufferLen);
            if (_endExclusiveBufferIdx == -1) {
                long result = LightProtoCodec.writeRawString(_base, _addr, endExclusive, _endExclusiveBufferLen);
                if (result >= 0L) {
                    _addr = result;
                } else {
                    buf.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(buf, endExclusive, _endExclusiveBufferLen);
                    _addr = _baseOffset + buf.writerIndex();
                }
            } else {
                buf.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_endExclusiveBufferIdx, buf, _endExclusiveBufferLen);
                _addr = _baseOffset + buf.writerIndex();
            }
        }

        if (hasSecondaryIndexName()) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SECONDARY_INDEX_NAME_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _secondaryIndexNameBufferLen);
            if (_secondaryIndexNameBufferIdx == -1) {
                long result = LightProtoCodec.writeRawString(_base, _addr, secondaryIndexName, _secondaryIndexNameBufferLen);
                if (result >= 0L) {
                    _addr = result;
                } else {
                    buf.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(buf, secondaryIndexName, _secondaryIndexNameBufferLen);
                    _addr = _baseOffset + buf.writerIndex();
                }
            } else {
                buf.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_secondaryIndexNameBufferIdx, buf, _secondaryIndexNameBufferLen);
                _addr = _baseOffset + buf.writerIndex();
            }
        }

        // The final writer index comes from the size computed before writing, not from _addr, so
        // getSerializedSize must count exactly the bytes emitted above.
        buf.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    private int _cachedSize;

    @Override
    public int getSerializedSize() {
        // A value of -1 marks the size as stale. Setters, clear and copyFrom reset it, so a cached
        // value is reused only while the fields are unchanged.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        if (hasShard()) {
            _size += _SHARD_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(shard);
        }
        // Example: startInclusive "abc" adds 1 tag byte, 1 length byte and 3 data bytes. Together
        // with a shard of 300 (1 + 2 bytes) the total is 8.
        if (_startInclusiveBufferLen > 0) {
            _size += _START_INCLUSIVE_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_startInclusiveBufferLen);
            _size += _startInclusiveBufferLen;
        }
        if (_endExclusiveBufferLen > 0) {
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

    @Override
    public int writeJsonTo(ByteBuf buf) {
        final int _wIdx = buf.writerIndex();
        buf.writeByte('{');
        boolean _first = true;
        if (hasShard()) {
            if (!_first) { buf.writeByte(','); }
            _first = false;
            LightProtoCodec.writeJsonFieldName(buf, "shard");
            // The shard is emitted as a quoted decimal string, for example "42" for 42. The _first
            // flag puts commas only between fields.
            buf.writeByte('"');
            LightProtoCodec.writeJsonAscii(buf, Long.toString(shard));
            buf.writeByte('"');
        }
        if (_startInclusiveBufferLen > 0) {
            if (!_first) { buf.writeByte(','); }
            _first = false;
            LightProtoCodec.writeJsonFieldName(buf, "startInclusive");
            // Uses the getter so that a parsed value not yet decoded is decoded before being
            // written as JSON.
            LightProtoCodec.writeJsonString(buf, getStartInclusive());
        }
        if (_endExclusiveBufferLen > 0) {
            if (!_first) { buf.writeByte(','); }
            _first = false;
            LightProtoCodec.writeJsonFieldName(buf, "endExclusive");
            LightProtoCodec.writeJsonString(buf, getEndExclusive());
        }
        if (hasSecondaryIndexName()) {
            if (!_first) { buf.writeByte(','); }
            _first = false;
            LightProtoCodec.writeJsonFieldName(buf, "secondaryIndexName");
            LightProtoCodec.writeJsonString(buf, getSecondaryIndexName());
        }
        buf.writeByte('}');
        return buf.writerIndex() - _wIdx;
    }

    /**
     * Serializes this message to a JSON-formatted string.
     */
    public String toJson() {
        return LightProtoCodec.toJson(this);
    }

    private static final int _REQUIRED_FIELDS_MASK0 = 0;
    private int _bitField0;
    private ByteBuf _parsedBuffer;

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // clear() resets every field first, so fields missing from this input read as unset
        // instead of keeping earlier values.
        clear();
        // Reading stops at readerIndex + _size, so only this message's range is consumed. A
        // repeated tag overwrites the earlier value, so the last one wins.
        final int _endIdx = _buffer.readerIndex() + _size;
        int _tag;
        while (_buffer.readerIndex() < _endIdx) {
            _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _SHARD_TAG: {
                    _bitField0 |= _SHARD_MASK;
                    shard = LightProtoCodec.readVarInt64(_buffer);
                    break;
                }
                case _START_INCLUSIVE_TAG: {
                    // Only the length and position are recorded, and skipBytes moves past the
                    // string. Decoding happens later, in the getter or in materialize, or not at
                    // all if the value is never read.
                    _startInclusiveBufferLen = LightProtoCodec.readVarInt(_buffer);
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
                    // Tags this class does not recognize are skipped by skipUnknownField, so they
                    // do not stop parsing.
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                }

            }
        }
        // The buffer is kept because the recorded string offsets point into it. It must stay
        // readable and unchanged until the strings are read or materialize() runs.
        _parsedBuffer = _buffer;
    }

    public ListRequest clear() {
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

    public ListRequest copyFrom(final ListRequest _other) {
        // shard and secondaryIndexName are copied only when set in _other, so otherwise this
        // object keeps its own values. startInclusive and endExclusive are always copied through
        // the getters, which decode from _other's parsed buffer. An unset value arrives as "" with
        // length 0 and is not serialized.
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
        // Because clear() runs first, keys absent from the JSON leave their fields unset.
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(buf));
    }

    public void parseFromJson(final String _json) {
        parseFromJson(_json.getBytes(StandardCharsets.UTF_8));
    }

    void _parseJsonObject(final LightProtoCodec.JsonReader reader) {
        reader.expect((byte) '{');
        // An empty object {} returns immediately. Otherwise name:value pairs are read until no
        // comma follows: values of unknown names are skipped, and a later duplicate overwrites an
        // earlier one.
        if (reader.tryConsume((byte) '}')) {
            return;
        }
        do {
            final String _fieldName = reader.readString();
            reader.expect((byte) ':');
            switch (_fieldName) {
            case "shard": {
                // Goes through setShard, so the has-bit is set and the cached size is reset.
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
                break;
            }
        }
        } while (reader.tryConsume((byte) ','));
        reader.expect((byte) '}');
    }

    @Override
    public void materialize() {
        // Each pending string is decoded and its index set to -1, after which writeTo encodes the
        // Java string instead of copying. Dropping _parsedBuffer afterwards removes the dependency
        // on the source buffer.
        if (_startInclusiveBufferIdx >= 0) {
            startInclusive =
                  LightProtoCodec.readString(_parsedBuffer, _startInclusiveBufferIdx, _startInclusiveBufferLen);
            _startInclusiveBufferIdx = -1;
        }
        if (_endExclusiveBufferIdx >= 0) {
            endExclusive =
                  LightProtoCodec.readString(_parsedBuffer, _endExclusiveBufferIdx, _endExclusiveBufferLen);
            _endExclusiveBufferIdx = -1;
        }
        if (_secondaryIndexNameBufferIdx >= 0) {
            secondaryIndexName =
                  LightProtoCodec.readString(_parsedBuffer, _secondaryIndexNameBufferIdx, _secondaryIndexNameBufferLen);
            _secondaryIndexNameBufferIdx = -1;
        }
        _parsedBuffer = null;
    }

    /**
     * Serializes this message to a byte array.
     */
    public byte[] toByteArray() {
        final byte[] bytes = new byte[getSerializedSize()];
        // Unpooled.wrappedBuffer sets the writer index to the array length, so it is reset to 0
        // before writeTo fills the array. The array is sized to exactly getSerializedSize bytes.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /**
     * Parse a message from a byte array.
     */
    @Override
    public void parseFrom(final byte[] bytes) {
        // All readable bytes of the array are parsed as one message.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
}
