/*
 * Holds a protobuf map from string keys to NamespaceShardsAssignment messages and converts it to
 * and from binary protobuf and JSON. Entries live in parallel key and value arrays plus a live
 * count, and the array objects are reused across clear calls rather than reallocated. Parsing
 * records each key only as an offset and length into the source buffer, decoding the string on
 * first access, so that buffer (kept in _parsedBuffer) must stay unchanged until materialize
 * copies the keys out or clear drops it. Writers call getSerializedSize, which caches into
 * _cachedSize; putNamespaces, clearNamespaces, clear and copyFrom reset that cache to -1.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Arrays;
import java.util.function.BiConsumer;

public final class ShardAssignments implements LightProtoCodec.LightProtoMessage {
    // map<string, .io.ixraren.proto.NamespaceShardsAssignment> namespaces = 1;
    private LightProtoCodec.StringHolder[] _namespacesKeys = null;
    /**
     * Values, parallel to _namespacesKeys; slots at or past the count may hold earlier instances
     * that are cleared and reused instead of reallocated.
     */
    private NamespaceShardsAssignment[] _namespacesValues = null;
    /**
     * Number of live entries; the arrays may be longer.
     */
    private int _namespacesCount = 0;
    /**
     * Key-to-slot map, built only once the count exceeds 10 and set back to null by clear and
     * clearNamespaces.
     */
    private java.util.HashMap<String, Integer> _namespacesIndex = null;
    private static final int _NAMESPACES_FIELD_NUMBER = 1;
    /**
     * Protobuf tag for field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10.
     */
    private static final int _NAMESPACES_TAG = 10;
    private static final int _NAMESPACES_TAG_SIZE = LightProtoCodec.computeVarIntSize(_NAMESPACES_TAG);
    /**
     * Inside each map entry the key is field 1 and the value field 2, giving tags 10 and 18 ((2 <<
     * 3) | 2).
     */
    private static final int _NAMESPACES_TAG_KEY_TAG = 10;

    private static final int _NAMESPACES_TAG_VALUE_TAG = 18;

    public int getNamespacesCount() {
        return _namespacesCount;
    }

    /**
     * A missing key throws rather than returning null.
     */
    public NamespaceShardsAssignment getNamespaces(String key) {
        int _idx = _findNamespacesKeyIndex(key);
        if (_idx < 0) throw new IllegalArgumentException("Key not found in map field 'namespaces'");
        return _namespacesValues[_idx];
    }

    /**
     * Visits entries in insertion or wire order, decoding lazily held keys and caching the string
     * in their holder.
     */
    public void forEachNamespaces(BiConsumer<String, NamespaceShardsAssignment> consumer) {
        for (int _i = 0; _i < _namespacesCount; _i++) {
            LightProtoCodec.StringHolder _ksh = _namespacesKeys[_i];
            if (_ksh.s == null) _ksh.s = LightProtoCodec.readString(_parsedBuffer, _ksh.idx, _ksh.len);
            String _k = _ksh.s;
            NamespaceShardsAssignment _v = _namespacesValues[_i];
            consumer.accept(_k, _v);
        }
    }

    /**
     * Returns the slot index or -1. Up to 10 entries it scans linearly, decoding keys as it goes;
     * above 10 the first lookup decodes all keys into _namespacesIndex (for 11 entries, 11
     * decodes), and putNamespaces keeps that map current afterwards.
     */
    private int _findNamespacesKeyIndex(String key) {
        if (_namespacesCount == 0) return -1;
        if (_namespacesCount > 10) {
            if (_namespacesIndex == null) {
                _namespacesIndex = new java.util.HashMap<>();
                for (int _i = 0; _i < _namespacesCount; _i++) {
                    LightProtoCodec.StringHolder _sh = _namespacesKeys[_i];
                    if (_sh.s == null) _sh.s = LightProtoCodec.readString(_parsedBuffer, _sh.idx, _sh.len);
                    _namespacesIndex.put(_sh.s, _i);
                }
            }
            Integer _idx = _namespacesIndex.get(key);
            return _idx != null ? _idx : -1;
        }
        for (int _i = 0; _i < _namespacesCount; _i++) {
            LightProtoCodec.StringHolder _sh = _namespacesKeys[_i];
            if (_sh.s == null) _sh.s = LightProtoCodec.readString(_parsedBuffer, _sh.idx, _sh.len);
            if (key.equals(_sh.s)) return _i;
        }
        return -1;
    }

    /**
     * Guarantees that slot _namespacesCount exists before a caller writes it: capacity starts at 4
     * and doubles only when full, so 4, 8, 16.
     */
    private void _ensureNamespacesCapacity() {
        if (_namespacesKeys == null) {
            _namespacesKeys = new LightProtoCodec.StringHolder[4];
            _namespacesValues = new NamespaceShardsAssignment[4];
        }
        if (_namespacesKeys.length == _namespacesCount) {
            _namespacesKeys = Arrays.copyOf(_namespacesKeys, _namespacesCount * 2);
            _namespacesValues = Arrays.copyOf(_namespacesValues, _namespacesCount * 2);
        }
    }

    /**
     * Returns the value for key, appending an empty one if absent. The existing-key path also
     * resets the cached size because the caller may modify the returned message.
     */
    public NamespaceShardsAssignment putNamespaces(String key) {
        int _idx = _findNamespacesKeyIndex(key);
        if (_idx >= 0) {
            _cachedSize = -1;
            return _namespacesValues[_idx];
        }
        _ensureNamespacesCapacity();
        LightProtoCodec.StringHolder _ksh = _namespacesKeys[_namespacesCount];
        if (_ksh == null) {
            _ksh = new LightProtoCodec.StringHolder();
            _namespacesKeys[_namespacesCount] = _ksh;
        }
        // idx -1 marks the key as held by its string, so writeTo encodes it; len is the
        // precomputed UTF-8 byte count the size calculation needs.
        _ksh.s = key;
        _ksh.idx = -1;
        _ksh.len = LightProtoCodec.computeStringUTF8Size(key);
        // A value left in this slot by an earlier clear is cleared and reused.
        if (_namespacesValues[_namespacesCount] == null) {
            _namespacesValues[_namespacesCount] = new NamespaceShardsAssignment();
        } else {
            _namespacesValues[_namespacesCount].clear();
        }
        // Only kept in sync when the index has already been built.
        if (_namespacesIndex != null) _namespacesIndex.put(key, _namespacesCount);
        _cachedSize = -1;
        return _namespacesValues[_namespacesCount++];
    }

    /**
     * Holders and value objects stay in the arrays for reuse; only their contents are reset.
     */
    public ShardAssignments clearNamespaces() {
        for (int _i = 0; _i < _namespacesCount; _i++) {
            LightProtoCodec.StringHolder _sh = _namespacesKeys[_i];
            _sh.s = null;
            _sh.idx = -1;
            _sh.len = -1;
        }
        for (int _i = 0; _i < _namespacesCount; _i++) {
            _namespacesValues[_i].clear();
        }
        _namespacesCount = 0;
        _namespacesIndex = null;
        _cachedSize = -1;
        return this;
    }

    // bitfield
    private int _bitField0;
    /**
     * No required fields, so the mask is 0.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    /**
     * -1 means not yet computed.
     */
    private int _cachedSize;
    /**
     * Buffer from the last parseFrom; parsed key offsets point into it.
     */
    private ByteBuf _parsedBuffer;

    /**
     * Writes through raw address helpers for speed and falls back to ByteBuf calls where needed,
     * syncing the writer index before each ByteBuf call and re-reading it afterwards. The final
     * writer index is set from the precomputed size, so that size must match the bytes actually
     * produced.
     */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        final int _serializedSize = getSerializedSize();
        _b.ensureWritable(_serializedSize);
        final Object _base;
        long _baseOffset;
        // Buffers exposing a memory address are written by absolute address with a null base; heap
        // buffers use their array plus the array base offset.
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;
        // map fields
        for (int _i = 0; _i < _namespacesCount; _i++) {
            // Entry length is key tag byte, key length varint, key bytes, value tag byte, value
            // size varint, value bytes; for key "ns" and a 5-byte value that is 1+1+2+1+1+5 = 11,
            // framed as tag 10 and varint 11 for 13 bytes total.
            int _entrySize = 0;
            _entrySize++;
            _entrySize += LightProtoCodec.computeVarIntSize(_namespacesKeys[_i].len) + _namespacesKeys[_i].len;
            _entrySize++;
            int _msgSize__i = _namespacesValues[_i].getSerializedSize();
            _entrySize += LightProtoCodec.computeVarIntSize(_msgSize__i) + _msgSize__i;
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _NAMESPACES_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _entrySize);
            // map key
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _NAMESPACES_TAG_KEY_TAG);
            LightProtoCodec.StringHolder _ksh = _namespacesKeys[_i];
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _ksh.len);
            if (_ksh.idx == -1) {
                // A negative result means the raw writer could not encode the string, so it is
                // written through the ByteBuf instead.
                long _r = LightProtoCodec.writeRawString(_base, _addr, _ksh.s, _ksh.len);
                if (_r >= 0) {
                    _addr = _r;
                } else {
                    _b.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(_b, _ksh.s, _ksh.len);
                    _addr = _baseOffset + _b.writerIndex();
                }
            } else {
                // retain case, copy bytes from parsed buffer
                _b.writerIndex((int) (_addr - _baseOffset));
                // Copies the original UTF-8 bytes without decoding them.
                _parsedBuffer.getBytes(_ksh.idx, _b, _ksh.len);
                _addr = _baseOffset + _b.writerIndex();
            }
            // map value
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _NAMESPACES_TAG_VALUE_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _namespacesValues[_i].getSerializedSize());
            // The nested writeTo advances the ByteBuf writer index, so it is synced before the
            // call and read back into _addr afterwards.
            _b.writerIndex((int) (_addr - _baseOffset));
            _namespacesValues[_i].writeTo(_b);
            _addr = _baseOffset + _b.writerIndex();
        }
        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    /**
     * Sums each entry's framed size, recursing into the values; the tag costs _NAMESPACES_TAG_SIZE
     * (1 byte) per entry.
     */
    @Override
    public int getSerializedSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // map fields
        for (int _i = 0; _i < _namespacesCount; _i++) {
            int _entrySize = 0;
            _entrySize++;
            _entrySize += LightProtoCodec.computeVarIntSize(_namespacesKeys[_i].len) + _namespacesKeys[_i].len;
            _entrySize++;
            int _msgSize__i = _namespacesValues[_i].getSerializedSize();
            _entrySize += LightProtoCodec.computeVarIntSize(_msgSize__i) + _msgSize__i;
            _size += _NAMESPACES_TAG_SIZE + LightProtoCodec.computeVarIntSize(_entrySize) + _entrySize;
        }
        _cachedSize = _size;
        return _size;
    }

    /**
     * Writes {"namespaces":{key:value,...}} with keys in slot order, or just {} when the map is
     * empty; returns the byte count written.
     */
    @Override
    public int writeJsonTo(ByteBuf _b) {
        int _wIdx = _b.writerIndex();
        _b.writeByte('{');
        boolean _first = true;
        // map field
        if (_namespacesCount > 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "namespaces");
            _b.writeByte('{');
            for (int _i = 0; _i < _namespacesCount; _i++) {
                if (_i > 0) _b.writeByte(',');
                LightProtoCodec.StringHolder _ksh = _namespacesKeys[_i];
                if (_ksh.s == null) _ksh.s = LightProtoCodec.readString(_parsedBuffer, _ksh.idx, _ksh.len);
                LightProtoCodec.writeJsonString(_b, _ksh.s);
                _b.writeByte(':');
                _namespacesValues[_i].writeJsonTo(_b);
            }
            _b.writeByte('}');
        }
        _b.writeByte('}');
        return _b.writerIndex() - _wIdx;
    }

    public String toJson() {
        return LightProtoCodec.toJson(this);
    }

    /**
     * Consumes exactly _size bytes from the reader index. Each entry is tag 10 and a length,
     * followed by key and value sub-fields in any order; unknown tags at either level are skipped.
     */
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                // map field
                case _NAMESPACES_TAG: {
                    int _namespacesEntrySize = LightProtoCodec.readVarInt(_buffer);
                    int _namespacesEntryEnd = _buffer.readerIndex() + _namespacesEntrySize;
                    int _namespacesKeyLen = 0;
                    int _namespacesKeyIdx = -1;
                    // Makes slot _namespacesCount exist before the value branch parses into it.
                    _ensureNamespacesCapacity();
                    while (_buffer.readerIndex() < _namespacesEntryEnd) {
                        int _namespacesEntryTag = LightProtoCodec.readVarInt(_buffer);
                        switch (_namespacesEntryTag) {
                            case _NAMESPACES_TAG_KEY_TAG -> {
                                _namespacesKeyLen = LightProtoCodec.readVarInt(_buffer);
                                // Records the offset only; the key is decoded when first read.
                                _namespacesKeyIdx = _buffer.readerIndex();
                                _buffer.skipBytes(_namespacesKeyLen);
                            }
                            case _NAMESPACES_TAG_VALUE_TAG -> {
                                int _namespacesMsgSize = LightProtoCodec.readVarInt(_buffer);
                                if (_namespacesValues[_namespacesCount] == null)
                                    _namespacesValues[_namespacesCount] = new NamespaceShardsAssignment();
                                _namespacesValues[_namespacesCount].parseFrom(_buffer, _namespacesMsgSize);
                            }
                            default -> LightProtoCodec.skipUnknownField(_namespacesEntryTag, _buffer);
                        }
                    }
                    // The key holder is filled after the entry loop, so the key and value of one
                    // entry share the same slot whatever their wire order.
                    LightProtoCodec.StringHolder _namespacesKsh = _namespacesKeys[_namespacesCount];
                    if (_namespacesKsh == null) {
                        _namespacesKsh = new LightProtoCodec.StringHolder();
                        _namespacesKeys[_namespacesCount] = _namespacesKsh;
                    }
                    _namespacesKsh.s = null;
                    _namespacesKsh.idx = _namespacesKeyIdx;
                    _namespacesKsh.len = _namespacesKeyLen;
                    _namespacesCount++;
                    break;
                }
                default: {
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // Parsed key offsets stay valid only while this buffer's contents are unchanged.
        _parsedBuffer = _buffer;
    }

    /**
     * Like clearNamespaces, but also drops the parsed buffer reference and resets the bitfield.
     */
    public ShardAssignments clear() {
        for (int _i = 0; _i < _namespacesCount; _i++) {
            LightProtoCodec.StringHolder _sh = _namespacesKeys[_i];
            _sh.s = null;
            _sh.idx = -1;
            _sh.len = -1;
        }
        for (int _i = 0; _i < _namespacesCount; _i++) {
            _namespacesValues[_i].clear();
        }
        _namespacesCount = 0;
        _namespacesIndex = null;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces: keys already present have their values overwritten through
     * putNamespaces, and other keys are kept. Lazy keys of the source are decoded and cached in
     * the source's holders.
     */
    public ShardAssignments copyFrom(ShardAssignments _other) {
        _cachedSize = -1;
        for (int _i = 0; _i < _other._namespacesCount; _i++) {
            LightProtoCodec.StringHolder _ksh = _other._namespacesKeys[_i];
            if (_ksh.s == null) _ksh.s = LightProtoCodec.readString(_other._parsedBuffer, _ksh.idx, _ksh.len);
            String _key = _ksh.s;
            putNamespaces(_key).copyFrom(_other._namespacesValues[_i]);
        }
        return this;
    }

    @Override
    public void parseFromJson(byte[] bytes) {
        parseFromJson(Unpooled.wrappedBuffer(bytes));
    }

    /**
     * Clears first, so the result holds only what the JSON contains.
     */
    @Override
    public void parseFromJson(ByteBuf _b) {
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(_b));
    }

    public void parseFromJson(String _json) {
        parseFromJson(_json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * Reads one JSON object, skipping unknown field names; an empty {} for the object or for
     * namespaces is accepted.
     */
    void _parseJsonObject(LightProtoCodec.JsonReader _r) {
        _r.expect((byte) '{');
        if (_r.tryConsume((byte) '}')) return;
        do {
            String _fieldName = _r.readString();
            _r.expect((byte) ':');
            switch (_fieldName) {
                case "namespaces" -> {
                    _r.expect((byte) '{');
                    if (!_r.tryConsume((byte) '}')) {
                        do {
                            String _key = _r.readString();
                            _r.expect((byte) ':');
                            // The nested value is parsed from the reader's underlying buffer.
                            putNamespaces(_key).parseFromJson(_r.buf());
                        } while (_r.tryConsume((byte) ','));
                        _r.expect((byte) '}');
                    }
                }
                default -> _r.skipValue();
            }
        } while (_r.tryConsume((byte) ','));
        _r.expect((byte) '}');
    }

    /**
     * Decodes every still-lazy key and sets idx to -1 so that later writes encode from the string;
     * values are materialized recursively, and the buffer reference is then dropped.
     */
    @Override
    public void materialize() {
        for (int _i = 0; _i < _namespacesCount; _i++) {
            LightProtoCodec.StringHolder _ksh = _namespacesKeys[_i];
            if (_ksh.s == null && _ksh.idx >= 0) {
                _ksh.s = LightProtoCodec.readString(_parsedBuffer, _ksh.idx, _ksh.len);
            }
            _ksh.idx = -1;
        }
        for (int _i = 0; _i < _namespacesCount; _i++) {
            _namespacesValues[_i].materialize();
        }
        _parsedBuffer = null;
    }

    /**
     * Allocates exactly the serialized size; the writer index is reset to 0 so writeTo fills the
     * array from its start.
     */
    public byte[] toByteArray() {
        byte[] bytes = new byte[getSerializedSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /**
     * The wrapped array becomes the parsed buffer, so it must not change while keys are still
     * lazy.
     */
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
}
