/*
 * Holds a repeated list of strings and converts it between the protobuf wire format, JSON and Java
 * strings. Keys added in code carry their own String. Keys read by parseFrom carry only an offset
 * and byte length into the parsed ByteBuf, and getKeyAt or materialize decodes them on first use,
 * so that buffer must stay readable and unchanged until materialize detaches it. Mutators reset a
 * cached serialized size, which getSerializedSize recomputes and writeTo relies on.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("MismatchedQueryAndUpdateOfStringBuilder")
public final class ListResponse implements LightProtoCodec.LightProtoMessage {
    /**
     * Backing array of reusable holders; only the first _keysCount slots are live, and slots past
     * it may hold cleared holders kept for reuse. A holder with idx -1 owns its string in s, while
     * idx >= 0 points into _parsedBuffer.
     */
    private LightProtoCodec.StringHolder[] keys = null;

    private int _keysCount = 0;

    public int getKeysCount() {
        return _keysCount;
    }

    /**
     * A parsed key is decoded from _parsedBuffer on first request and the String is cached in the
     * holder, so later calls return the same instance without decoding again.
     */
    public String getKeyAt(int idx) {
        if ((idx >= 0) && (idx < _keysCount)) {
            var _sh = keys[idx];
            if (_sh.s == null) {
                _sh.s = LightProtoCodec.readString(_parsedBuffer, _sh.idx, _sh.len);
            }
            return _sh.s;
        }
        throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" +
                _keysCount + ") for field 'keys'");
    }

    /**
     * Returns a new ArrayList on each call, filled through getKeyAt, so calling it decodes every
     * key that is still lazy; an empty message gets the shared immutable empty list instead.
     */
    public List<String> getKeysList() {
        if (_keysCount == 0) {
            return Collections.emptyList();
        }

        var _l = new ArrayList<String>();
        for (var i = 0; i < _keysCount; i++) {
            _l.add(getKeyAt(i));
        }
        return _l;
    }

    /**
     * Stores the string with idx -1 so writeTo encodes it from s, and precomputes its UTF-8 byte
     * length for sizing; e.g. "é" gives len 2.
     */
    public void addKey(String key) {
        var _sh = _newKeyStringHolder();
        _cachedSize = -1;

        _sh.s = key;
        _sh.idx = -1;
        _sh.len = LightProtoCodec.computeStringUTF8Size(_sh.s);
    }

    public ListResponse addAllKeys(Iterable<String> keys) {
        for (var _s : keys) {
            addKey(_s);
        }
        return this;
    }

    /**
     * Claims the next slot, growing the array from 4 by doubling (4, 8, 16...) when it is full,
     * and reuses a holder left by an earlier clear before allocating one. The count is bumped
     * here, so callers must fill the returned holder.
     */
    private LightProtoCodec.StringHolder _newKeyStringHolder() {
        if (keys == null) {
            keys = new LightProtoCodec.StringHolder[4];
        }

        if (keys.length == _keysCount) {
            keys = Arrays.copyOf(keys, _keysCount * 2);
        }

        var _sh = keys[_keysCount];
        if (_sh == null) {
            _sh = new LightProtoCodec.StringHolder();
            keys[_keysCount] = _sh;
        }

        _keysCount++;
        return _sh;
    }

    /**
     * Resets the live holders but keeps them and the array for reuse; unlike clear, it leaves
     * _parsedBuffer set.
     */
    public ListResponse clearKeys() {
        for (var i = 0; i < _keysCount; i++) {
            var _sh = keys[i];
            _sh.s = null;
            _sh.idx = -1;
            _sh.len = -1;
        }
        _keysCount = 0;
        _cachedSize = -1;
        return this;
    }

    private static final int _KEYS_FIELD_NUMBER = 1;
    /**
     * Protobuf tag for field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10, which fits
     * in one byte.
     */
    private static final int _KEYS_TAG = 10;
    private static final int _KEYS_TAG_SIZE = LightProtoCodec.computeVarIntSize(_KEYS_TAG);

    private int _bitField0;

    private static final int _REQUIRED_FIELDS_MASK0 =
            0;

    /**
     * -1 means stale; every mutator sets it so the next getSerializedSize recomputes.
     */
    private int _cachedSize;
    private ByteBuf _parsedBuffer;

    @Override
    public int writeTo(ByteBuf _b) {
        // Bytes are written through raw addresses: a direct buffer uses its memory address with a
        // null base, and a heap buffer uses its backing array plus the array base offset. Room for
        // the full size is ensured first so the raw writes stay in bounds.
        var _writeIdx = _b.writerIndex();
        var _serializedSize = getSerializedSize();
        _b.ensureWritable(_serializedSize);

        Object _base;
        long _baseOffset;

        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }

        long _addr = _baseOffset + _writeIdx;

        // Serialize repeated: keys
        for (var i = 0; i < _keysCount; i++) {
            var _sh = keys[i];
            // Emit key 1, wiretype 2
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _KEYS_TAG);

            // Write length, then string bytes
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _sh.len);
            if (_sh.idx == -1) {
                var _r = LightProtoCodec.writeRawString(_base, _addr, _sh.s, _sh.len);
                // A negative result falls back to the ByteBuf path: the writer index is moved to
                // the current raw position, the string is written normally, and the raw position
                // is resynced.
                if (_r >= 0L) {
                    _addr = _r;
                } else {
                    _b.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(_b, _sh.s, _sh.len);
                    _addr = _baseOffset + _b.writerIndex();
                }
            } else {
                // A parsed key is copied as its original bytes from _parsedBuffer without
                // decoding, again syncing the writer index around the ByteBuf copy.
                _b.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_sh.idx, _b, _sh.len);
                _addr = _baseOffset + _b.writerIndex();
            }
        }

        // The writer index ends at start plus the computed size, so that size must match the bytes
        // actually written.
        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        // Compute size of repeated field: keys
        for (var i = 0; i < _keysCount; i++) {
            var _sh = keys[i];
            // Each key costs tag + varint length + bytes; e.g. "abc" is 1 + 1 + 3 = 5 bytes.
            _size += _KEYS_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_sh.len) + _sh.len;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(ByteBuf _b) {
        var _wIdx = _b.writerIndex();
        _b.writeByte('{');
        var _first = true;

        // Write repeated: keys
        if (_keysCount > 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "keys");

            _b.writeByte('[');
            for (var i = 0; i < _keysCount; i++) {
                if (i > 0) {
                    _b.writeByte(',');
                }
                LightProtoCodec.writeJsonString(_b, getKeyAt(i));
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
        // Parsing replaces any current content rather than appending.
        clear();

        var _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            var _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _KEYS_TAG: { // keys
                    var _keysSh = _newKeyStringHolder();
                    _keysSh.len = LightProtoCodec.readVarInt(_buffer);
                    // Only the offset and length are stored and the bytes are skipped; decoding
                    // waits for getKeyAt or materialize.
                    _keysSh.idx = _buffer.readerIndex();
                    _buffer.skipBytes(_keysSh.len);
                    break;
                }
                default: {
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                }
            }
        }

        // Kept so lazy keys can be read later; the parsed bytes must stay valid until materialize.
        _parsedBuffer = _buffer;
    }

    public ListResponse clear() {
        for (var i = 0; i < _keysCount; i++) {
            var _sh = keys[i];
            _sh.s = null;
            _sh.idx = -1;
            _sh.len = -1;
        }
        _keysCount = 0;
        _parsedBuffer = null;

        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Appends the other message's keys after any already present, reading them through getKeyAt so
     * this message owns the strings and does not reference the other's buffer.
     */
    public ListResponse copyFrom(ListResponse _other) {
        _cachedSize = -1;
        for (var i = 0; i < _other.getKeysCount(); i++) {
            addKey(_other.getKeyAt(i));
        }

        return this;
    }

    @Override
    public void parseFromJson(byte[] _bytes) {
        parseFromJson(Unpooled.wrappedBuffer(_bytes));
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
     * Expects one JSON object with comma-separated fields; "keys" must be an array of strings,
     * appended through addKey, and any other field's value is skipped.
     */
    void _parseJsonObject(LightProtoCodec.JsonReader _r) {
        _r.expect((byte) '{');
        if (_r.tryConsume((byte) '}')) {
            return;
        }
        do {
            var _fieldName = _r.readString();
            _r.expect((byte) ':');

            switch (_fieldName) {
                case "keys": {
                    _r.expect((byte) '[');
                    if (!_r.tryConsume((byte) ']')) {
                        do {
                            addKey(_r.readString());
                        } while (_r.tryConsume((byte) ','));
                        _r.expect((byte) ']');
                    }
                    break;
                }
                default: {
                    _r.skipValue();
                    break;
                }
            }
        } while (_r.tryConsume((byte) ','));
        _r.expect((byte) '}');
    }

    @Override
    public void materialize() {
        // Decodes each key that is still lazy and marks every holder as owning its string, after
        // which this message no longer reads from the source buffer.
        for (var i = 0; i < _keysCount; i++) {
            var _sh = keys[i];
            if ((_sh.s == null) && (_sh.idx >= 0)) {
                _sh.s = LightProtoCodec.readString(_parsedBuffer, _sh.idx, _sh.len);
            }
            _sh.idx = -1;
        }
        _parsedBuffer = null;
    }

    /**
     * Sizes the array exactly and resets the wrapped buffer's writer index to 0, because
     * wrappedBuffer starts with the whole array marked readable.
     */
    public byte[] toByteArray() {
        byte[] bytes = new byte[getSerializedSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

}
