/*
 * Holds a repeated list of GetResponse records and converts it to and from protobuf wire format
 * and JSON, encoding each record as a length-delimited field 1. The records array and its
 * GetResponse objects are reused. Clearing resets the count after clearing each live record, and
 * addRecord returns an existing slot's object before allocating a new one. Serializing, parsing
 * and materializing run record by record, with this class adding only tags and length prefixes.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class RangeScanResponse implements LightProtoCodec.LightProtoMessage {
    /**
     * Only the first _recordsCount entries are live. Slots beyond hold cleared objects kept for
     * reuse.
     */
    private GetResponse[] records = null;
    private int _recordsCount = 0;
    private static final int _RECORDS_FIELD_NUMBER = 1;
    /**
     * Tag 10 is field 1 with wire type 2 (length-delimited).
     */
    private static final int _RECORDS_TAG = 10;
    private static final int _RECORDS_TAG_SIZE = LightProtoCodec.computeVarIntSize(_RECORDS_TAG);

    public int getRecordsCount() {
        return _recordsCount;
    }

    public GetResponse getRecordAt(int idx) {
        // Bounds are checked against the count, not the array length, so recycled slots are never
        // exposed.
        if (idx >= 0 && idx < _recordsCount) {
            return records[idx];
        } else {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _recordsCount + ") for field 'records'");
        }
    }

    public List<GetResponse> getRecordsList() {
        if (_recordsCount == 0) {
            return Collections.emptyList();
        } else {
            // A new fixed-size list over a copy of the live range. Its elements are the same
            // GetResponse objects, so editing them changes this message.
            return Arrays.asList(Arrays.copyOfRange(records, 0, _recordsCount));
        }
    }

    /**
     * Capacity starts at 4 and doubles when full; the fifth add grows the array from 4 to 8. A
     * recycled slot object is returned as is, because the clear paths cleared it before reducing
     * the count.
     */
    public GetResponse addRecord() {
        if (records == null) {
            records = new GetResponse[4];
        }
        if (records.length == _recordsCount) {
            records = Arrays.copyOf(records, _recordsCount * 2);
        }
    
        if (records[_recordsCount] == null) {
            records[_recordsCount] = new GetResponse();
        }
        // Adding invalidates the total size, but later edits to the returned record do not, so
        // finish filling records before sizing or writing.
        _cachedSize = -1;
        return records[_recordsCount++];
    }

    public RangeScanResponse addAllRecords(Iterable<GetResponse> records) {
        // Appends copies of the given records without clearing existing ones.
        for (GetResponse record : records) {
            addRecord().copyFrom(record);
        }
        return this;
    }

    public RangeScanResponse clearRecords() {
        for (int i = 0; i < _recordsCount; i++) {
            records[i].clear();
        }
        _recordsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;
    /**
     * Only adds and clears reset this to -1. Changes made inside a record after the total is
     * cached are not reflected.
     */
    private int _cachedSize;
    private ByteBuf _parsedBuffer;

    /**
     * For each record this writes tag 10, the record's size as a varint and then the record
     * through its own writeTo. writerIndex is moved to _addr before each nested write, and _addr
     * is read back afterwards.
     */
    @Override
    public int writeTo(ByteBuf buf) {
        int _writeIdx = buf.writerIndex();
        final int _serializedSize = getSerializedSize();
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
        long _addr = _baseOffset + _writeIdx;

        for (int i = 0; i < _recordsCount; i++) {
            GetResponse _item = records[i];
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _RECORDS_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _item.getSerializedSize());
            buf.writerIndex((int) (_addr - _baseOffset));
            _item.writeTo(buf);
            _addr = _baseOffset + buf.writerIndex();
        }

        // Update the writerIndex in the output buffer
        buf.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        // Each record adds a tag byte, its varint length and its body. A 200-byte record, for
        // example, costs 1 + 2 + 200 = 203.
        for (int i = 0; i < _recordsCount; i++) {
            GetResponse _item = records[i];
            _size += _RECORDS_TAG_SIZE;
            final int recordSize = _item.getSerializedSize();
            _size += LightProtoCodec.computeVarIntSize(recordSize);
            _size += recordSize;
        }

        _cachedSize = _size;

        return _size;
    }

    /**
     * Writes the records as a JSON array under "records", omitting the field when the list is
     * empty, and returns the bytes appended.
     */
    @Override
    public int writeJsonTo(ByteBuf buf) {
        int _wIdx = buf.writerIndex();
        buf.writeByte('{');
        boolean _first = true;

        if (_recordsCount > 0) {
            if (!_first) { buf.writeByte(','); } _first = false;
            LightProtoCodec.writeJsonFieldName(buf, "records");
            buf.writeByte('[');
            for (int i = 0; i < _recordsCount; i++) {
                if (i > 0) { buf.writeByte(','); }
                records[i].writeJsonTo(buf);
            }
            buf.writeByte(']');
        }
        
        buf.writeByte('}');
        return buf.writerIndex() - _wIdx;
    }

    public String toJson() {
        return LightProtoCodec.toJson(this);
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _RECORDS_TAG: {
                    final int _recordsSize = LightProtoCodec.readVarInt(_buffer);
                    addRecord().parseFrom(_buffer, _recordsSize);
                    break;
                }
                default: {
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                }
            }
        }

        _parsedBuffer = _buffer;
    }

    public RangeScanResponse clear() {
        for (int i = 0; i < _recordsCount; i++) {
            records[i].clear();
        }
        _recordsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;

        _bitField0 = 0;
        return this;
    }

    public RangeScanResponse copyFrom(RangeScanResponse _other) {
        // Appends copies of _other's records without clearing this list first.
        _cachedSize = -1;
        for (int i = 0; i < _other.getRecordsCount(); i++) {
            addRecord().copyFrom(_other.getRecordAt(i));
        }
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

    public void parseFromJson(String _json) {
        parseFromJson(_json.getBytes(StandardCharsets.UTF_8));
    }

    void _parseJsonObject(LightProtoCodec.JsonReader reader) {
        reader.expect((byte) '{');
        if (reader.tryConsume((byte) '}')) {
            return;
        }
        do {
            String _fieldName = reader.readString();
            reader.expect((byte) ':');
            switch (_fieldName) {
                // An empty array adds nothing. Otherwise each element is parsed into a new or
                // recycled record from the reader's buffer, and elements continue while commas
                // follow.
                case "records": {
                    reader.expect((byte) '[');
                    if (!reader.tryConsume((byte) ']')) {
                        do {
                            addRecord().parseFromJson(reader.buf());
                        } while (reader.tryConsume((byte) ','));
                        reader.expect((byte) ']');
                    }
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
        for (int i = 0; i < _recordsCount; i++) {
            records[i].materialize();
        }
        _parsedBuffer = null;
    }

    public byte[] toByteArray() {
        // The array is sized exactly. writerIndex is reset to 0 because a wrapped array starts out
        // fully written.
        byte[] bytes = new byte[getSerializedSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The array is wrapped rather than copied, and the whole array is parsed.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
}
