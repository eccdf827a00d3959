/*
 * Holds a read response made of a repeated list of nested GetResponse messages, and converts it to
 * and from protobuf wire bytes and JSON. Each list change resets the cached size.
 * getSerializedSize recomputes that size and caches it, and writeTo relies on it to reserve space
 * and to place the final writer index. The binary and JSON parsers clear the message first and
 * then append through addGet, so GetResponse objects left from an earlier use are reused rather
 * than reallocated.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ReadRequest implements LightProtoCodec.LightProtoMessage {
    private long shard;
    private static final int _SHARD_FIELD_NUMBER = 1;
    /**
     * Tag 8 is field 1 shifted left by three with wire type 0 (varint); it is below 128, so the
     * tag takes one byte.
     */
    private static final int _SHARD_TAG = 8;
    private static final int _SHARD_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SHARD_TAG);
    /**
     * hasShard reads this bit, not whether shard is non-zero, so a shard explicitly set to 0 is
     * still written and parsed as present.
     */
    private static final int _SHARD_MASK = 1 << 0;  // bit 0
    public boolean hasShard() {
        return (_bitField0 & _SHARD_MASK) != 0;
    }
    public long getShard() {
        return shard;
    }
    public ReadRequest setShard(long shard) {
        this.shard = shard;
        this._bitField0 |= _SHARD_MASK;
        this._cachedSize = -1;
        return this;
    }
    public ReadRequest clearShard() {
        _bitField0 &= ~_SHARD_MASK;
        shard = 0;
        this._cachedSize = -1;
        return this;
    }

    /**
     * The array may be longer than _getsCount; slots past the count hold cleared GetRequest
     * objects kept for reuse by addGet.
     */
    private GetRequest[] gets = null;
    private int _getsCount = 0;
    private static final int _GETS_FIELD_NUMBER = 2;
    /**
     * Tag 18 is field 2 with wire type 2 (length-delimited), so each element goes out as tag, byte
     * length, then its bytes.
     */
    private static final int _GETS_TAG = 18;
    private static final int _GETS_TAG_SIZE = LightProtoCodec.computeVarIntSize(_GETS_TAG);
    public int getGetsCount() {
        return _getsCount;
    }
    public GetRequest getGetAt(int idx) {
        if (idx < 0 || idx >= _getsCount) {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _getsCount + ") for field 'gets'");
        }
        return gets[idx];
    }
    public List<GetRequest> getGetsList() {
        if (_getsCount == 0) {
            return Collections.emptyList();
        }
        // Returns a copy trimmed to the count, so later adds or clears do not show through the
        // returned list.
        return Arrays.asList(Arrays.copyOfRange(gets, 0, _getsCount));
    }
    /**
     * Capacity starts at 4 and doubles when full (4, 8, 16). A slot that already holds an object
     * from before a clear is reused, so the caller gets a cleared instance rather than a new one.
     */
    public GetRequest addGet()  {
        if (this.gets == null) {
            this.gets = new GetRequest[4];
        }
        if (this.gets.length == _getsCount) {
            this.gets = Arrays.copyOf(this.gets, _getsCount * 2);
        }
        if (this.gets[_getsCount] == null) {
            this.gets[_getsCount] = new GetRequest();
        }
        this._cachedSize = -1;
        return gets[_getsCount++];
    }
    public ReadRequest addAllGets(Iterable<GetRequest> gets) {
        for (var _o : gets) {
            // Each source element is copied into a slot from addGet, so none of the passed objects
            // is stored in the array.
            addGet().copyFrom(_o);
        }
        return this;
    }
    /**
     * Elements are cleared but stay in the array so addGet can hand them out again.
     */
    public ReadRequest clearGets() {
        for (int i = 0; i < _getsCount; i++) {
            gets[i].clear();
        }
        _getsCount = 0;
        this._cachedSize = -1;
        return this;
    }

    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;
    /**
     * A value of -1 means the size is stale and getSerializedSize must recompute it; the default
     * of 0 already matches an empty message.
     */
    private int _cachedSize;
    private ByteBuf _parsedBuffer;

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        // The size is taken first so that ensureWritable reserves the whole message, and so the
        // writer index can end at start plus size even though the loop below moves it.
        final int _serializedSize = getSerializedSize();
        _b.ensureWritable(_serializedSize);

        final Object _base;
        final long _baseOffset;
        // Bytes are written through a raw address: the native memory address for direct buffers,
        // otherwise the backing array plus the array base offset and the buffer's own array
        // offset.
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;

        if (hasShard()) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SHARD_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, shard);
        }
        for (int i = 0; i < _getsCount; i++) {
            final var _item = gets[i];
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _GETS_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _item.getSerializedSize());
            // The nested writeTo works on writer indexes, so the index is synced to the raw cursor
            // before the call and the cursor is rebuilt from the index afterwards.
            _b.writerIndex((int) (_addr - _baseOffset));
            _item.writeTo(_b);
            _addr = _baseOffset + _b.writerIndex();
        }

        // Update writer position at the end
        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        // Example: shard 5 and one get of 3 bytes gives 1 tag byte + 1 varint byte, plus 1 tag
        // byte + 1 length byte + 3, for a total of 7.
        int _size = 0;
        if (hasShard()) {
            _size += _SHARD_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(shard);
        }
        for (int i = 0; i < _getsCount; i++) {
            final var _item = gets[i];
            _size += _GETS_TAG_SIZE;
            final int MsgsizeGets = _item.getSerializedSize();
            // The length prefix is itself a varint, so its width depends on the element: 127 bytes
            // needs one prefix byte and 128 needs two.
            _size += LightProtoCodec.computeVarIntSize(MsgsizeGets) + MsgsizeGets;
        }
        this._cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(ByteBuf _b) {
        final int _wIdx = _b.writerIndex();
        _b.writeByte('{');
        // _first decides whether a comma goes before a field, so absent fields leave no stray
        // separator.
        boolean _first = true;
        if (hasShard()) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "shard");
            // The shard is emitted as decimal text inside quotes rather than as a bare JSON
            // number.
            _b.writeByte('"');
            LightProtoCodec.writeJsonAscii(_b, Long.toString(shard));
            _b.writeByte('"');
        }
        if (_getsCount > 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "gets");
            _b.writeByte('[');
            for (int i = 0; i < _getsCount; i++) {
                if (i > 0) _b.writeByte(',');
                gets[i].writeJsonTo(_b);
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
        // Reading stops at readerIndex plus _size, which leaves any bytes after this message
        // unread. Each occurrence of tag 18 appends one more element.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _SHARD_TAG -> {
                    // shard
                    this._bitField0 |= _SHARD_MASK;
                    shard = LightProtoCodec.readVarInt64(_buffer);
                }
                case _GETS_TAG -> {
                    // gets
                    final int _getsSize = LightProtoCodec.readVarInt(_buffer);
                    // The nested message gets its own length, so its parse stops at its own
                    // boundary inside this one.
                    addGet().parseFrom(_buffer, _getsSize);
                }
                default -> {
                    // Unknown field - skip it
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                }
            }
        }

        this._parsedBuffer = _buffer;
    }

    public ReadRequest clear() {
        shard = 0;
        for (int i = 0; i < _getsCount; i++) {
            gets[i].clear();
        }
        _getsCount = 0;
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * It does not clear first. The shard is overwritten only when the source has one, and the
     * source's gets are appended after any already present.
     */
    public ReadRequest copyFrom(ReadRequest _other) {
        this._cachedSize = -1;
        if (_other.hasShard()) {
            setShard(_other.shard);
        }
        for (int i = 0; i < _other.getGetsCount(); i++) {
            addGet().copyFrom(_other.getGetAt(i));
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

    void _parseJsonObject(LightProtoCodec.JsonReader _r) {
        _r.expect((byte) '{');
        // An empty object leaves the message in its cleared state.
        if (_r.tryConsume((byte) '}')) {
            return;
        }
        do {
            final String _fieldName = _r.readString();
            _r.expect((byte) ':');
            switch (_fieldName) {
                case "shard" -> {
                    // shard
                    setShard(_r.readLong());
                }
                case "gets" -> {
                    // gets
                    _r.expect((byte) '[');
                    if (!_r.tryConsume((byte) ']')) {
                        do {
                            // Each element is parsed from the reader's buffer by its own
                            // parseFromJson. This reader then looks for a comma or the closing
                            // bracket.
                            addGet().parseFromJson(_r.buf());
                        } while (_r.tryConsume((byte) ','));
                        _r.expect((byte) ']');
                    }
                }
                default -> {
                    // Skip unknown field
                    _r.skipValue();
                }
            }
        } while (_r.tryConsume((byte) ','));
        _r.expect((byte) '}');
    }

    @Override
    public void materialize() {
        for (int i = 0; i < _getsCount; i++) {
            gets[i].materialize();
        }
        _parsedBuffer = null;
    }

    public byte[] toByteArray() {
        // The array is sized exactly and the writer index is set to 0, so writeTo fills it from
        // the start. A wrapped heap buffer takes the backing-array path.
        final byte[] a = new byte[getSerializedSize()];
        final ByteBuf b = Unpooled.wrappedBuffer(a).writerIndex(0);
        writeTo(b);
        return a;
    }

    @Override
    public void parseFrom(byte[] a) {
        final ByteBuf b = Unpooled.wrappedBuffer(a);
        // All readable bytes of the array are parsed as one message.
        parseFrom(b, b.readableBytes());
    }

}
