/*
 * Holds a two-field request message, a 64-bit shard and an optional start offset, and converts it
 * to and from the protobuf binary wire format and JSON. Setters and clear methods reset the cached
 * size, so getSerializedSize recomputes it. writeTo uses that size to reserve space and then to
 * move the writer index once, after the raw writes. The shard field has no presence bit and is
 * dropped from both outputs when zero. startOffsetExclusive is emitted whenever its bit in
 * _bitField0 is set, even when its value is zero. Both parse paths clear the object before
 * reading.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;

public final class NotificationsRequest implements LightProtoCodec.LightProtoMessage {

    // Field 1: shard, omitted from the output when zero
    private long shard;


    private static final int _SHARD_FIELD_NUMBER = 1;
    /**
     * The tag packs the field number and wire type as (1 << 3) | 0 = 8, where wire type 0 is a
     * varint; it is below 128, so it fits the single byte that writeRawByte emits.
     */
    private static final int _SHARD_TAG = 8;
    private static final int _SHARD_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SHARD_TAG);

    public long getShard() {
        return shard;
    }

    public NotificationsRequest setShard(long shard) {
        this.shard = shard;
        // Every mutator must reset the cached size to -1, or writeTo would reserve and report the
        // size from before the change.
        _cachedSize = -1;
        return this;
    }

    public NotificationsRequest clearShard() {
        this.shard = 0L;
        _cachedSize = -1;
        return this;
    }

    // Field 2: startOffsetExclusive, tracked by a presence bit
    private long startOffsetExclusive;

    private static final int _START_OFFSET_EXCLUSIVE_FIELD_NUMBER = 2;
    /**
     * (2 << 3) | 0 = 16, which is field 2 encoded as a varint.
     */
    private static final int _START_OFFSET_EXCLUSIVE_TAG = 16;
    private static final int _START_OFFSET_EXCLUSIVE_TAG_SIZE = LightProtoCodec.computeVarIntSize(_START_OFFSET_EXCLUSIVE_TAG);
    /**
     * Presence bit for startOffsetExclusive in _bitField0; once this bit is on, a value of zero
     * still counts as set and is written.
     */
    private static final int _START_OFFSET_EXCLUSIVE_MASK = 1 << 1;

    public boolean hasStartOffsetExclusive() {
        return (_bitField0 & _START_OFFSET_EXCLUSIVE_MASK) != 0;
    }

    public long getStartOffsetExclusive() {
        return startOffsetExclusive;
    }

    public NotificationsRequest setStartOffsetExclusive(long startOffsetExclusive) {
        this.startOffsetExclusive = startOffsetExclusive;
        _bitField0 |= _START_OFFSET_EXCLUSIVE_MASK;
        _cachedSize = -1;
        return this;
    }

    public NotificationsRequest clearStartOffsetExclusive() {
        _bitField0 &= ~_START_OFFSET_EXCLUSIVE_MASK;
        this.startOffsetExclusive = 0L;
        _cachedSize = -1;
        return this;
    }

    // Bitmask field for tracking field presence
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    /**
     * Starts at 0, which matches an empty message; each mutator sets it to -1 so the next
     * getSerializedSize recomputes it.
     */
    private int _cachedSize;
    /**
     * Set to the source buffer after a binary parse; no field of this message reads from it later,
     * and clear and materialize drop the reference.
     */
    private ByteBuf _parsedBuffer;

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        // The size is computed before any byte is written, so ensureWritable reserves room for
        // every raw write below in one call.
        final int _serializedSize = getSerializedSize();
        _b.ensureWritable(_serializedSize);

        // Resolve the base object and start address for raw writes
        final Object _base;
        long _baseOffset;

        // A direct buffer is addressed by its native memory address with a null base object; a
        // heap buffer is addressed as an offset into its backing array, including the buffer's own
        // arrayOffset.
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        // _addr starts at the current writer index and is advanced by the return value of each raw
        // write.
        long _addr = _baseOffset + _writeIdx;

        // Write field 1: shard, skipped when zero
        if (this.shard != 0L) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SHARD_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, shard);
        }
        if (hasStartOffsetExclusive()) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _START_OFFSET_EXCLUSIVE_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, startOffsetExclusive);
        }

        // The raw writes take a base and an address rather than the ByteBuf, so they cannot move
        // the writer index; it is moved here by the precomputed size.
        _b.writerIndex(_writeIdx + _serializedSize);

        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        // Any non-negative value is a size computed earlier.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        // Field 1: shard, skipped when zero
        if (this.shard != 0L) {
            _size += _SHARD_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(this.shard);
        }
        if (hasStartOffsetExclusive()) {
            _size += _START_OFFSET_EXCLUSIVE_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(this.startOffsetExclusive);
        }

        _cachedSize = _size;
        return _size;
    }

    // JSON Serialization
    @Override
    public int writeJsonTo(ByteBuf _b) {
        final int _wIdx = _b.writerIndex();
        _b.writeByte('{');

        // _first decides whether a comma goes before the next field, so a message with nothing to
        // emit is written as {}.
        boolean _first = true;

        // Field 1: shard, skipped when zero (written as a quoted string)
        if (this.shard != 0L) {
            if (!_first) {
                _b.writeByte(',');
            }

            _first = false;


            LightProtoCodec.writeJsonFieldName(_b, "shard");

            // The 64-bit value is written as a quoted decimal string; for example, shard 42
            // becomes the JSON string "42".
            _b.writeByte('"');

            LightProtoCodec.writeJsonAscii(_b, Long.toString(this.shard));

            _b.writeByte('"');
        }

        if (hasStartOffsetExclusive()) {
            if (!_first) {
                _b.writeByte(',');
            }

            _first = false;


            LightProtoCodec.writeJsonFieldName(_b, "startOffsetExclusive");

            _b.writeByte('"');

            LightProtoCodec.writeJsonAscii(_b, Long.toString(this.startOffsetExclusive));

            _b.writeByte('"');
        }

        _b.writeByte('}');
        // Returns the number of JSON bytes appended, measured from the writer index at entry.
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
        // Clearing first makes fields that are absent from the input read back as zero and unset,
        // instead of keeping earlier values.
        clear();
        // _size bounds the loop, so a message embedded in a larger buffer stops at its own end;
        // tags not matched below are skipped.
        final int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                    case _SHARD_TAG: {

                        // With no presence bit, a zero read from the wire cannot be told apart
                        // from an absent shard.
                        this.shard = LightProtoCodec.readVarInt64(_buffer);

                        break;
                    }
                    case _START_OFFSET_EXCLUSIVE_TAG: {

                        // The bit is set even when the decoded value is zero, which matches
                        // writeTo emitting the field whenever the bit is on.
                        this._bitField0 |= _START_OFFSET_EXCLUSIVE_MASK;
                        this.startOffsetExclusive = LightProtoCodec.readVarInt64(_buffer);

                        break;
                    }


                default: {
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }

        this._parsedBuffer = _buffer;    }

    /**
     * Serialize this message to a byte array.
     */
    public byte[] toByteArray() {
        byte[] data = new byte[getSerializedSize()];
        // The array is sized exactly from getSerializedSize, and the wrapper's writer index is
        // reset to 0 so writeTo fills the array from the start.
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

    public NotificationsRequest clear() {
        // Clear field 1: shard
        this.shard = 0L;

        this.startOffsetExclusive = 0L;
        this._parsedBuffer = null;
        this._cachedSize = -1;
        // Zeroing the bitfield drops every presence flag at once.
        this._bitField0 = 0;
        return this;
    }

    public NotificationsRequest copyFrom(final NotificationsRequest _other) {
        this._cachedSize = -1;

        // Copy field 1: shard
        setShard(_other.shard);

        if (_other.hasStartOffsetExclusive()) {
            setStartOffsetExclusive(_other.startOffsetExclusive);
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
        // As with binary parsing, clearing first means only the fields present in the JSON end up
        // set.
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
        // An empty object {} leaves the cleared message unchanged.
        if (_r.tryConsume((byte) '}')) {
            return;
        }

        do {
            final String _fieldName = _r.readString();
            _r.expect((byte) ':');

            switch (_fieldName) {
                case "shard": {

                    setShard(_r.readLong());

                    break;
                }
                case "startOffsetExclusive": {

                    setStartOffsetExclusive(_r.readLong());

                    break;
                }


                default:
                    // The value of an unknown field name is skipped, so the fields after it still
                    // parse.
                    _r.skipValue();
                    break;
            }
        } while (_r.tryConsume((byte) ','));

        // Fields are read for as long as a comma follows; after the last one, a closing brace must
        // come next.
        _r.expect((byte) '}');
    }

    @Override
    public void materialize() {
        // No lazy fields to materialize - all fields are eagerly parsed
        this._parsedBuffer = null;
    }

}
