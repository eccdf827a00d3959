/*
 * Holds one optional string field and converts it to and from binary protobuf and JSON. After
 * parseFrom the string is only an offset and length into the parsed buffer and is decoded on the
 * first getNamespace call; setNamespace stores the string itself with offset -1. A length of -1
 * means unset, and an empty string (length 0) is omitted from both binary and JSON output.
 * getSerializedSize caches into _cachedSize, which setNamespace, clearNamespace and clear reset to
 * -1.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public final class ShardAssignmentsRequest implements LightProtoCodec.LightProtoMessage {
    // string namespace = 1;
    private String namespace;
    /**
     * Offset into _parsedBuffer, or -1 when the value is held in namespace or is unset.
     */
    private int _namespaceBufferIdx = -1;
    /**
     * UTF-8 byte length; -1 when unset.
     */
    private int _namespaceBufferLen = -1;
    private static final int _NAMESPACE_FIELD_NUMBER = 1;
    /**
     * Field 1 with wire type 2: (1 << 3) | 2 = 10.
     */
    private static final int _NAMESPACE_TAG = 10;
    private static final int _NAMESPACE_TAG_SIZE = LightProtoCodec.computeVarIntSize(_NAMESPACE_TAG);

    /**
     * Unset returns "" rather than null; a parsed value is decoded once and cached.
     */
    public String getNamespace() {
        if (_namespaceBufferLen < 0) return "";
        if (namespace == null)
            namespace = LightProtoCodec.readString(_parsedBuffer, _namespaceBufferIdx, _namespaceBufferLen);
        return namespace;
    }

    public ShardAssignmentsRequest setNamespace(String namespace) {
        this.namespace = namespace;
        this._namespaceBufferIdx = -1;
        // The byte length is computed here so that sizing needs no encoding later.
        this._namespaceBufferLen = LightProtoCodec.computeStringUTF8Size(namespace);
        _cachedSize = -1;
        return this;
    }

    public ShardAssignmentsRequest clearNamespace() {
        namespace = null;
        _namespaceBufferIdx = -1;
        _namespaceBufferLen = -1;
        _cachedSize = -1;
        return this;
    }

    // bitfield
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    private int _cachedSize;
    private ByteBuf _parsedBuffer;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        final int _serializedSize = getSerializedSize();
        _b.ensureWritable(_serializedSize);
        final Object _base;
        long _baseOffset;
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;
        // Both unset (-1) and empty (0) values are skipped.
        if (_namespaceBufferLen > 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _NAMESPACE_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _namespaceBufferLen);
            // Encodes a set string; otherwise the original bytes are copied from the parsed
            // buffer.
            if (_namespaceBufferIdx == -1) {
                long _r = LightProtoCodec.writeRawString(_base, _addr, namespace, _namespaceBufferLen);
                if (_r >= 0) {
                    _addr = _r;
                } else {
                    // Sync the writer index before the ByteBuf call and read it back afterwards.
                    _b.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(_b, namespace, _namespaceBufferLen);
                    _addr = _baseOffset + _b.writerIndex();
                }
            } else {
                // retain case, copy bytes from parsed buffer
                _b.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_namespaceBufferIdx, _b, _namespaceBufferLen);
                _addr = _baseOffset + _b.writerIndex();
            }
        }
        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    /**
     * For "abc": 1 tag byte + 1 length byte + 3 bytes = 5.
     */
    @Override
    public int getSerializedSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // field namespace
        if (_namespaceBufferLen > 0) {
            _size += _NAMESPACE_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_namespaceBufferLen);
            _size += _namespaceBufferLen;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(ByteBuf _b) {
        int _wIdx = _b.writerIndex();
        _b.writeByte('{');
        boolean _first = true;
        if (_namespaceBufferLen > 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "namespace");
            LightProtoCodec.writeJsonString(_b, getNamespace());
        }
        _b.writeByte('}');
        return _b.writerIndex() - _wIdx;
    }

    public String toJson() {
        return LightProtoCodec.toJson(this);
    }

    /**
     * If field 1 appears more than once, each occurrence overwrites the recorded offset, so the
     * last one wins.
     */
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _NAMESPACE_TAG: {
                    _namespaceBufferLen = LightProtoCodec.readVarInt(_buffer);
                    _namespaceBufferIdx = _buffer.readerIndex();
                    // Only the position is recorded; decoding waits for getNamespace.
                    _buffer.skipBytes(_namespaceBufferLen);
                    break;
                }
                default: {
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // The recorded offset stays valid only while this buffer's contents are unchanged.
        _parsedBuffer = _buffer;
    }

    public ShardAssignmentsRequest clear() {
        namespace = null;
        _namespaceBufferIdx = -1;
        _namespaceBufferLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies the decoded string, so this object does not reference the other's buffer; an unset
     * source becomes "" with length 0, which serializes the same as unset.
     */
    public ShardAssignmentsRequest copyFrom(ShardAssignmentsRequest _other) {
        _cachedSize = -1;
        setNamespace(_other.getNamespace());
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
        parseFromJson(_json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * Reads one JSON object; unknown fields are skipped.
     */
    void _parseJsonObject(LightProtoCodec.JsonReader _r) {
        _r.expect((byte) '{');
        if (_r.tryConsume((byte) '}')) return;
        do {
            String _fieldName = _r.readString();
            _r.expect((byte) ':');
            switch (_fieldName) {
                case "namespace" -> {
                    setNamespace(_r.readString());
                }
                default -> _r.skipValue();
            }
        } while (_r.tryConsume((byte) ','));
        _r.expect((byte) '}');
    }

    /**
     * Decodes the value out of the parsed buffer so the buffer reference can be dropped; later
     * writes then encode from the string.
     */
    @Override
    public void materialize() {
        if (_namespaceBufferIdx >= 0) {
            namespace = LightProtoCodec.readString(_parsedBuffer, _namespaceBufferIdx, _namespaceBufferLen);
            _namespaceBufferIdx = -1;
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

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
}
