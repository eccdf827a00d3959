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

public final class ReadResponse implements LightProtoCodec.LightProtoMessage {
    /**
     * The array may be longer than _getsCount; slots past the count keep cleared GetResponse
     * objects for reuse.
     */
    private GetResponse[] gets = null;
    private int _getsCount = 0;
    private static final int _GETS_FIELD_NUMBER = 1;
    /**
     * Tag 10 is field 1 with wire type 2 (length-delimited): each element is written as tag,
     * varint byte length, then its bytes.
     */
    private static final int _GETS_TAG = 10;
    private static final int _GETS_TAG_SIZE = LightProtoCodec.computeVarIntSize(_GETS_TAG);
    public int getGetsCount() {
        return _getsCount;
    }
    public GetResponse getGetAt(int idx) {
        if (idx < 0 || idx >= _getsCount) {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _getsCount + ") for field 'gets'");
        }
        return gets[idx];
    }
    public List<GetResponse> getGetsList() {
        if (_getsCount == 0) {
            return Collections.emptyList();
        }
        // Copies only the live prefix, so the returned list is detached from later changes.
        return Arrays.asList(Arrays.copyOfRange(gets, 0, _getsCount));
    }
    /**
     * Capacity grows 4, 8, 16 by doubling. An existing object in the next slot is handed back
     * instead of allocating a new one.
     */
    public GetResponse addGet()  {
        if (this.gets == null) {
            this.gets = new GetResponse[4];
        }
        if (this.gets.length == _getsCount) {
            this.gets = Arrays.copyOf(this.gets, _getsCount * 2);
        }
        if (this.gets[_getsCount] == null) {
            this.gets[_getsCount] = new GetResponse();
        }
        this._cachedSize = -1;
        return gets[_getsCount++];
    }
    public ReadResponse addAllGets(Iterable<GetResponse> gets) {
        for (var _o : gets) {
            addGet().copyFrom(_o);
        }
        return this;
    }
    /**
     * Elements are cleared, not dropped, so their instances can be refilled by the next addGet.
     */
    public ReadResponse clearGets() {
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
     * A value of -1 marks the size as stale; the initial 0 is already correct for an empty
     * message.
     */
    private int _cachedSize;
    private ByteBuf _parsedBuffer;

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        // The size is computed before writing so the buffer can be grown once and the final writer
        // index can be set to start plus size.
        final int _serializedSize = getSerializedSize();
        _b.ensureWritable(_serializedSize);

        final Object _base;
        final long _baseOffset;
        // Direct buffers are written at their native address, heap buffers through the backing
        // array at the base offset plus arrayOffset.
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;

        for (int i = 0; i < _getsCount; i++) {
            final var _item = gets[i];
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _GETS_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _item.getSerializedSize());
            // The writer index is moved to the raw cursor before delegating, because the nested
            // writeTo appends at the writer index; the cursor is then re-read from it.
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

        int _size = 0;
        // Example: two gets of 3 and 200 bytes give (1 + 1 + 3) + (1 + 2 + 200) = 208, since 200
        // needs a two-byte length varint.
        for (int i = 0; i < _getsCount; i++) {
            final var _item = gets[i];
            _size += _GETS_TAG_SIZE;
            final int MsgsizeGets = _item.getSerializedSize();
            _size += LightProtoCodec.computeVarIntSize(MsgsizeGets) + MsgsizeGets;
        }
        this._cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(ByteBuf _b) {
        final int _wIdx = _b.writerIndex();
        _b.writeByte('{');
        boolean _first = true;
        // With no gets the output is just an empty object, because the list is omitted rather than
        // written as an empty array.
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
        // Parsing stops at readerIndex plus _size, and each tag 10 found appends another element.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _GETS_TAG -> {
                    // gets
                    final int _getsSize = LightProtoCodec.readVarInt(_buffer);
                    // The nested parse is bounded by the length read just before it.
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

    public ReadResponse clear() {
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
     * Nothing is cleared first, so the source's gets are appended after any already held.
     */
    public ReadResponse copyFrom(ReadResponse _other) {
        this._cachedSize = -1;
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
        // An empty object leaves the message cleared.
        if (_r.tryConsume((byte) '}')) {
            return;
        }
        do {
            final String _fieldName = _r.readString();
            _r.expect((byte) ':');
            switch (_fieldName) {
                case "gets" -> {
                    // gets
                    _r.expect((byte) '[');
                    if (!_r.tryConsume((byte) ']')) {
                        do {
                            // Each nested object is parsed by the element's own parseFromJson from
                            // the shared buffer, then commas separate further elements.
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
        // The exact-size array with writer index 0 lets writeTo fill it from the first byte.
        final byte[] a = new byte[getSerializedSize()];
        final ByteBuf b = Unpooled.wrappedBuffer(a).writerIndex(0);
        writeTo(b);
        return a;
    }

    @Override
    public void parseFrom(byte[] a) {
        final ByteBuf b = Unpooled.wrappedBuffer(a);
        // The whole array is parsed as a single message.
        parseFrom(b, b.readableBytes());
    }

}
