/*
 * Describes a range by a start_inclusive and an end_exclusive string and converts it between the
 * protobuf wire format and JSON. Each string has one of two forms: a Java String with its UTF-8
 * length, or, after parseFrom, only an index and length into the parsed buffer, decoded on first
 * get or by materialize. writeTo copies buffer-backed bytes straight across and encodes
 * String-backed values itself, inside the size that getSerializedSize cached. Setters and clear
 * reset that cache; a length of -1 marks a field as unset, and a length of 0 is never written.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

@SuppressWarnings("all")
public final class DeleteRangeRequest implements LightProtoCodec.LightProtoMessage {

    // optional string start_inclusive = 1;
    private String startInclusive;

    /**
     * While the index is -1 the value is the startInclusive String; an index of 0 or more points
     * at its UTF-8 bytes in _parsedBuffer. A length of -1 means unset.
     */
    private int _startInclusiveBufferIdx = -1;
    private int _startInclusiveBufferLen = -1;
    private static final int _START_INCLUSIVE_FIELD_NUMBER = 1;
    /**
     * 0xa is field 1 with wire type 2 (length-delimited), one byte as written by writeRawByte.
     */
    private static final int _START_INCLUSIVE_TAG = 0xa;
    private static final int _START_INCLUSIVE_TAG_SIZE = LightProtoCodec.computeVarIntSize(_START_INCLUSIVE_TAG);

    public String getStartInclusive() {
        // An unset field reads as the empty string.
        if (_startInclusiveBufferLen < 0) {
            return "";
        }
        // After parsing, the first call decodes the bytes and caches the String, but the buffer
        // index stays set, so writeTo keeps copying the raw bytes.
        if (startInclusive == null) {
            // String not materialized yet, created by reading utf8 bytes from parsed buffer
            startInclusive = LightProtoCodec.readString(_parsedBuffer, _startInclusiveBufferIdx, _startInclusiveBufferLen);
        }
        return startInclusive;
    }

    public DeleteRangeRequest setStartInclusive(String value) {
        this.startInclusive = value;
        _startInclusiveBufferIdx = -1;
        // The UTF-8 length is computed here, so getSerializedSize never has to encode the string;
        // for "café" it is 5.
        _startInclusiveBufferLen = LightProtoCodec.computeStringUTF8Size(value);
        _cachedSize = -1;
        return this;
    }

    public DeleteRangeRequest clearStartInclusive() {
        startInclusive = null;
        _startInclusiveBufferIdx = -1;
        _startInclusiveBufferLen = -1;
        _cachedSize = -1;
        return this;
    }

    // optional string end_exclusive = 2;
    private String endExclusive;

    private int _endExclusiveBufferIdx = -1;
    private int _endExclusiveBufferLen = -1;
    private static final int _END_EXCLUSIVE_FIELD_NUMBER = 2;
    /**
     * 0x12 is field 2 with wire type 2 (length-delimited).
     */
    private static final int _END_EXCLUSIVE_TAG = 0x12;
    private static final int _END_EXCLUSIVE_TAG_SIZE = LightProtoCodec.computeVarIntSize(_END_EXCLUSIVE_TAG);

    private int _bitField0;

    // Field presence tracking
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    // Cached serialized size
    private int _cachedSize;

    /**
     * Kept after parseFrom without a retain, so the caller must keep its bytes in place and
     * unchanged until materialize runs or the message is cleared or reparsed.
     */
    private ByteBuf _parsedBuffer;

    public String getEndExclusive() {
        if (_endExclusiveBufferLen < 0) {
            return "";
        }
        if (endExclusive == null) {
            // String not materialized yet, created by reading utf8 bytes from parsed buffer
            endExclusive = LightProtoCodec.readString(_parsedBuffer, _endExclusiveBufferIdx, _endExclusiveBufferLen);
        }
        return endExclusive;
    }

    public DeleteRangeRequest setEndExclusive(String value) {
        this.endExclusive = value;
        _endExclusiveBufferIdx = -1;
        _endExclusiveBufferLen = LightProtoCodec.computeStringUTF8Size(value);
        _cachedSize = -1;
        return this;
    }

    public DeleteRangeRequest clearEndExclusive() {
        endExclusive = null;
        _endExclusiveBufferIdx = -1;
        _endExclusiveBufferLen = -1;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf b) {
        final int _writeIdx = b.writerIndex();
        final int _serializedSize = getSerializedSize();
        b.ensureWritable(_serializedSize);
        final Object _base;
        final long _baseOffset;
        if (b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = b.memoryAddress();
        } else {
            _base = b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + b.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;
        // A length of 0 or -1 writes nothing, so empty and unset strings look the same on the
        // wire.
        if (_startInclusiveBufferLen > 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _START_INCLUSIVE_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _startInclusiveBufferLen);
            // With index -1 the bytes come from the startInclusive String, encoded straight to the
            // raw address right after the length prefix.
            if (_startInclusiveBufferIdx == -1) {
                // String not materialized, no parsed utf8 chars available
                final long _r = LightProtoCodec.writeRawString(_base, _addr, startInclusive, _startInclusiveBufferLen);
                // On a negative result the writer index is moved to the current raw position, the
                // buffer-based writeString encodes the value, and the address is rebuilt from the
                // new writer index.
                if (_r >=0) {
                    _addr = _r;
                } else {
                    // Something wrong with the estimate utf8 length calculation. Writing again
                    b.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(b, startInclusive, _startInclusiveBufferLen);
                    _addr = _baseOffset + b.writerIndex();
                }
            } else {
                // getBytes into a ByteBuf writes at that buffer's writer index and advances it, so
                // the index is first moved to the raw write position and the address is then
                // recomputed from it.
                b.writerIndex((int) (_addr - _baseOffset));
                // Use already available utf8 bytes from parsed buffer
                _parsedBuffer.getBytes(_startInclusiveBufferIdx, b, _startInclusiveBufferLen);
                _addr = _baseOffset + b.writerIndex();
            }
        }
        // The end field follows the same steps after the start field, so fields appear in
        // field-number order.
        if (_endExclusiveBufferLen > 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _END_EXCLUSIVE_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _endExclusiveBufferLen);
            if (_endExclusiveBufferIdx == -1) {
                // String not materialized, no parsed utf8 chars available
                final long _r = LightProtoCodec.writeRawString(_base, _addr, endExclusive, _endExclusiveBufferLen);
                if (_r >=0) {
                    _addr = _r;
                } else {
                    // Something wrong with the estimate utf8 length calculation. Writing again
                    b.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(b, endExclusive, _endExclusiveBufferLen);
                    _addr = _baseOffset + b.writerIndex();
                }
            } else {
                b.writerIndex((int) (_addr - _baseOffset));
                // Use already available utf8 bytes from parsed buffer
                _parsedBuffer.getBytes(_endExclusiveBufferIdx, b, _endExclusiveBufferLen);
                _addr = _baseOffset + b.writerIndex();
            }
        }
        // Whichever path each string took, the writer index ends at the start plus the cached
        // size.
        b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        if (_startInclusiveBufferLen > 0) {
            _size += _START_INCLUSIVE_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_startInclusiveBufferLen);
            // Example: start "abc" costs 1 tag byte, 1 length byte and 3 data bytes, 5 in all; a
            // 200-byte end value needs a 2-byte length, giving 203.
            _size += _startInclusiveBufferLen;
        }
        if (_endExclusiveBufferLen > 0) {
            _size += _END_EXCLUSIVE_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_endExclusiveBufferLen);
            _size += _endExclusiveBufferLen;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(ByteBuf b) {
        final int _wIdx = b.writerIndex();
        b.writeByte('{');
        boolean _first = true;
        if (_startInclusiveBufferLen > 0) {
            if (!_first) b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(b, "startInclusive");
            // The getter decodes a buffer-backed value here and caches it.
            LightProtoCodec.writeJsonString(b, getStartInclusive());
        }
        if (_endExclusiveBufferLen > 0) {
            if (!_first) b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(b, "endExclusive");
            LightProtoCodec.writeJsonString(b, getEndExclusive());
        }
        b.writeByte('}');
        return b.writerIndex() - _wIdx;
    }

    public String toJson() {
        return LightProtoCodec.toJson(this);
    }

    @Override
    public void parseFrom(ByteBuf buf, int size) {
        clear();
        // Reads until size bytes past the starting reader index are consumed.
        final int _endIdx = buf.readerIndex() + size;
        while (buf.readerIndex() < _endIdx) {
            final int _tag = LightProtoCodec.readVarInt(buf);
            switch (_tag) {
                case _START_INCLUSIVE_TAG: {
                    // The string bytes are neither copied nor decoded: only their length and start
                    // index are kept and the reader skips past them. A repeated field overwrites
                    // both, so the last occurrence wins.
                    _startInclusiveBufferLen = LightProtoCodec.readVarInt(buf);

                    _startInclusiveBufferIdx = buf.readerIndex();
                    buf.skipBytes(_startInclusiveBufferLen);
                    break;
                }
                case _END_EXCLUSIVE_TAG: {
                    _endExclusiveBufferLen = LightProtoCodec.readVarInt(buf);

                    _endExclusiveBufferIdx = buf.readerIndex();
                    buf.skipBytes(_endExclusiveBufferLen);
                    break;
                }
                default: {
                    LightProtoCodec.skipUnknownField(_tag, buf);
                }
            }
        }

        // Storing the buffer here makes the recorded indexes usable by the getters, writeTo and
        // materialize.
        _parsedBuffer = buf;
    }

    /**
     * Returns both fields to the unset state with -1 length and index, drops the buffer and
     * invalidates the size cache.
     */
    public DeleteRangeRequest clear() {
        startInclusive = null;
        _startInclusiveBufferIdx = -1;
        _startInclusiveBufferLen = -1;
        endExclusive = null;
        _endExclusiveBufferIdx = -1;
        _endExclusiveBufferLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public DeleteRangeRequest copyFrom(DeleteRangeRequest other) {
        _cachedSize = -1;
        // The getters decode buffer-backed values in other, so this message ends up with Strings
        // and no reference to other's buffer; an unset field in other is copied as the empty
        // string its getter returns.
        setStartInclusive(other.getStartInclusive());
        setEndExclusive(other.getEndExclusive());
        return this;
    }

    @Override
    public void parseFromJson(byte[] json) {
        parseFromJson(Unpooled.wrappedBuffer(json));
    }

    @Override
    public void parseFromJson(ByteBuf buf) {
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(buf));
    }

    public void parseFromJson(String json) {
        parseFromJson(json.getBytes(StandardCharsets.UTF_8));
    }

    void _parseJsonObject(LightProtoCodec.JsonReader r) {
        r.expect((byte) '{');
        // An empty object {} keeps both fields unset.
        if (r.tryConsume((byte) '}')) return;
        do {
            final String _fieldName = r.readString();
            r.expect((byte) ':');
            switch (_fieldName) {
                case "startInclusive":
                    // JSON values arrive as Strings, so fields set here stay String-backed with
                    // buffer index -1.
                    setStartInclusive(r.readString());
                    break;
                case "endExclusive":
                    setEndExclusive(r.readString());
                    break;
                default:
                    r.skipValue();
                    break;
            }
        } while (r.tryConsume((byte) ','));
        r.expect((byte) '}');
    }

    @Override
    public void materialize() {
        // Decodes each buffer-backed field and sets its index to -1, turning it into the String
        // form; once _parsedBuffer is dropped, the message no longer needs the caller's buffer.
        if (_startInclusiveBufferIdx >= 0) {
            startInclusive = LightProtoCodec.readString(_parsedBuffer, _startInclusiveBufferIdx, _startInclusiveBufferLen);
            _startInclusiveBufferIdx = -1;
        }
        if (_endExclusiveBufferIdx >= 0) {
            endExclusive = LightProtoCodec.readString(_parsedBuffer, _endExclusiveBufferIdx, _endExclusiveBufferLen);
            _endExclusiveBufferIdx = -1;
        }
        _parsedBuffer = null;
    }

    public byte[] toByteArray() {
        byte[] a = new byte[getSerializedSize()];
        // wrappedBuffer starts with the writer index at the array's end, so it is reset to 0
        // before writing.
        ByteBuf b = Unpooled.wrappedBuffer(a).writerIndex(0);
        writeTo(b);
        return a;
    }

    @Override
    public void parseFrom(byte[] a) {
        ByteBuf b = Unpooled.wrappedBuffer(a);
        // wrappedBuffer does not copy the array, so it becomes the parsed buffer that string
        // fields point into until materialize.
        parseFrom(b, b.readableBytes());
    }
}
