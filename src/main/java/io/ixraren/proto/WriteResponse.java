/*
 * Holds the result of a write as three repeated lists of per-operation results (puts, deletes,
 * delete ranges) and converts it to and from protobuf wire bytes and JSON. Elements enter through
 * the add methods, which reuse element objects left by earlier clears, and every add or clear
 * marks the cached serialized size as stale. getSerializedSize recomputes that size lazily, and
 * writeTo relies on it both to reserve space and to prefix each element with its length before
 * handing off to the element's own writeTo. parseFrom reverses this by reading a tag and a length,
 * then letting a newly added element parse exactly that many bytes; the buffer last parsed is kept
 * until clear or materialize drops it.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class WriteResponse implements LightProtoCodec.LightProtoMessage {
    /**
     * Backing array for the puts list; only the first _putsCount slots are live, and slots past
     * that may hold cleared objects kept for reuse by addPut.
     */
    private PutResponse[] puts = null;
    private int _putsCount = 0;
    private static final int _PUTS_FIELD_NUMBER = 1;
    /**
     * Tag for field 1 as a length-delimited entry: 1 shifted left three bits is 8, plus wire type
     * 2 gives 10, which fits in one varint byte.
     */
    private static final int _PUTS_TAG = 10;
    private static final int _PUTS_TAG_SIZE = LightProtoCodec.computeVarIntSize(_PUTS_TAG);
    public int getPutsCount() { return _putsCount; }
    /**
     * Checks against the live count rather than the array length, so a spare pooled object past
     * the count is never returned.
     */
    public PutResponse getPutAt(int idx) { if (idx >= 0 && idx < _putsCount) return puts[idx]; throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _putsCount + ") for field 'puts'");}
    public List<PutResponse> getPutsList() {
        if (_putsCount == 0) {
            return Collections.emptyList();
        }
        // Returns a fixed-size list over a shallow copy of the live prefix, so later adds do not
        // show in it, but its elements are the same objects this message holds and changing them
        // changes this message.
        return Arrays.asList(Arrays.copyOfRange(puts, 0, _putsCount));
    }

    /**
     * Capacity starts at 4 and doubles when full, so the fifth add grows 4 to 8 and the ninth
     * grows 8 to 16; the returned element belongs to this message and is meant to be filled in
     * place.
     */
    public PutResponse addPut() {
        if (puts == null) { puts = new PutResponse[4]; }
        if (puts.length == _putsCount) {puts = Arrays.copyOf(puts, _putsCount * 2);}
        if (puts[_putsCount] == null) { puts[_putsCount] = new PutResponse(); }
        // The size cache is reset so the next getSerializedSize counts the new element.
        _cachedSize = -1;
        return puts[_putsCount++];
    }
    public WriteResponse addAllPuts(Iterable<PutResponse> puts) {
        // Each source element is copied through copyFrom into a slot this message owns; the source
        // objects themselves are not stored.
        for (PutResponse _o : puts) addPut().copyFrom(_o);
        return this;
    }


    public WriteResponse clearPuts() {
        // Live elements are cleared but left in the array so later adds can reuse them instead of
        // allocating.
        for (int i = 0; i < _putsCount; i++) { puts[i].clear(); }
        _putsCount = 0;
        _cachedSize = -1;
        return this;
    }
    private DeleteResponse[] deletes = null;
    private int _deletesCount = 0;
    private static final int _DELETES_FIELD_NUMBER = 2;
    /**
     * Field 2, length-delimited: 2 times 8 plus 2 gives 18.
     */
    private static final int _DELETES_TAG = 18;
    private static final int _DELETES_TAG_SIZE = LightProtoCodec.computeVarIntSize(_DELETES_TAG);
    public int getDeletesCount() { return _deletesCount; }
    public DeleteResponse getDeleteAt(int idx) { if (idx >= 0 && idx < _deletesCount) return deletes[idx]; throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _deletesCount + ") for field 'deletes'");}
    public List<DeleteResponse> getDeletesList() {
        if (_deletesCount == 0) {
            return Collections.emptyList();
        }
        return Arrays.asList(Arrays.copyOfRange(deletes, 0, _deletesCount));
    }

    public DeleteResponse addDelete() {
        if (deletes == null) { deletes = new DeleteResponse[4]; }
        if (deletes.length == _deletesCount) {deletes = Arrays.copyOf(deletes, _deletesCount * 2);}
        if (deletes[_deletesCount] == null) { deletes[_deletesCount] = new DeleteResponse(); }
        _cachedSize = -1;
        return deletes[_deletesCount++];
    }
    public WriteResponse addAllDeletes(Iterable<DeleteResponse> deletes) {
        for (DeleteResponse _o : deletes) addDelete().copyFrom(_o);
        return this;
    }


    public WriteResponse clearDeletes() {
        for (int i = 0; i < _deletesCount; i++) { deletes[i].clear(); }
        _deletesCount = 0;
        _cachedSize = -1;
        return this;
    }
    private DeleteRangeResponse[] deleteRanges = null;
    private int _deleteRangesCount = 0;
    private static final int _DELETE_RANGES_FIELD_NUMBER = 3;
    /**
     * Field 3, length-delimited: 3 times 8 plus 2 gives 26.
     */
    private static final int _DELETE_RANGES_TAG = 26;
    private static final int _DELETE_RANGES_TAG_SIZE = LightProtoCodec.computeVarIntSize(_DELETE_RANGES_TAG);
    public int getDeleteRangesCount() { return _deleteRangesCount; }
    public DeleteRangeResponse getDeleteRangeAt(int idx) { if (idx >= 0 && idx < _deleteRangesCount) return deleteRanges[idx]; throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _deleteRangesCount + ") for field 'delete_ranges'");}
    public List<DeleteRangeResponse> getDeleteRangesList() {
        if (_deleteRangesCount == 0) {
            return Collections.emptyList();
        }
        return Arrays.asList(Arrays.copyOfRange(deleteRanges, 0, _deleteRangesCount));
    }

    public DeleteRangeResponse addDeleteRange() {
        if (deleteRanges == null) { deleteRanges = new DeleteRangeResponse[4]; }
        if (deleteRanges.length == _deleteRangesCount) {deleteRanges = Arrays.copyOf(deleteRanges, _deleteRangesCount * 2);}
        if (deleteRanges[_deleteRangesCount] == null) { deleteRanges[_deleteRangesCount] = new DeleteRangeResponse(); }
        _cachedSize = -1;
        return deleteRanges[_deleteRangesCount++];
    }
    public WriteResponse addAllDeleteRanges(Iterable<DeleteRangeResponse> deleteRanges) {
        for (DeleteRangeResponse _o : deleteRanges) addDeleteRange().copyFrom(_o);
        return this;
    }


    public WriteResponse clearDeleteRanges() {
        for (int i = 0; i < _deleteRangesCount; i++) { deleteRanges[i].clear(); }
        _deleteRangesCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;
    /**
     * Cached result of getSerializedSize, where -1 means stale; the default of 0 is also the
     * correct size of a new message with no elements.
     */
    private int _cachedSize;

    @Override
    public int writeTo(ByteBuf _b) {
        // The start index is kept so the final writer index can be set from it plus the
        // precomputed size.
        final int _writeIdx = _b.writerIndex();
        final int _serializedSize = getSerializedSize();
        // Space for the whole message is reserved before the memory address or array is read,
        // because growing a ByteBuf may replace its storage.
        _b.ensureWritable(_serializedSize);

        final Object _base;
        final long _baseOffset;
        // A direct buffer is written by absolute address with a null base, a heap buffer through
        // its array plus the array base offset and arrayOffset; either way _addr minus _baseOffset
        // equals a writer index.
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;

        for (int i = 0; i < _putsCount; i++) {
            final PutResponse _item = puts[i];
            {
                // One tag byte, then the element's size as a varint; an element of 300 bytes, for
                // example, needs a two-byte length because 300 is at least 128.
                _addr = LightProtoCodec.writeRawByte(_base, _addr, _PUTS_TAG);
                _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _item.getSerializedSize());
            }
            // The element writes through the ByteBuf writer index, so that index is first moved
            // past the raw-written tag and length, and _addr is re-derived from it afterwards.
            _b.writerIndex((int) (_addr - _baseOffset));
            _item.writeTo(_b);
            _addr = _baseOffset + _b.writerIndex();
        }
        for (int i = 0; i < _deletesCount; i++) {
            final DeleteResponse _item = deletes[i];
            {
                _addr = LightProtoCodec.writeRawByte(_base, _addr, _DELETES_TAG);
                _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _item.getSerializedSize());
            }
            _b.writerIndex((int) (_addr - _baseOffset));
            _item.writeTo(_b);
            _addr = _baseOffset + _b.writerIndex();
        }
        for (int i = 0; i < _deleteRangesCount; i++) {
            final DeleteRangeResponse _item = deleteRanges[i];
            {
                _addr = LightProtoCodec.writeRawByte(_base, _addr, _DELETE_RANGES_TAG);
                _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _item.getSerializedSize());
            }
            _b.writerIndex((int) (_addr - _baseOffset));
            _item.writeTo(_b);
            _addr = _baseOffset + _b.writerIndex();
        }
        // The final index comes from the precomputed size, so it lines up with the bytes written
        // only when each element's getSerializedSize matches what its writeTo emits.
        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        // The cache is invalidated by every add method, clearPuts, clearDeletes,
        // clearDeleteRanges, clear and copyFrom.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        for (int i = 0; i < _putsCount; i++) {
            final PutResponse _item = puts[i];
            // Each element costs its tag, the varint of its length and its body; one put with a
            // 5-byte body adds 1 + 1 + 5 = 7.
            _size += _PUTS_TAG_SIZE;
            final int MsgsizePuts = _item.getSerializedSize();
            _size += LightProtoCodec.computeVarIntSize(MsgsizePuts) + MsgsizePuts;
        }
        for (int i = 0; i < _deletesCount; i++) {
            final DeleteResponse _item = deletes[i];
            _size += _DELETES_TAG_SIZE;
            final int MsgsizeDeletes = _item.getSerializedSize();
            _size += LightProtoCodec.computeVarIntSize(MsgsizeDeletes) + MsgsizeDeletes;
        }
        for (int i = 0; i < _deleteRangesCount; i++) {
            final DeleteRangeResponse _item = deleteRanges[i];
            _size += _DELETE_RANGES_TAG_SIZE;
            final int MsgsizeDeleteRanges = _item.getSerializedSize();
            _size += LightProtoCodec.computeVarIntSize(MsgsizeDeleteRanges) + MsgsizeDeleteRanges;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(ByteBuf _b) {
        // The return value counts only bytes appended by this call, measured from this index.
        final int _wIdx = _b.writerIndex();
        _b.writeByte('{');
        boolean _first = true;
        // Empty lists are left out, so a message with no elements writes just {}.
        if (_putsCount > 0) {
            // _first suppresses the comma before whichever non-empty field is written first.
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "puts");
            _b.writeByte('[');
            for (int i = 0; i < _putsCount; i++) {
                if (i > 0) {
                    _b.writeByte(',');
                }
                puts[i].writeJsonTo(_b);
            }
            _b.writeByte(']');
        }
        if (_deletesCount > 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "deletes");
            _b.writeByte('[');
            for (int i = 0; i < _deletesCount; i++) {
                if (i > 0) {
                    _b.writeByte(',');
                }
                deletes[i].writeJsonTo(_b);
            }
            _b.writeByte(']');
        }
        if (_deleteRangesCount > 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            // JSON keys are camelCase, matching the keys _parseJsonObject accepts.
            LightProtoCodec.writeJsonFieldName(_b, "deleteRanges");
            _b.writeByte('[');
            for (int i = 0; i < _deleteRangesCount; i++) {
                if (i > 0) {
                    _b.writeByte(',');
                }
                deleteRanges[i].writeJsonTo(_b);
            }
            _b.writeByte(']');
        }
        _b.writeByte('}');
        return _b.writerIndex() - _wIdx;
    }

    public String toJson() {
        // Serialization to a string is handed to LightProtoCodec.toJson with this message.
        return LightProtoCodec.toJson(this);
    }

    private ByteBuf _parsedBuffer;

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first makes parsing replace earlier content; repeated occurrences of a tag in
        // the input then append in input order.
        clear();

        // The end is relative to the current reader index, so the loop reads the _size bytes that
        // start where the caller left the reader.
        final int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _PUTS_TAG: {
                    // puts
                    final int _putsSize = LightProtoCodec.readVarInt(_buffer);
                    // The length prefix bounds the element: the new element parses exactly that
                    // many following bytes.
                    addPut().parseFrom(_buffer, _putsSize);
                    break;
                }
                case _DELETES_TAG: {
                    // deletes
                    final int _deletesSize = LightProtoCodec.readVarInt(_buffer);
                    addDelete().parseFrom(_buffer, _deletesSize);
                    break;
                }
                case _DELETE_RANGES_TAG: {
                    // delete_ranges
                    final int _deleteRangesSize = LightProtoCodec.readVarInt(_buffer);
                    addDeleteRange().parseFrom(_buffer, _deleteRangesSize);
                    break;
                }
                default: {
                    // Unknown tags are skipped, so input carrying fields this class does not know
                    // still parses.
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }

        // The parsed buffer stays referenced until clear or materialize sets it to null.
        this._parsedBuffer = _buffer;
    }

    public WriteResponse clear() {
        for (int i = 0; i < _putsCount; i++) {
            puts[i].clear();
        }
        _putsCount = 0;
        for (int i = 0; i < _deletesCount; i++) {
            deletes[i].clear();
        }
        _deletesCount = 0;
        for (int i = 0; i < _deleteRangesCount; i++) {
            deleteRanges[i].clear();
        }
        _deleteRangesCount = 0;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Appends the other message's elements after the current ones rather than replacing them;
     * calling clear first yields an exact copy.
     */
    public WriteResponse copyFrom(WriteResponse _other) {
        _cachedSize = -1;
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
    public void parseFromJson(byte[] _a) {
        // Wrapping the array lets the byte-array form share the ByteBuf parsing path.
        parseFromJson(Unpooled.wrappedBuffer(_a));
    }

    @Override
    public void parseFromJson(ByteBuf _b) {
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(_b));
    }

    public void parseFromJson(String _json) {
        // The string is encoded as UTF-8 before parsing.
        parseFromJson(_json.getBytes(StandardCharsets.UTF_8));
    }

    void _parseJsonObject(LightProtoCodec.JsonReader _r) {
        _r.expect((byte) '{');
        // An empty object is accepted; otherwise key and value pairs are read until no comma
        // follows.
        if (_r.tryConsume((byte) '}')) return;
        do {
            final String _fieldName = _r.readString();
            _r.expect((byte) ':');
            switch (_fieldName) {
                case "puts": {
                    _r.expect((byte) '[');
                    // An empty array is accepted; otherwise each element is parsed straight from
                    // the reader's underlying buffer, and a comma after it means another element
                    // follows.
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
                default: {
                    // Values under unknown keys are skipped, so extra JSON fields are ignored.
                    _r.skipValue();
                    break;
                }
            }
        } while (_r.tryConsume((byte) ','));
        _r.expect((byte) '}');
    }

    @Override
    public void materialize() {
        // Every live element is materialized before this message drops its own reference to the
        // parsed buffer.
        for (int i = 0; i < _putsCount; i++) {
            puts[i].materialize();
        }
        for (int i = 0; i < _deletesCount; i++) {
            deletes[i].materialize();
        }
        for (int i = 0; i < _deleteRangesCount; i++) {
            deleteRanges[i].materialize();
        }

        _parsedBuffer = null;
    }

    public byte[] toByteArray() {
        byte[] bytes = new byte[getSerializedSize()];
        // Unpooled.wrappedBuffer leaves the writer index at the end of the array, so it is reset
        // to 0 for writeTo to fill the exact-size array from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] a) {
        // After wrapping, the whole array is readable, so all of it is parsed as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(a);
        parseFrom(buf, buf.readableBytes());
    }

}
