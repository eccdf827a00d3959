/*
 * Holds a pair of 32-bit hash bounds, both named inclusive, and converts them between protobuf
 * binary, JSON and this object. Both bounds are fixed32 fields, so each bound present costs a tag
 * byte plus exactly four bytes, and sizing needs no varint computation for the values. Zero is
 * each bound's default and is omitted both on the wire and in JSON. Parsing starts from a cleared
 * state, so a zero bound comes back as absent and reads as 0. No field is read lazily, so the
 * parsed buffer is kept only as a reference and materialize just drops it.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

public final class Int32HashRange implements LightProtoCodec.LightProtoMessage {

    // optional fixed32 min_hash_inclusive = 1;
    private int minHashInclusive;

    private static final int _MIN_HASH_INCLUSIVE_FIELD_NUMBER = 1;
    /**
     * Tag 13 is field 1 with protobuf wire type 5 (fixed32).
     */
    private static final int _MIN_HASH_INCLUSIVE_TAG = 13;
    private static final int _MIN_HASH_INCLUSIVE_TAG_SIZE = LightProtoCodec.computeVarIntSize(_MIN_HASH_INCLUSIVE_TAG);
    /**
     * Tag size plus the fixed four value bytes; with a one-byte tag this is 5.
     */
    private static final int _MIN_HASH_INCLUSIVE_TAG_TOTAL_SIZE = _MIN_HASH_INCLUSIVE_TAG_SIZE + Integer.BYTES;

    public int getMinHashInclusive() {
        return minHashInclusive;
    }

    public Int32HashRange setMinHashInclusive(int value) {
        this.minHashInclusive = value;
        // Resetting the cache lets the next getSerializedSize account for a value changing to or
        // from zero.
        _cachedSize = -1;
        return this;
    }

    public Int32HashRange clearMinHashInclusive() {
        minHashInclusive = 0;
        _cachedSize = -1;
        return this;
    }

    // optional fixed32 max_hash_inclusive = 2;
    private int maxHashInclusive;

    private static final int _MAX_HASH_INCLUSIVE_FIELD_NUMBER = 2;
    /**
     * Tag 21 is field 2 with protobuf wire type 5.
     */
    private static final int _MAX_HASH_INCLUSIVE_TAG = 21;
    private static final int _MAX_HASH_INCLUSIVE_TAG_SIZE = LightProtoCodec.computeVarIntSize(_MAX_HASH_INCLUSIVE_TAG);
    private static final int _MAX_HASH_INCLUSIVE_TAG_TOTAL_SIZE = _MAX_HASH_INCLUSIVE_TAG_SIZE + Integer.BYTES;

    public int getMaxHashInclusive() {
        return maxHashInclusive;
    }

    public Int32HashRange setMaxHashInclusive(int value) {
        this.maxHashInclusive = value;
        _cachedSize = -1;
        return this;
    }

    public Int32HashRange clearMaxHashInclusive() {
        maxHashInclusive = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;

    private int _cachedSize;

    /**
     * Set by parseFrom and cleared by clear and materialize; no method of this class reads from
     * it.
     */
    private ByteBuf _parsedBuffer;

    @Override
    public int writeTo(final ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final int _serializedSize = getSerializedSize();
        // Storage is located only after ensureWritable, since that call may reallocate the buffer.
        _b.ensureWritable(_serializedSize);

        final Object _base;
        final long _baseOffset;
        // Direct buffers are addressed absolutely with a null base; heap buffers by array plus
        // base and buffer offsets.
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;

        // optional fixed32 min_hash_inclusive = 1;
        if (minHashInclusive != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _MIN_HASH_INCLUSIVE_TAG);
            // Always four bytes, little-endian, whatever the value: 1 becomes 01 00 00 00.
            _addr = LightProtoCodec.writeRawLittleEndian32(_base, _addr, minHashInclusive);
        }

        // optional fixed32 max_hash_inclusive = 2;
        if (maxHashInclusive != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _MAX_HASH_INCLUSIVE_TAG);
            _addr = LightProtoCodec.writeRawLittleEndian32(_base, _addr, maxHashInclusive);
        }

        // Raw writes leave the writer index alone, so it is committed here to the start plus the
        // computed size.
        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // optional fixed32 min_hash_inclusive = 1;
        if (minHashInclusive != 0) {
            // Example: min 5 and max 100 give 5 + 5 = 10 bytes; with min 0 only max is counted,
            // giving 5.
            _size += _MIN_HASH_INCLUSIVE_TAG_TOTAL_SIZE;
        }

        // optional fixed32 max_hash_inclusive = 2;
        if (maxHashInclusive != 0) {
            _size += _MAX_HASH_INCLUSIVE_TAG_TOTAL_SIZE;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(final ByteBuf _b) {
        final int _wIdx = _b.writerIndex();
        _b.writeByte('{');
        boolean _first = true;

        // optional fixed32 min_hash_inclusive = 1;
        if (minHashInclusive != 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "minHashInclusive");
            // Numbers are written unquoted, and Integer.toString prints the signed Java value, so
            // the bit pattern 0xFFFFFFFF appears as -1.
            LightProtoCodec.writeJsonAscii(_b, Integer.toString(minHashInclusive));
        }

        // optional fixed32 max_hash_inclusive = 2;
        if (maxHashInclusive != 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "maxHashInclusive");
            LightProtoCodec.writeJsonAscii(_b, Integer.toString(maxHashInclusive));
        }

        _b.writeByte('}');
        // Returns the bytes appended; two zero bounds give {}.
        return _b.writerIndex() - _wIdx;
    }

    public String toJson() {
        return LightProtoCodec.toJson(this);
    }

    @Override
    public void parseFrom(final ByteBuf _buffer, final int _size) {
        // Both bounds are zeroed first, so a bound missing from the input reads as 0.
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _MIN_HASH_INCLUSIVE_TAG: {
                    // Reads four little-endian bytes into a signed int; a repeated tag overwrites,
                    // so the last one wins.
                    minHashInclusive = LightProtoCodec.readFixedInt32(_buffer);
                    break;
                }
                case _MAX_HASH_INCLUSIVE_TAG: {
                    maxHashInclusive = LightProtoCodec.readFixedInt32(_buffer);
                    break;
                }
                default:
                    // Unknown tags are skipped, so input carrying other fields still parses.
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        this._parsedBuffer = _buffer;
    }

    public Int32HashRange clear() {
        minHashInclusive = 0;
        maxHashInclusive = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public Int32HashRange copyFrom(final Int32HashRange other) {
        // Copies the primitive values directly; this object does not take other's parsed buffer.
        _cachedSize = -1;
        setMinHashInclusive(other.minHashInclusive);
        setMaxHashInclusive(other.maxHashInclusive);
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
        // An empty object {} leaves both bounds at 0.
        if (_r.tryConsume((byte) '}')) {
            return;
        }
        do {
            final String _fieldName = _r.readString();
            _r.expect((byte) ':');
            switch (_fieldName) {
                case "minHashInclusive": {
                    setMinHashInclusive(_r.readInt());
                    break;
                }
                case "maxHashInclusive": {
                    setMaxHashInclusive(_r.readInt());
                    break;
                }
                default:
                    // Values under unknown names are skipped; a repeated known name applies in
                    // order, so the last one wins.
                    _r.skipValue();
                    break;
            }
        } while (_r.tryConsume((byte) ','));
        _r.expect((byte) '}');
    }

    @Override
    public void materialize() {
        // With no lazily decoded fields, materializing only releases the buffer reference.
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
        // Parses every readable byte of the array as one message.
        final ByteBuf _b = Unpooled.wrappedBuffer(_a);
        parseFrom(_b, _b.readableBytes());
    }
}
