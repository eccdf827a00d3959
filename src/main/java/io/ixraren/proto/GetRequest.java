/*
 * Holds a request message of four fields (key, includeValue, comparisonType, optional
 * secondaryIndexName) and converts it to and from protobuf wire bytes and JSON. Parsing from bytes
 * is lazy: string fields are recorded as offset and length into the parsed buffer and only decoded
 * into Strings on first read or by materialize, so that buffer must stay unchanged until then.
 * Setters, clear and parsing reset the cached serialized size, which writeTo relies on to reserve
 * space and set the final writer index. Fields still at their default value are left out of both
 * the binary and the JSON output, except secondaryIndexName, whose presence is tracked by a bit.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

public final class GetRequest implements LightProtoCodec.LightProtoMessage {
  private String key;

  /**
   * Start offset of the key bytes inside _parsedBuffer, or -1 when the key is held as a String or
   * absent.
   */
  private int _keyBufferIdx = -1;

  /**
   * UTF-8 byte length of the key; -1 means unset, and 0 (an empty key) is treated like unset when
   * writing, since only lengths above 0 are serialized.
   */
  private int _keyBufferLen = -1;

  private static final int _KEY_FIELD_NUMBER = 1;
  /**
   * Protobuf tag (field 1 << 3) | wire type 2, the length-delimited type.
   */
  private static final int _KEY_TAG = 10;
  private static final int _KEY_TAG_SIZE = LightProtoCodec.computeVarIntSize(_KEY_TAG);

  /**
   * Decodes from the parsed buffer on the first call after parsing and caches the String, so later
   * calls skip the decode.
   */
  public String getKey() {
    if (_keyBufferLen < 0) {
      return "";
    } else if (key == null) {
      key = LightProtoCodec.readString(_parsedBuffer, _keyBufferIdx, _keyBufferLen);
    }
    return key;
  }

  public GetRequest setKey(String key) {
    this.key = key;
    this._keyBufferIdx = -1;
    // Storing the UTF-8 length here lets getSerializedSize and writeTo size the field without
    // encoding it again.
    this._keyBufferLen = LightProtoCodec.computeStringUTF8Size(key);
    this._cachedSize = -1;
    return this;
  }

  public GetRequest clearKey() {
    this.key = null;
    this._keyBufferIdx = -1;
    this._keyBufferLen = -1;
    this._cachedSize = -1;
    return this;
  }

  private boolean includeValue;

  private static final int _INCLUDE_VALUE_FIELD_NUMBER = 2;
  /**
   * Tag (field 2 << 3) | wire type 0, a varint.
   */
  private static final int _INCLUDE_VALUE_TAG = 16;
  private static final int _INCLUDE_VALUE_TAG_SIZE =
      LightProtoCodec.computeVarIntSize(_INCLUDE_VALUE_TAG);
  /**
   * The bool value always takes one byte after its tag.
   */
  private static final int _INCLUDE_VALUE_TAG_TOTAL_SIZE = _INCLUDE_VALUE_TAG_SIZE + 1;

  public boolean isIncludeValue() {
    return this.includeValue;
  }

  public GetRequest setIncludeValue(boolean includeValue) {
    this.includeValue = includeValue;
    this._cachedSize = -1;
    return this;
  }

  public GetRequest clearIncludeValue() {
    this.includeValue = false;
    this._cachedSize = -1;
    return this;
  }

  /**
   * Enum value 0 is the default and is never written; parsing an unknown number keeps this
   * default.
   */
  private KeyComparisonType comparisonType = KeyComparisonType.valueOf(0);

  private static final int _COMPARISON_TYPE_FIELD_NUMBER = 3;
  /**
   * Tag (field 3 << 3) | wire type 0.
   */
  private static final int _COMPARISON_TYPE_TAG = 24;
  private static final int _COMPARISON_TYPE_TAG_SIZE =
      LightProtoCodec.computeVarIntSize(_COMPARISON_TYPE_TAG);

  public KeyComparisonType getComparisonType() {
    return this.comparisonType;
  }

  public GetRequest setComparisonType(KeyComparisonType comparisonType) {
    this.comparisonType = comparisonType;
    this._cachedSize = -1;
    return this;
  }

  public GetRequest clearComparisonType() {
    this.comparisonType = KeyComparisonType.valueOf(0);
    this._cachedSize = -1;
    return this;
  }

  private String secondaryIndexName;

  private int _secondaryIndexNameBufferIdx = -1;

  private int _secondaryIndexNameBufferLen = -1;

  private static final int _SECONDARY_INDEX_NAME_FIELD_NUMBER = 4;
  /**
   * Tag (field 4 << 3) | wire type 2.
   */
  private static final int _SECONDARY_INDEX_NAME_TAG = 34;
  private static final int _SECONDARY_INDEX_NAME_TAG_SIZE =
      LightProtoCodec.computeVarIntSize(_SECONDARY_INDEX_NAME_TAG);
  /**
   * Bit 3 of _bitField0 marks this field as set, so an empty name is still written when present,
   * unlike the key.
   */
  private static final int _SECONDARY_INDEX_NAME_MASK = 0b1000;

  private int _bitField0;

  public boolean hasSecondaryIndexName() {
    return (_bitField0 & _SECONDARY_INDEX_NAME_MASK) != 0;
  }

  public String getSecondaryIndexName() {
    if (!hasSecondaryIndexName()) {
      return "";
    } else if (secondaryIndexName == null) {
      secondaryIndexName =
          LightProtoCodec.readString(
              _parsedBuffer, _secondaryIndexNameBufferIdx, _secondaryIndexNameBufferLen);
    }
    return secondaryIndexName;
  }

  public GetRequest setSecondaryIndexName(String secondaryIndexName) {
    this.secondaryIndexName = secondaryIndexName;
    this._bitField0 |= _SECONDARY_INDEX_NAME_MASK;
    this._secondaryIndexNameBufferIdx = -1;
    this._secondaryIndexNameBufferLen = LightProtoCodec.computeStringUTF8Size(secondaryIndexName);
    this._cachedSize = -1;
    return this;
  }

  public GetRequest clearSecondaryIndexName() {
    this._bitField0 &= ~_SECONDARY_INDEX_NAME_MASK;
    this.secondaryIndexName = null;
    this._secondaryIndexNameBufferIdx = -1;
    this._secondaryIndexNameBufferLen = -1;
    this._cachedSize = -1;
    return this;
  }

  private static final int _REQUIRED_FIELDS_MASK0 = 0b0;

  private int _cachedSize;
  private ByteBuf _parsedBuffer;

  @Override
  public int writeTo(ByteBuf _b) {
    // The space is reserved first, then bytes are written by raw address (off-heap memory or the
    // backing array plus its offset) without moving the writer index.
    int _writeIdx = _b.writerIndex();
    int _serializedSize = getSerializedSize();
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

    // Example: key "abc" with includeValue true gives tag 10, length 3, three bytes, then tag 16
    // and 1, seven bytes in all, matching getSerializedSize.
    long _addr = _baseOffset + _writeIdx;
    if (_keyBufferLen > 0) {
      _addr = LightProtoCodec.writeRawByte(_base, _addr, _KEY_TAG);
      _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _keyBufferLen);
      // A buffer index of -1 means the key lives as a String; a negative result from
      // writeRawString falls back to writing through the ByteBuf.
      if (_keyBufferIdx == -1) {
        long _r = LightProtoCodec.writeRawString(_base, _addr, key, _keyBufferLen);
        if (_r >= 0) {
          _addr = _r;
        } else {
          // Moves the writer index to the current raw position before a ByteBuf-based write, then
          // rebuilds _addr from the advanced index so later raw writes continue after it.
          _b.writerIndex((int) (_addr - _baseOffset));
          LightProtoCodec.writeString(_b, key, _keyBufferLen);
          _addr = _baseOffset + _b.writerIndex();
        }
      } else {
        _b.writerIndex((int) (_addr - _baseOffset));
        // Key still unparsed: its original UTF-8 bytes are copied straight from the parsed buffer
        // with no decode and re-encode.
        _parsedBuffer.getBytes(_keyBufferIdx, _b, _keyBufferLen);
        _addr = _baseOffset + _b.writerIndex();
      }
    }
    if (includeValue) {
      _addr = LightProtoCodec.writeRawByte(_base, _addr, _INCLUDE_VALUE_TAG);
      _addr = LightProtoCodec.writeRawByte(_base, _addr, includeValue ? 1 : 0);
    }
    if (comparisonType.getValue() != 0) {
      _addr = LightProtoCodec.writeRawByte(_base, _addr, _COMPARISON_TYPE_TAG);
      _addr = LightProtoCodec.writeRawVarInt(_base, _addr, comparisonType.getValue());
    }
    if (hasSecondaryIndexName()) {
      _addr = LightProtoCodec.writeRawByte(_base, _addr, _SECONDARY_INDEX_NAME_TAG);
      _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _secondaryIndexNameBufferLen);
      if (_secondaryIndexNameBufferIdx == -1) {
        long _r =
            LightProtoCodec.writeRawString(
                _base, _addr, secondaryIndexName, _secondaryIndexNameBufferLen);
        if (_r >= 0) {
          _addr = _r;
        } else {
          _b.writerIndex((int) (_addr - _baseOffset));
          LightProtoCodec.writeString(_b, secondaryIndexName, _secondaryIndexNameBufferLen);
          _addr = _baseOffset + _b.writerIndex();
        }
      } else {
        _b.writerIndex((int) (_addr - _baseOffset));
        _parsedBuffer.getBytes(_secondaryIndexNameBufferIdx, _b, _secondaryIndexNameBufferLen);
        _addr = _baseOffset + _b.writerIndex();
      }
    }

    // The writer index is set from the precomputed size, so any drift between getSerializedSize
    // and the bytes actually written would leave a gap or overlap.
    _b.writerIndex(_writeIdx + _serializedSize);
    return _serializedSize;
  }

  @Override
  public int getSerializedSize() {
    // Any value of -1 or lower means stale; each mutator sets -1 so the next call recomputes.
    if (_cachedSize > -1) {
      return _cachedSize;
    }

    int _size = 0;

    if (_keyBufferLen > 0) {
      _size += _KEY_TAG_SIZE;
      _size += LightProtoCodec.computeVarIntSize(_keyBufferLen);
      _size += _keyBufferLen;
    }
    if (includeValue) {
      _size += _INCLUDE_VALUE_TAG_TOTAL_SIZE;
    }
    if (comparisonType.getValue() != 0) {
      _size += _COMPARISON_TYPE_TAG_SIZE;
      _size += LightProtoCodec.computeVarIntSize(comparisonType.getValue());
    }
    if (hasSecondaryIndexName()) {
      _size += _SECONDARY_INDEX_NAME_TAG_SIZE;
      _size += LightProtoCodec.computeVarIntSize(_secondaryIndexNameBufferLen);
      _size += _secondaryIndexNameBufferLen;
    }
    _cachedSize = _size;
    return _size;
  }

  @Override
  public int writeJsonTo(ByteBuf _b) {
    // Writes a JSON object with the same fields as the binary form, and returns the number of
    // bytes appended.
    int _wIdx = _b.writerIndex();
    _b.writeByte('{');
    boolean _first = true;
    // _first ensures a comma goes only before the second and later fields emitted.
    if (_keyBufferLen > 0) {
      if (!_first) {
        _b.writeByte(',');
      }
      _first = false;
      LightProtoCodec.writeJsonFieldName(_b, "key");
      LightProtoCodec.writeJsonString(_b, getKey());
    }
    if (includeValue) {
      if (!_first) {
        _b.writeByte(',');
      }
      _first = false;
      LightProtoCodec.writeJsonFieldName(_b, "includeValue");
      LightProtoCodec.writeJsonAscii(_b, Boolean.toString(includeValue));
    }
    if (comparisonType.getValue() != 0) {
      if (!_first) {
        _b.writeByte(',');
      }
      _first = false;
      LightProtoCodec.writeJsonFieldName(_b, "comparisonType");
      // The enum is written as its quoted constant name rather than its number.
      _b.writeByte('"');
      LightProtoCodec.writeJsonAscii(_b, comparisonType.name());
      _b.writeByte('"');
    }
    if (hasSecondaryIndexName()) {
      if (!_first) {
        _b.writeByte(',');
      }
      _first = false;
      LightProtoCodec.writeJsonFieldName(_b, "secondaryIndexName");
      LightProtoCodec.writeJsonString(_b, getSecondaryIndexName());
    }
    _b.writeByte('}');
    return _b.writerIndex() - _wIdx;
  }

  public String toJson() {
    return LightProtoCodec.toJson(this);
  }

  @Override
  public void parseFrom(ByteBuf _buffer, int _size) {
    // Clearing first drops any earlier values and the old buffer reference, and resets the cached
    // size.
    clear();

    // Reads exactly _size bytes from the current reader index; the buffer's reader index ends
    // after them.
    int _endIdx = _buffer.readerIndex() + _size;
    while (_buffer.readerIndex() < _endIdx) {
      int _tag = LightProtoCodec.readVarInt(_buffer);
      switch (_tag) {
        case _KEY_TAG:
          {
            // Only the length and offset are kept; the bytes are skipped here and decoded later by
            // getKey or materialize.
            _keyBufferLen = LightProtoCodec.readVarInt(_buffer);
            _keyBufferIdx = _buffer.readerIndex();
            _buffer.skipBytes(_keyBufferLen);
            continue;
          }

        case _INCLUDE_VALUE_TAG:
          {
            // Any varint other than 1 reads as false.
            this.includeValue = LightProtoCodec.readVarInt(_buffer) == 1;
            continue;
          }

        case _COMPARISON_TYPE_TAG:
          {
            KeyComparisonType _comparisonType =
                KeyComparisonType.valueOf(LightProtoCodec.readVarInt(_buffer));
            // valueOf returns null for a number with no matching constant, which leaves the
            // earlier value in place.
            if (_comparisonType != null) {
              this.comparisonType = _comparisonType;
            }
            continue;
          }

        case _SECONDARY_INDEX_NAME_TAG:
          {
            this._bitField0 |= _SECONDARY_INDEX_NAME_MASK;
            _secondaryIndexNameBufferLen = LightProtoCodec.readVarInt(_buffer);
            _secondaryIndexNameBufferIdx = _buffer.readerIndex();
            _buffer.skipBytes(_secondaryIndexNameBufferLen);
            continue;
          }

        default:
          {
            // Fields with other tags are skipped by their wire type, so newer senders with extra
            // fields still parse.
            LightProtoCodec.skipUnknownField(_tag, _buffer);
          }
      }
    }

    // Stored after the loop so the lazy getters and writeTo can read the recorded ranges from this
    // buffer.
    this._parsedBuffer = _buffer;
  }

  /**
   * Resets every field to its default and releases the parsed buffer reference, and returns this
   * for chaining.
   */
  public GetRequest clear() {
    key = null;
    _keyBufferIdx = -1;
    _keyBufferLen = -1;
    includeValue = false;
    comparisonType = KeyComparisonType.valueOf(0);
    secondaryIndexName = null;
    _secondaryIndexNameBufferIdx = -1;
    _secondaryIndexNameBufferLen = -1;
    this._parsedBuffer = null;
    _cachedSize = -1;
    _bitField0 = 0;

    return this;
  }

  /**
   * Copies decoded String values through the setters, so this object never shares the other's
   * parsed buffer; an unset key arrives as "", which has length 0 and so is still not serialized.
   */
  public GetRequest copyFrom(GetRequest _other) {
    _cachedSize = -1;
    setKey(_other.getKey());
    setIncludeValue(_other.includeValue);
    setComparisonType(_other.comparisonType);
    // The secondary index name is copied only when the other has it set.
    if (_other.hasSecondaryIndexName()) {
      setSecondaryIndexName(_other.getSecondaryIndexName());
    }

    return this;
  }

  @Override
  public void parseFromJson(byte[] _a) {
    parseFromJson(Unpooled.wrappedBuffer(_a));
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
   * Reads one object: an empty object returns at once, otherwise field/value pairs separated by
   * commas until no comma follows; unknown field names have their values skipped.
   */
  void _parseJsonObject(LightProtoCodec.JsonReader _r) {
    _r.expect((byte) '{');
    if (_r.tryConsume((byte) '}')) {
      return;
    }
    while (true) {
      String _fieldName = _r.readString();
      _r.expect((byte) ':');
      switch (_fieldName) {
        case "key":
          {
            setKey(_r.readString());
            break;
          }

        case "includeValue":
          {
            setIncludeValue(_r.readBool());
            break;
          }

        case "comparisonType":
          {
            // Enum values are read by constant name; a name with no match is ignored.
            KeyComparisonType _v = KeyComparisonType.valueOf(_r.readString());
            if (_v != null) {
              setComparisonType(_v);
            }
            break;
          }

        case "secondaryIndexName":
          {
            setSecondaryIndexName(_r.readString());
            break;
          }

        default:
          _r.skipValue();
      }
      if (!_r.tryConsume((byte) ',')) {
        break;
      }
    }
    _r.expect((byte) '}');
  }

  @Override
  public void materialize() {
    if (_keyBufferIdx >= 0) {
      key = LightProtoCodec.readString(_parsedBuffer, _keyBufferIdx, _keyBufferLen);
      _keyBufferIdx = -1;
    }
    if (_secondaryIndexNameBufferIdx >= 0) {
      secondaryIndexName =
          LightProtoCodec.readString(
              _parsedBuffer, _secondaryIndexNameBufferIdx, _secondaryIndexNameBufferLen);
      _secondaryIndexNameBufferIdx = -1;
    }
    _parsedBuffer = null;
  }

  public byte[] toByteArray() {
    byte[] bytes = new byte[getSerializedSize()];
    // Unpooled.wrappedBuffer starts with the writer index at the end of the array, so it is reset
    // to 0 before writing into the exact-size array.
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
