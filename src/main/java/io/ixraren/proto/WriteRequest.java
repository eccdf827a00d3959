/*
 * Holds a write request made of an optional shard number and three repeated lists of put, delete
 * and delete-range sub-messages, and converts it to and from the protobuf binary wire format and a
 * JSON form. Each setter, adder and clear method resets the cached serialized size, so
 * getSerializedSize recomputes the size only after a change. writeTo calls getSerializedSize
 * first, reserves that many bytes, and then writes raw bytes straight to the buffer's memory.
 * parseFrom and parseFromJson clear the message first and then fill it by calling the same add
 * methods the builder API uses.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class WriteRequest implements LightProtoCodec.LightProtoMessage {
    public boolean hasShard() {
        return (_bitField0 & _SHARD_MASK) != 0;
    }

    public long getShard() {
        return shard;
    }

    /**
     * Sets the presence bit as well as the value, so writing 0 explicitly still emits the field,
     * while clearShard drops it from both binary and JSON output.
     */
    public WriteRequest setShard(long shard) {
        this.shard = shard;
        _bitField0 |= _SHARD_MASK;
        _cachedSize = -1;
        return this;
    }

    public WriteRequest clearShard() {
        _bitField0 &= ~_SHARD_MASK;
        shard = 0L;
        _cachedSize = -1;
        return this;
    }

    public int getPutsCount() {
        return _putsCount;
    }

    /**
     * Checks against the live count rather than the array length, because the array can hold
     * spare, already-allocated slots past the count.
     */
    public PutRequest getPutAt(int idx) {
        if (idx < 0 || idx >= _putsCount) throw new IndexOutOfBoundsException(
                "Index " + idx + " is out of the list size (" + _putsCount + ") for field 'puts'");
        return puts[idx];
    }

    /**
     * Returns a fixed-size list over a copy of the used slice, so changing the list leaves the
     * message's count alone, but the elements are the same objects the message holds.
     */
    public List<PutRequest> getPutsList() {
        if (_putsCount == 0) {
            return Collections.emptyList();
        }
        return Arrays.asList(Arrays.copyOfRange(puts, 0, _putsCount));
    }

    /**
     * The array starts at 4 slots and doubles when full (4, 8, 16...). A slot left over from an
     * earlier clear is reused instead of reallocated; clear() has already reset it, so the caller
     * gets an empty element either way.
     */
    public PutRequest addPut() {
        if (puts == null) {
            puts = new PutRequest[4];
        }
        if (puts.length == _putsCount) {
            puts = Arrays.copyOf(puts, _putsCount * 2);
        }
        if (puts[_putsCount] == null) {
            puts[_putsCount] = new PutRequest();
        }
        _cachedSize = -1;
        return puts[_putsCount++];
    }

    /**
     * Each element is copied into a fresh or reused slot, so later changes to the source objects
     * do not reach this message.
     */
    public WriteRequest addAllPuts(Iterable<PutRequest> puts) {
        for (PutRequest _o : puts) {
            addPut().copyFrom(_o);
        }
        return this;
    }

    /**
     * Only the count is reset; the array and its cleared elements stay allocated for reuse by
     * addPut.
     */
    public WriteRequest clearPuts() {
        for (int i = 0; i < this._putsCount; i++) {
            puts[i].clear();
        }
        _putsCount = 0;
        _cachedSize = -1;
        return this;
    }

    public int getDeletesCount() {
        return _deletesCount;
    }

    public DeleteRequest getDeleteAt(int idx) {
        if (idx < 0 || idx >= _deletesCount) throw new IndexOutOfBoundsException(
                "Index " + idx + " is out of the list size (" + _deletesCount + ") for field 'deletes'");
        return deletes[idx];
    }

    public List<DeleteRequest> getDeletesList() {
        if (_deletesCount == 0) {
            return Collections.emptyList();
        }
        return Arrays.asList(Arrays.copyOfRange(deletes, 0, _deletesCount));
    }

    public DeleteRequest addDelete() {
        if (deletes == null) {
            deletes = new DeleteRequest[4];
        }
        if (deletes.length == _deletesCount) {
            deletes = Arrays.copyOf(deletes, _deletesCount * 2);
        }
        if (deletes[_deletesCount] == null) {
            deletes[_deletesCount] = new DeleteRequest();
        }
        _cachedSize = -1;
        return deletes[_deletesCount++];
    }

    public WriteRequest addAllDeletes(Iterable<DeleteRequest> deletes) {
        for (DeleteRequest _o : deletes) {
            addDelete().copyFrom(_o);
        }
        return this;
    }

    public WriteRequest clearDeletes() {
        for (int i = 0; i < this._deletesCount; i++) {
            deletes[i].clear();
        }
        _deletesCount = 0;
        _cachedSize = -1;
        return this;
    }

    public int getDeleteRangesCount() {
        return _deleteRangesCount;
    }

    public DeleteRangeRequest getDeleteRangeAt(int idx) {
        if (idx < 0 || idx >= _deleteRangesCount) throw new IndexOutOfBoundsException(
                "Index " + idx + " is out of the list size (" + _deleteRangesCount + ") for field 'delete_ranges'");
        return deleteRanges[idx];
    }

    public List<DeleteRangeRequest> getDeleteRangesList() {
        if (_deleteRangesCount == 0) {
            return Collections.emptyList();
        }
        return Arrays.asList(Arrays.copyOfRange(deleteRanges, 0, _deleteRangesCount));
    }

    public DeleteRangeRequest addDeleteRange() {
        if (deleteRanges == null) {
            deleteRanges = new DeleteRangeRequest[4];
        }
        if (deleteRanges.length == _deleteRangesCount) {
            deleteRanges = Arrays.copyOf(deleteRanges, _deleteRangesCount * 2);
        }
        if (deleteRanges[_deleteRangesCount] == null) {
            deleteRanges[_deleteRangesCount] = new DeleteRangeRequest();
        }
        _cachedSize = -1;
        return deleteRanges[_deleteRangesCount++];
    }

    public WriteRequest addAllDeleteRanges(Iterable<DeleteRangeRequest> deleteRanges) {
        for (DeleteRangeRequest _o : deleteRanges) {
            addDeleteRange().copyFrom(_o);
        }
        return this;
    }

    public WriteRequest clearDeleteRanges() {
        for (int i = 0; i < this._deleteRangesCount; i++) {
            deleteRanges[i].clear();
        }
        _deleteRangesCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // The start index is saved because raw writes below bypass the buffer's own writer index,
        // which is only set correctly at the end.
        final int _writeIdx = _b.writerIndex();
        final int _serializedSize = getSerializedSize();
        // Capacity is reserved before the base address is read, because growing the buffer can
        // move its memory; after this point no write may go beyond the reserved size.
        _b.ensureWritable(_serializedSize);
        // Raw writes go to the direct memory address, or to the backing heap array
        final Object _base;
        final long _baseOffset;
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        // The shard tag is 8, which is field 1 with wire type 0 (varint), one byte; the value
        // follows as a 64-bit varint.
        long _addr = _baseOffset + _writeIdx;
        if (hasShard()) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SHARD_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, shard);
        }
        // Each element is written as tag 18 (field 2, length-delimited), then the element's size
        // as a varint, then its bytes. The child writes through the ByteBuf API, so the writer
        // index is synced before the call and the raw address is re-read from it afterwards.
        for (int i = 0; i < _putsCount; i++) {
            final PutRequest _item = puts[i];
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _PUTS_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _item.getSerializedSize());
            _b.writerIndex((int) (_addr - _baseOffset));
            _item.writeTo(_b);
            _addr = _baseOffset + _b.writerIndex();
        }
        for (int i = 0; i < _deletesCount; i++) {
            final DeleteRequest _item = deletes[i];
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _DELETES_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _item.getSerializedSize());
            _b.writerIndex((int) (_addr - _baseOffset));
            _item.writeTo(_b);
            _addr = _baseOffset + _b.writerIndex();
        }
        for (int i = 0; i < _deleteRangesCount; i++) {
            final DeleteRangeRequest _item = deleteRanges[i];
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _DELETE_RANGES_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _item.getSerializedSize());
            _b.writerIndex((int) (_addr - _baseOffset));
            _item.writeTo(_b);
            _addr = _baseOffset + _b.writerIndex();
        }
        // The final index comes from the precomputed size rather than from the raw address, so
        // getSerializedSize and the write loops must stay in step field by field.
        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        // The cache is -1 after any change; a fresh instance holds 0, which matches an empty
        // message.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        if (hasShard()) {
            _size += _SHARD_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(shard);
        }
        // A 150-byte put costs 1 tag byte, plus 2 bytes for varint(150), plus 150, giving 153.
        // Sizes of the children are taken from their own caches, so they are only computed once
        // per write.
        for (int i = 0; i < _putsCount; i++) {
            final PutRequest _item = puts[i];
            _size += _PUTS_TAG_SIZE;
            final int MsgsizePuts = _item.getSerializedSize();
            _size += LightProtoCodec.computeVarIntSize(MsgsizePuts) + MsgsizePuts;
        }
        for (int i = 0; i < _deletesCount; i++) {
            final DeleteRequest _item = deletes[i];
            _size += _DELETES_TAG_SIZE;
            final int MsgsizeDeletes = _item.getSerializedSize();
            _size += LightProtoCodec.computeVarIntSize(MsgsizeDeletes) + MsgsizeDeletes;
        }
        for (int i = 0; i < _deleteRangesCount; i++) {
            final DeleteRangeRequest _item = deleteRanges[i];
            _size += _DELETE_RANGES_TAG_SIZE;
            final int MsgsizeDeleteRanges = _item.getSerializedSize();
            _size += LightProtoCodec.computeVarIntSize(MsgsizeDeleteRanges) + MsgsizeDeleteRanges;
        }
        this._cachedSize = _size;
        return _size;
    }

    /**
     * Fields with no value and empty lists are left out; the _first flag decides whether a comma
     * goes before each field that is written.
     */
    @Override
    public int writeJsonTo(ByteBuf _b) {
        final int _wIdx = _b.writerIndex();
        _b.writeByte('{');
        boolean _first = true;
        if (hasShard()) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "shard");
            // The 64-bit shard is written as a quoted decimal string, for example "shard":"42",
            // not as a bare number.
            _b.writeByte('"');
            LightProtoCodec.writeJsonAscii(_b, Long.toString(shard));
            _b.writeByte('"');
        }
        if (_putsCount > 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "puts");
            _b.writeByte('[');
            for (int i = 0; i < _putsCount; i++) {
                if (i > 0) _b.writeByte(',');
                puts[i].writeJsonTo(_b);
            }
            _b.writeByte(']');
        }
        if (_deletesCount > 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "deletes");
            _b.writeByte('[');
            for (int i = 0; i < _deletesCount; i++) {
                if (i > 0) _b.writeByte(',');
                deletes[i].writeJsonTo(_b);
            }
            _b.writeByte(']');
        }
        if (_deleteRangesCount > 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "deleteRanges");
            _b.writeByte('[');
            for (int i = 0; i < _deleteRangesCount; i++) {
                if (i > 0) _b.writeByte(',');
                deleteRanges[i].writeJsonTo(_b);
            }
            _b.writeByte(']');
        }
        _b.writeByte('}');
        return _b.writerIndex() - _wIdx;
    }

    public String toJson() {
        return LightProtoCodec.toJson(this);
    }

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
                    continue;
                }
                case _PUTS_TAG: {
                    final int _putsSize = LightProtoCodec.readVarInt(_buffer);
                    addPut().parseFrom(_buffer, _putsSize);
                    continue;
                }
                case _DELETES_TAG: {
                    final int _deletesSize = LightProtoCodec.readVarInt(_buffer);
                    addDelete().parseFrom(_buffer, _deletesSize);
                    continue;
                }
                case _DELETE_RANGES_TAG: {
                    final int _deleteRangesSize = LightProtoCodec.readVarInt(_buffer);
                    addDeleteRange().parseFrom(_buffer, _deleteRangesSize);
                    continue;
                }
                // Tags not listed above are skipped, so fields this code does not know about are
                // dropped rather than treated as errors.
                default: {
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // The buffer is kept until materialize() is called; the shard itself has already been
        // copied into a field.
        _parsedBuffer = _buffer;
    }

    /**
     * Resets the counts and clears the elements in place but keeps the arrays, so parsing into the
     * same instance again reuses the sub-message objects.
     */
    public WriteRequest clear() {
        shard = 0L;
        for (int i = 0; i < this._putsCount; i++) {
            puts[i].clear();
        }
        this._putsCount = 0;
        for (int i = 0; i < this._deletesCount; i++) {
            deletes[i].clear();
        }
        this._deletesCount = 0;
        for (int i = 0; i < this._deleteRangesCount; i++) {
            deleteRanges[i].clear();
        }
        this._deleteRangesCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Does not clear this message first: the shard is overwritten only when the other message has
     * one, and the other's list elements are appended after any existing ones.
     */
    public WriteRequest copyFrom(WriteRequest _other) {
        _cachedSize = -1;
        if (_other.hasShard()) {
            setShard(_other.shard);
        }
        for (int i = 0; i < _other.getPutsCount(); i++) {
            addPut().copyFrom(_other.getPutAt(i));
        }
        for (int i = 0; i < _other.getDeletesCount(); i++) {
            addDelete().copyFrom(_other.getDeleteAt(i));
        }
        for (int i = 0; i < _other.getDeleteRangesCount(); i++) {
            addDeleteRange().copyFrom(_other.getDeleteRangeAt(i));
        }
        return this;
    }

    @Override
    public void parseFromJson(byte[] bytes) {
        parseFromJson(Unpooled.wrappedBuffer(bytes));
    }

    @Override
    public void parseFromJson(ByteBuf _b) {
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(_b));
    }

    public void parseFromJson(String _json) {
        parseFromJson(_json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads one object of comma-separated "name": value pairs; an empty object {} returns at once.
     * A field repeated in the input behaves as in parseFrom: the last shard wins and list entries
     * append.
     */
    void _parseJsonObject(LightProtoCodec.JsonReader _r) {
        _r.expect((byte) '{');
        if (_r.tryConsume((byte) '}')) return;
        do {
            final String _fieldName = _r.readString();
            _r.expect((byte) ':');
            switch (_fieldName) {
                case "shard": {
                    setShard(_r.readLong());
                    break;
                }
                case "puts": {
                    _r.expect((byte) '[');
                    // An empty array [] adds no elements; otherwise elements are read while a
                    // comma follows, and the closing bracket must come next.
                    if (!_r.tryConsume((byte) ']')) {
                        do {
                            addPut().parseFromJson(_r.buf());
                        } while (_r.tryConsume((byte) ','));
                        _r.expect((byte) ']');
                    }
                    break;
                }
                case "deletes": {
                    _r.expect((byte) '[');
                    if (!_r.tryConsume((byte) ']')) {
                        do {
                            addDelete().parseFromJson(_r.buf());
                        } while (_r.tryConsume((byte) ','));
                        _r.expect((byte) ']');
                    }
                    break;
                }
                case "deleteRanges": {
                    _r.expect((byte) '[');
                    if (!_r.tryConsume((byte) ']')) {
                        do {
                            addDeleteRange().parseFromJson(_r.buf());
                        } while (_r.tryConsume((byte) ','));
                        _r.expect((byte) ']');
                    }
                    break;
                }
                // Unknown JSON field names have their values skipped, so extra keys do not fail
                // the parse.
                default: {
                    _r.skipValue();
                }
            }
        } while (_r.tryConsume((byte) ','));
        _r.expect((byte) '}');
    }

    @Override
    public void materialize() {
        for (int i = 0; i < _putsCount; i++) {
            this.puts[i].materialize();
        }
        for (int i = 0; i < _deletesCount; i++) {
            this.deletes[i].materialize();
        }
        for (int i = 0; i < _deleteRangesCount; i++) {
            this.deleteRanges[i].materialize();
        }
        this._parsedBuffer = null;
    }

    public byte[] toByteArray() {
        byte[] bytes = new byte[getSerializedSize()];
        // A wrapped array starts with its writer index at the end of the array, so it is moved to
        // 0 for writeTo to fill it from the start; the array is already exactly the serialized
        // size.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole readable range of the wrapped array is parsed as one message.
        parseFrom(buf, buf.readableBytes());
    }

    private long shard;
    private static final int _SHARD_FIELD_NUMBER = 1;
    /**
     * Tag values follow the protobuf rule (field << 3) | wire type: 8 is field 1 as a varint, and
     * 18, 26 and 34 are fields 2, 3 and 4 as length-delimited messages.
     */
    private static final int _SHARD_TAG = 8;
    private static final int _SHARD_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SHARD_TAG);
    /**
     * Bit in _bitField0 marking that shard was set; clear() zeroes the whole bit field.
     */
    private static final int _SHARD_MASK = 0x1;
    private PutRequest[] puts = null;
    /**
     * Number of slots in puts that are in use; slots beyond it may hold spare cleared objects.
     */
    private int _putsCount = 0;
    private static final int _PUTS_FIELD_NUMBER = 2;
    private static final int _PUTS_TAG = 18;
    private static final int _PUTS_TAG_SIZE = LightProtoCodec.computeVarIntSize(_PUTS_TAG);
    private DeleteRequest[] deletes = null;
    private int _deletesCount = 0;
    private static final int _DELETES_FIELD_NUMBER = 3;
    private static final int _DELETES_TAG = 26;
    private static final int _DELETES_TAG_SIZE = LightProtoCodec.computeVarIntSize(_DELETES_TAG);
    private DeleteRangeRequest[] deleteRanges = null;
    private int _deleteRangesCount = 0;
    private static final int _DELETE_RANGES_FIELD_NUMBER = 4;
    private static final int _DELETE_RANGES_TAG = 34;
    private static final int _DELETE_RANGES_TAG_SIZE = LightProtoCodec.computeVarIntSize(_DELETE_RANGES_TAG);
    private int _bitField0;
    /**
     * Zero means no field is marked required, so there is nothing extra to check after parsing.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0;
    /**
     * The serialized size from the last computation, or -1 once a change has made it stale.
     */
    private int _cachedSize;
    private ByteBuf _parsedBuffer;
}
