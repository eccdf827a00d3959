/*
 * Holds a request message with an int64 shard and a string key, and converts it between protobuf
 * binary, JSON and this object. Setters and clear methods reset the cached size, which
 * getSerializedSize recomputes and writeTo uses both to reserve space and to commit the writer
 * index. parseFrom does not copy the key. It records the key's offset and length in the source
 * buffer and keeps that buffer, so getKey decodes it on first access and writeTo can copy the raw
 * bytes back out. materialize decodes any pending key and drops the buffer reference, after which
 * the object no longer reads from that buffer.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

public final class GetSequenceUpdatesRequest implements LightProtoCodec.LightProtoMessage {

    // optional int64 shard = 1;
    private long shard;

    private static final int _SHARD_FIELD_NUMBER = 1;
    /**
     * A protobuf tag is (field number << 3) | wire type, so 8 is field 1 with wire type 0
     * (varint).
     */
    private static final int _SHARD_TAG = 8;
    private static final int _SHARD_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SHARD_TAG);

    public long getShard() {
        return shard;
    }

    public GetSequenceUpdatesRequest setShard(long value) {
        this.shard = value;
        // Invalidates the cached size so the next getSerializedSize recomputes it; every mutator
        // in this class does the same.
        _cachedSize = -1;
        return this;
    }

    public GetSequenceUpdatesRequest clearShard() {
        shard = 0L;
        _cachedSize = -1;
        return this;
    }

    // optional string key = 2;
    private String key;
    /**
     * Offset of the key's UTF-8 bytes inside _parsedBuffer, or -1 when the key is held only as a
     * String (set directly, cleared or materialized).
     */
    private int _keyBufferIdx = -1;
    /**
     * UTF-8 byte length of the key; -1 means unset, which getKey reports as an empty string and
     * which sizing and writing skip, as they do a length of 0.
     */
    private int _keyBufferLen = -1;

    private static final int _KEY_FIELD_NUMBER = 2;
    private static final int _KEY_TAG = 18;
    private static final int _KEY_TAG_SIZE = LightProtoCodec.computeVarIntSize(_KEY_TAG);

    public String getKey() {
        if (_keyBufferLen < 0) {
            return "";
        }
        // Lazy decode: after parseFrom only the offset is known, so the String is built from
        // _parsedBuffer on the first call and cached. That buffer must still hold the parsed bytes
        // at that point.
        if (key == null) {
            key = LightProtoCodec.readString(_parsedBuffer, _keyBufferIdx, _keyBufferLen);
        }
        return key;
    }

    public GetSequenceUpdatesRequest setKey(String value) {
        this.key = value;
        _keyBufferIdx = -1;
        // The UTF-8 length is computed once here so sizing and writing need not re-encode;
        // resetting the index makes writeTo encode this String instead of copying previously
        // parsed bytes.
        _keyBufferLen = LightProtoCodec.computeStringUTF8Size(value);
        _cachedSize = -1;
        return this;
    }

    public GetSequenceUpdatesRequest clearKey() {
        key = null;
        _keyBufferIdx = -1;
        _keyBufferLen = -1;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;

    private int _cachedSize;

    /**
     * Buffer that parseFrom read from, kept so the key can be decoded or copied lazily; clear and
     * materialize set it to null.
     */
    private ByteBuf _parsedBuffer;

    @Override
    public int writeTo(final ByteBuf _b) {
        // Bulk write straight into the buffer's backing array or memory address,
        // after reserving the full serialized size once.
        final int _writeIdx = _b.writerIndex();
        final int _serializedSize = getSerializedSize();
        // ensureWritable may reallocate the buffer, so the memory address or backing array is read
        // only after it.
        _b.ensureWritable(_serializedSize);

        final Object _base;
        final long _baseOffset;
        // Direct buffers use their absolute memory address with a null base, and heap buffers use
        // their array plus the array base offset and the buffer's own offset, so one address
        // arithmetic serves both.
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;

        // optional int64 shard = 1;
        if (shard != 0) {
            // Zero is the default and is omitted. For example, shard 300 writes tag byte 8 and
            // then two varint bytes, since a varint carries 7 bits per byte, giving three bytes as
            // getSerializedSize counts.
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SHARD_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, shard);
        }

        // optional string key = 2;
        if (_keyBufferLen > 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _KEY_TAG);
            // Wire type 2 requires the byte-length prefix to come before the string bytes.
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _keyBufferLen);
            if (_keyBufferIdx == -1) {
                // A negative result sends the write to the ByteBuf-based writeString path below.
                final long _r = LightProtoCodec.writeRawString(_base, _addr, key, _keyBufferLen);
                if (_r >= 0) {
                    _addr = _r;
                } else {
                    // Slow path: move _b's writer index to _addr and write through the
                    // ByteBuf API, then continue from where it ended.
                    _b.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(_b, key, _keyBufferLen);
                    _addr = _baseOffset + _b.writerIndex();
                }
            } else {
                // Parsed-buffer passthrough path: bulk-copy through the safe bytebuf API.
                _b.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_keyBufferIdx, _b, _keyBufferLen);
                _addr = _baseOffset + _b.writerIndex();
            }
        }

        // Commit the final writer index.
        _b.writerIndex(_writeIdx + _serializedSize);
        // Returns the byte count written, which always equals getSerializedSize.
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        // The cache is used while it is non-negative, so a field change that skipped resetting
        // _cachedSize would make writeTo reserve and commit a stale size.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // optional int64 shard = 1;
        if (shard != 0) {
            _size += _SHARD_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(shard);
        }

        // optional string key = 2;
        if (_keyBufferLen > 0) {
            // Example: key "abc" adds 1 tag byte, 1 length byte and 3 data bytes, 5 in all.
            _size += _KEY_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_keyBufferLen);
            _size += _keyBufferLen;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(final ByteBuf _b) {
        final int _wIdx = _b.writerIndex();
        _b.writeByte('{');
        boolean _first = true;

        // optional int64 shard = 1;
        if (shard != 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "shard");
            // The int64 is written as a quoted decimal string, e.g. {"shard":"300"}, as the
            // protobuf JSON mapping does for 64-bit integers.
            _b.writeByte('"');
            LightProtoCodec.writeJsonAscii(_b, Long.toString(shard));
            _b.writeByte('"');
        }

        // optional string key = 2;
        if (_keyBufferLen > 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "key");
            LightProtoCodec.writeJsonString(_b, getKey());
        }

        _b.writeByte('}');
        // Returns the number of bytes appended; an all-default message yields {}, which is 2
        // bytes.
        return _b.writerIndex() - _wIdx;
    }

    public String toJson() {
        return LightProtoCodec.toJson(this);
    }

    @Override
    public void parseFrom(final ByteBuf _buffer, final int _size) {
        // Resetting first means any field absent from the input ends at its default.
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _SHARD_TAG: {
                    shard = LightProtoCodec.readVarInt64(_buffer);
                    break;
                }
                case _KEY_TAG: {
                    // Only the length and offset are recorded and the bytes are skipped. A
                    // repeated key tag overwrites them, so the last occurrence wins.
                    _keyBufferLen = LightProtoCodec.readVarInt(_buffer);
                    _keyBufferIdx = _buffer.readerIndex();
                    _buffer.skipBytes(_keyBufferLen);
                    break;
                }
                default:
                    // Unknown tags are skipped, so input carrying other fields still parses.
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Stored after the loop; the recorded key offset is an absolute index into this buffer,
        // which lazy reads and passthrough writes depend on.
        this._parsedBuffer = _buffer;
    }

    public GetSequenceUpdatesRequest clear() {
        shard = 0L;
        key = null;
        _keyBufferIdx = -1;
        _keyBufferLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies through the setters, so a parsed key in other is decoded to a String and this object
     * keeps no offset into other's buffer.
     */
    public GetSequenceUpdatesRequest copyFrom(final GetSequenceUpdatesRequest other) {
        _cachedSize = -1;
        setShard(other.shard);
        setKey(other.getKey());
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
        // An empty object {} leaves every field at its default.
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
                case "key": {
                    setKey(_r.readString());
                    break;
                }
                default:
                    // Values under unknown names are skipped. Repeated known names go through the
                    // setters in order, so the last one wins.
                    _r.skipValue();
                    break;
            }
        } while (_r.tryConsume((byte) ','));
        _r.expect((byte) '}');
    }

    @Override
    public void materialize() {
        // Decodes while the buffer is still held and clears the index so later writes encode from
        // the String; the length stays valid for sizing.
        if (_keyBufferIdx >= 0) {
            key = LightProtoCodec.readString(_parsedBuffer, _keyBufferIdx, _keyBufferLen);
            _keyBufferIdx = -1;
        }
        _parsedBuffer = null;
    }

    public byte[] toByteArray() {
        final byte[] _buf = new byte[getSerializedSize()];
        // wrappedBuffer starts with its writer index at the array's end, so it is reset to 0 for
        // writeTo to fill the exactly sized array from the start.
        final ByteBuf _b = Unpooled.wrappedBuffer(_buf).writerIndex(0);
        writeTo(_b);
        return _buf;
    }

    @Override
    public void parseFrom(final byte[] _a) {
        // wrappedBuffer shares the array instead of copying it, so the array must stay unchanged
        // until the key has been read or materialize has run.
        final ByteBuf _b = Unpooled.wrappedBuffer(_a);
        parseFrom(_b, _b.readableBytes());
    }
}
