/*
 * Holds a message with three 64-bit scalar fields and a string-keyed map of Notification messages,
 * and converts it to and from protobuf wire bytes and JSON. Parsing keeps each map key as an
 * offset and length into the source ByteBuf, decoding it to a String only when a lookup,
 * iteration, JSON output or materialize needs it, so that buffer stays referenced in _parsedBuffer
 * until materialize or clear. Each setter, clearer and put resets _cachedSize. writeTo first calls
 * getSerializedSize to reserve space, then writes raw bytes by address. Map entries live in
 * parallel arrays whose holder and value objects are reused after a clear.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BiConsumer;

public final class NotificationBatch implements LightProtoCodec.LightProtoMessage {

    private long shard;
    private static final int _SHARD_FIELD_NUMBER = 1;
    /**
     * Tag 8 is field 1 with wire type 0 (varint), that is (1 << 3) | 0; being below 128 it encodes
     * in one byte.
     */
    private static final int _SHARD_TAG = 8;
    private static final int _SHARD_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SHARD_TAG);

    public long getShard() {
        return shard;
    }

    public NotificationBatch setShard(final long shard) {
        this.shard = shard;
        _cachedSize = -1;
        return this;
    }

    public NotificationBatch clearShard() {
        this.shard = 0L;
        _cachedSize = -1;
        return this;
    }

    private long offset;
    private static final int _OFFSET_FIELD_NUMBER = 2;
    /**
     * Field 2 with wire type 0: (2 << 3) | 0 = 16.
     */
    private static final int _OFFSET_TAG = 16;
    private static final int _OFFSET_TAG_SIZE = LightProtoCodec.computeVarIntSize(_OFFSET_TAG);

    public long getOffset() {
        return offset;
    }

    public NotificationBatch setOffset(final long offset) {
        this.offset = offset;
        _cachedSize = -1;
        return this;
    }

    public NotificationBatch clearOffset() {
        this.offset = 0L;
        _cachedSize = -1;
        return this;
    }

    private long timestamp;
    private static final int _TIMESTAMP_FIELD_NUMBER = 3;
    /**
     * Field 3 with wire type 1, a fixed 64-bit value: (3 << 3) | 1 = 25, so the timestamp is
     * written as eight little-endian bytes rather than as a varint.
     */
    private static final int _TIMESTAMP_TAG = 25;
    private static final int _TIMESTAMP_TAG_SIZE = LightProtoCodec.computeVarIntSize(_TIMESTAMP_TAG);
    /**
     * One tag byte plus the eight fixed bytes, counted whenever timestamp is nonzero.
     */
    private static final int _TIMESTAMP_TAG_TOTAL_SIZE = _TIMESTAMP_TAG_SIZE + 8;

    public long getTimestamp() {
        return timestamp;
    }

    public NotificationBatch setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
        _cachedSize = -1;
        return this;
    }

    public NotificationBatch clearTimestamp() {
        this.timestamp = 0L;
        _cachedSize = -1;
        return this;
    }

    /**
     * Parallel arrays where slot i of keys and values forms one map entry. Only the first
     * _notificationsCount slots are live; slots past the count keep old objects for reuse.
     */
    private LightProtoCodec.StringHolder[] _notificationsKeys = null;
    private Notification[] _notificationsValues = null;
    private int _notificationsCount = 0;
    /**
     * Key-to-slot lookup table, built only once the map holds more than ten entries and dropped by
     * clear.
     */
    private HashMap<String, Integer> _notificationsIndex = null;
    private static final int _NOTIFICATIONS_FIELD_NUMBER = 4;
    /**
     * Field 4 with wire type 2 (length-delimited): (4 << 3) | 2 = 34. Each map entry is a nested
     * message whose key is its field 1 (tag 10) and whose value is its field 2 (tag 18), both
     * length-delimited.
     */
    private static final int _NOTIFICATIONS_TAG = 34;
    private static final int _NOTIFICATIONS_TAG_SIZE = LightProtoCodec.computeVarIntSize(_NOTIFICATIONS_TAG);
    private static final int _NOTIFICATIONS_TAG_KEY_TAG = 10;
    private static final int _NOTIFICATIONS_TAG_VALUE_TAG = 18;

    public int getNotificationsCount() {
        return _notificationsCount;
    }

    /**
     * Throws rather than returning null when the key is absent.
     */
    public Notification getNotifications(final String key) {
        final int _idx = _findNotificationsKeyIndex(key);
        if (_idx < 0) {
            throw new IllegalArgumentException("Key not found in map field 'notifications'");
        }
        return _notificationsValues[_idx];
    }

    /**
     * Visits entries in slot order, decoding each still-undecoded key from the parsed buffer and
     * keeping the String in its holder for later calls.
     */
    public void forEachNotifications(final BiConsumer<String, Notification> consumer) {
        for (int _i = 0; _i < _notificationsCount; _i++) {
            final LightProtoCodec.StringHolder _ksh = _notificationsKeys[_i];
            if (_ksh.s == null) {
                _ksh.s = LightProtoCodec.readString(_parsedBuffer, _ksh.idx, _ksh.len);
            }
            final String _k = _ksh.s;
            final Notification _v = _notificationsValues[_i];
            consumer.accept(_k, _v);
        }
    }

    /**
     * Returns the slot of key or -1. Up to ten entries it scans linearly. Above ten it builds the
     * HashMap once from all decoded keys and answers from it afterwards. If parsing stored the
     * same key twice, the map keeps the later slot while the scan returns the earlier one.
     */
    private int _findNotificationsKeyIndex(final String key) {
        if (_notificationsCount == 0) return -1;
        if (_notificationsCount > 10) {
            if (_notificationsIndex == null) {
                _notificationsIndex = new HashMap<>();
                for (int _i = 0; _i < _notificationsCount; _i++) {
                    final LightProtoCodec.StringHolder _sh = _notificationsKeys[_i];
                    if (_sh.s == null) {
                        _sh.s = LightProtoCodec.readString(_parsedBuffer, _sh.idx, _sh.len);
                    }
                    _notificationsIndex.put(_sh.s, _i);
                }
            }
            final Integer _idx = _notificationsIndex.get(key);
            return (_idx != null) ? _idx : -1;
        }
        for (int _i = 0; _i < _notificationsCount; _i++) {
            final LightProtoCodec.StringHolder _sh = _notificationsKeys[_i];
            if (_sh.s == null) {
                _sh.s = LightProtoCodec.readString(_parsedBuffer, _sh.idx, _sh.len);
            }
            if (key.equals(_sh.s)) return _i;
        }
        return -1;
    }

    /**
     * Allocates four slots on first use and doubles both arrays when full, for example 4 to 8 to
     * 16; it must run before slot _notificationsCount is written.
     */
    private void _ensureNotificationsCapacity() {
        if (_notificationsKeys == null) {
            _notificationsKeys = new LightProtoCodec.StringHolder[4];
            _notificationsValues = new Notification[4];
        }
        if (_notificationsKeys.length == _notificationsCount) {
            _notificationsKeys = Arrays.copyOf(_notificationsKeys, _notificationsCount * 2);
            _notificationsValues = Arrays.copyOf(_notificationsValues, _notificationsCount * 2);
        }
    }

    /**
     * Returns the value for key, adding an empty entry when the key is absent. An existing value
     * is returned as it is, and the cached size is still reset because the caller may change the
     * returned message.
     */
    public Notification putNotifications(final String key) {
        final int _idx = _findNotificationsKeyIndex(key);
        if (_idx >= 0) {
            _cachedSize = -1;
            return _notificationsValues[_idx];
        }
        _ensureNotificationsCapacity();
        // Reuses a holder left over from an earlier clear, if one exists.
        LightProtoCodec.StringHolder _ksh = _notificationsKeys[_notificationsCount];
        if (_ksh == null) {
            _ksh = new LightProtoCodec.StringHolder();
            _notificationsKeys[_notificationsCount] = _ksh;
        }
        _ksh.s = key;
        // idx -1 marks the key as held only as a String, so writeTo encodes it instead of copying
        // it from the parsed buffer; len keeps its UTF-8 byte count for sizing.
        _ksh.idx = -1;
        _ksh.len = LightProtoCodec.computeStringUTF8Size(key);
        // A reused value may still hold data from before a clear, so it is cleared.
        if (_notificationsValues[_notificationsCount] == null) {
            _notificationsValues[_notificationsCount] = new Notification();
        } else {
            _notificationsValues[_notificationsCount].clear();
        }
        // Only an index that already exists needs the new key; otherwise the next lookup past ten
        // entries builds it from all keys.
        if (_notificationsIndex != null) {
            _notificationsIndex.put(key, _notificationsCount);
        }
        _cachedSize = -1;
        return _notificationsValues[_notificationsCount++];
    }

    /**
     * Resets the live holders and values but keeps the arrays and objects for reuse; the parsed
     * buffer reference stays in place.
     */
    public NotificationBatch clearNotifications() {
        for (int _i = 0; _i < _notificationsCount; _i++) {
            final LightProtoCodec.StringHolder _sh = _notificationsKeys[_i];
            _sh.s = null;
            _sh.idx = -1;
            _sh.len = -1;
        }
        for (int _i = 0; _i < _notificationsCount; _i++) {
            _notificationsValues[_i].clear();
        }
        _notificationsCount = 0;
        _notificationsIndex = null;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    /**
     * A zero mask means no field of this message is required.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    /**
     * The buffer the last parseFrom read from; undecoded keys point into it by index and length,
     * so its bytes must stay unchanged until materialize or clear.
     */
    private ByteBuf _parsedBuffer;

    /**
     * Serialized size from the last getSerializedSize call, or -1 when a change has made it stale.
     */
    private int _cachedSize;

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        // The whole size is reserved up front so the raw writes below never need to grow the
        // buffer.
        final int _serializedSize = getSerializedSize();
        _b.ensureWritable(_serializedSize);
        final Object _base;
        long _baseOffset;
        // Raw writers take a base object and an address: null plus the native memory address for
        // direct buffers, or the backing array plus its base offset for heap buffers. _addr then
        // moves forward as bytes are written, and _addr - _baseOffset is the matching writer
        // index.
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        long _addr = _baseOffset + _writeIdx;
        // Zero scalars are omitted, in step with getSerializedSize.
        if (shard != 0L) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SHARD_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, shard);
        }
        if (offset != 0L) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _OFFSET_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, offset);
        }
        if (timestamp != 0L) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _TIMESTAMP_TAG);
            _addr = LightProtoCodec.writeRawLittleEndian64(_base, _addr, timestamp);
        }
        for (int _i = 0; _i < _notificationsCount; _i++) {
            int _entrySize = 0;
            // Key tag 10 and value tag 18 are below 128, so each takes one byte. For a two-byte
            // key and a five-byte value, the entry is 1+1+2 + 1+1+5 = 11 bytes, written after tag
            // 34 and a length varint of 11.
            _entrySize++; // tag for key field
            _entrySize += LightProtoCodec.computeVarIntSize(_notificationsKeys[_i].len)
                    + _notificationsKeys[_i].len;
            _entrySize++; // tag for value field
            final int _msgSize__i = _notificationsValues[_i].getSerializedSize();
            _entrySize += LightProtoCodec.computeVarIntSize(_msgSize__i) + _msgSize__i;

            // Write map entry
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _NOTIFICATIONS_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _entrySize);

            // Write key
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _NOTIFICATIONS_TAG_KEY_TAG);
            final LightProtoCodec.StringHolder _ksh = _notificationsKeys[_i];
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _ksh.len);
            // A key set from a String is encoded directly. If writeRawString returns a negative
            // result, the writer index is synced from _addr, the ByteBuf string writer is used
            // instead, and _addr is rebuilt from the new index.
            if (_ksh.idx == -1) {
                final long _r = LightProtoCodec.writeRawString(_base, _addr, _ksh.s, _ksh.len);
                if (_r >= 0L) {
                    _addr = _r;
                } else {
                    _b.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(_b, _ksh.s, _ksh.len);
                    _addr = _baseOffset + _b.writerIndex();
                }
            } else {
                // A key still pointing into the parsed buffer is copied as raw UTF-8 bytes,
                // without decoding.
                _b.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_ksh.idx, _b, _ksh.len);
                _addr = _baseOffset + _b.writerIndex();
            }

            // Write value
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _NOTIFICATIONS_TAG_VALUE_TAG);
            _addr = LightProtoCodec.writeRawVarInt(
                    _base, _addr, _notificationsValues[_i].getSerializedSize());
            // The nested message writes through the ByteBuf API, so the writer index must be
            // synced before the call and _addr re-read after it.
            _b.writerIndex((int) (_addr - _baseOffset));
            _notificationsValues[_i].writeTo(_b);
            _addr = _baseOffset + _b.writerIndex();
        }
        // Sets the final writer index from the precomputed size, since the raw writes above do not
        // move it.
        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    @Override
    public int getSerializedSize() {
        // Any non-negative value is taken as current; mutators reset it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        if (shard != 0L) {
            _size += _SHARD_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(shard);
        }
        if (offset != 0L) {
            _size += _OFFSET_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(offset);
        }
        if (timestamp != 0L) {
            _size += _TIMESTAMP_TAG_TOTAL_SIZE;
        }
        for (int _i = 0; _i < _notificationsCount; _i++) {
            int _entrySize = 0;
            _entrySize++; // tag for key field
            _entrySize += LightProtoCodec.computeVarIntSize(_notificationsKeys[_i].len)
                    + _notificationsKeys[_i].len;
            _entrySize++; // tag for value field
            final int _msgSize__i = _notificationsValues[_i].getSerializedSize();
            _entrySize += LightProtoCodec.computeVarIntSize(_msgSize__i) + _msgSize__i;
            // Each entry costs its one-byte tag, the varint of its length and the entry bytes; in
            // the example above that is 1 + 1 + 11 = 13.
            _size +=
                    _NOTIFICATIONS_TAG_SIZE
                            + LightProtoCodec.computeVarIntSize(_entrySize)
                            + _entrySize;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int writeJsonTo(ByteBuf _b) {
        // 64-bit numbers are written as quoted strings, zero scalars are omitted, and the map
        // becomes a JSON object keyed by its string keys.
        final int _wIdx = _b.writerIndex();
        _b.writeByte('{');
        // _first decides whether a comma goes before the next field.
        boolean _first = true;
        if (shard != 0L) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "shard");
            _b.writeByte('"');
            LightProtoCodec.writeJsonAscii(_b, Long.toString(shard));
            _b.writeByte('"');
        }
        if (offset != 0L) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "offset");
            _b.writeByte('"');
            LightProtoCodec.writeJsonAscii(_b, Long.toString(offset));
            _b.writeByte('"');
        }
        if (timestamp != 0L) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "timestamp");
            _b.writeByte('"');
            LightProtoCodec.writeJsonAscii(_b, Long.toString(timestamp));
            _b.writeByte('"');
        }
        if (_notificationsCount > 0) {
            if (!_first) _b.writeByte(',');
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "notifications");
            _b.writeByte('{');
            for (int _i = 0; _i < _notificationsCount; _i++) {
                if (_i > 0) _b.writeByte(',');
                final LightProtoCodec.StringHolder _ksh = _notificationsKeys[_i];
                if (_ksh.s == null) {
                    _ksh.s = LightProtoCodec.readString(_parsedBuffer, _ksh.idx, _ksh.len);
                }
                LightProtoCodec.writeJsonString(_b, _ksh.s);
                _b.writeByte(':');
                _notificationsValues[_i].writeJsonTo(_b);
            }
            _b.writeByte('}');
        }
        _b.writeByte('}');
        // Returns the number of bytes appended.
        return _b.writerIndex() - _wIdx;
    }

    public String toJson() {
        return LightProtoCodec.toJson(this);
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Parsing replaces all content rather than merging into it.
        clear();
        // _size bounds the message, so tags are read only until the reader index reaches this end.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {
                case _SHARD_TAG:
                    shard = LightProtoCodec.readVarInt64(_buffer);
                    continue;
                case _OFFSET_TAG:
                    offset = LightProtoCodec.readVarInt64(_buffer);
                    continue;
                case _TIMESTAMP_TAG:
                    timestamp = LightProtoCodec.readFixedInt64(_buffer);
                    continue;
                case _NOTIFICATIONS_TAG: {
                    final int _notificationsEntrySize = LightProtoCodec.readVarInt(_buffer);
                    // Each entry is read within its own length; its key and value may come in
                    // either order.
                    final int _notificationsEntryEnd = _buffer.readerIndex() + _notificationsEntrySize;
                    int _notificationsKeyLen = 0;
                    int _notificationsKeyIdx = -1;
                    _ensureNotificationsCapacity();
                    while (_buffer.readerIndex() < _notificationsEntryEnd) {
                        final int _notificationsEntryTag = LightProtoCodec.readVarInt(_buffer);
                        switch (_notificationsEntryTag) {
                            case _NOTIFICATIONS_TAG_KEY_TAG: {
                                _notificationsKeyLen = LightProtoCodec.readVarInt(_buffer);
                                // Only the key's position and length are kept and its bytes
                                // skipped; decoding waits until a lookup or output first needs the
                                // key.
                                _notificationsKeyIdx = _buffer.readerIndex();
                                _buffer.skipBytes(_notificationsKeyLen);
                                continue;
                            }
                            case _NOTIFICATIONS_TAG_VALUE_TAG: {
                                final int _notificationsMsgSize = LightProtoCodec.readVarInt(_buffer);
                                // The value is parsed straight into the next slot, reusing any
                                // Notification already there.
                                if (_notificationsValues[_notificationsCount] == null) {
                                    _notificationsValues[_notificationsCount] = new Notification();
                                }
                                _notificationsValues[_notificationsCount].parseFrom(
                                        _buffer, _notificationsMsgSize);
                                continue;
                            }
                            default:
                                // Unknown fields inside an entry are skipped.
                                LightProtoCodec.skipUnknownField(_notificationsEntryTag, _buffer);
                        }
                    }
                    // The entry is committed only after its whole length is read. Duplicate keys
                    // are not merged: each entry on the wire takes a new slot.
                    LightProtoCodec.StringHolder _notificationsKsh = _notificationsKeys[_notificationsCount];
                    if (_notificationsKsh == null) {
                        _notificationsKsh = new LightProtoCodec.StringHolder();
                        _notificationsKeys[_notificationsCount] = _notificationsKsh;
                    }
                    _notificationsKsh.s = null;
                    _notificationsKsh.idx = _notificationsKeyIdx;
                    _notificationsKsh.len = _notificationsKeyLen;
                    _notificationsCount++;
                    continue;
                }
                default:
                    // Skipped fields are not written back by writeTo.
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
            }
        }
        // Stored last so that undecoded keys can later be read from this buffer; it must not be
        // released or overwritten while such keys remain.
        _parsedBuffer = _buffer;
    }

    /**
     * Unlike clearNotifications, also zeroes the scalars and drops the parsed buffer.
     */
    public NotificationBatch clear() {
        shard = 0L;
        offset = 0L;
        timestamp = 0L;
        for (int _i = 0; _i < _notificationsCount; _i++) {
            final LightProtoCodec.StringHolder _sh = _notificationsKeys[_i];
            _sh.s = null;
            _sh.idx = -1;
            _sh.len = -1;
        }
        for (int _i = 0; _i < _notificationsCount; _i++) {
            _notificationsValues[_i].clear();
        }
        _notificationsCount = 0;
        _notificationsIndex = null;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces. Scalars are overwritten, each of _other's entries is put by key
     * and its value copied in, and entries present only here remain. Decoding _other's keys caches
     * the Strings in _other's own holders.
     */
    public NotificationBatch copyFrom(final NotificationBatch _other) {
        _cachedSize = -1;
        setShard(_other.shard);
        setOffset(_other.offset);
        setTimestamp(_other.timestamp);
        for (int _i = 0; _i < _other._notificationsCount; _i++) {
            final LightProtoCodec.StringHolder _ksh = _other._notificationsKeys[_i];
            if (_ksh.s == null) {
                _ksh.s = LightProtoCodec.readString(_other._parsedBuffer, _ksh.idx, _ksh.len);
            }
            final String _key = _ksh.s;
            putNotifications(_key).copyFrom(_other._notificationsValues[_i]);
        }
        return this;
    }

    @Override
    public void parseFromJson(final byte[] bytes) {
        // Wraps the array without copying it.
        parseFromJson(Unpooled.wrappedBuffer(bytes));
    }

    @Override
    public void parseFromJson(final ByteBuf _b) {
        // Clears first, so the JSON fully replaces the current content.
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(_b));
    }

    public void parseFromJson(final String _json) {
        parseFromJson(_json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads one JSON object. An empty object leaves the cleared fields at zero, and the values of
     * unknown field names are skipped.
     */
    void _parseJsonObject(final LightProtoCodec.JsonReader _r) {
        _r.expect((byte) '{');
        if (_r.tryConsume((byte) '}')) {
            return;
        }
        do {
            final String _fieldName = _r.readString();
            _r.expect((byte) ':');
            switch (_fieldName) {
                case "shard": {
                    // Setters are used so that each field read also resets the cached size.
                    setShard(_r.readLong());
                    break;
                }
                case "offset": {
                    setOffset(_r.readLong());
                    break;
                }
                case "timestamp": {
                    setTimestamp(_r.readLong());
                    break;
                }
                case "notifications": {
                    _r.expect((byte) '{');
                    if (!_r.tryConsume((byte) '}')) {
                        do {
                            final String _key = _r.readString();
                            _r.expect((byte) ':');
                            // Each key gets its entry through putNotifications, so a key repeated
                            // in the JSON hands back the same value rather than adding a slot; the
                            // value is parsed from the reader's underlying buffer.
                            putNotifications(_key).parseFromJson(_r.buf());
                        } while (_r.tryConsume((byte) ','));
                        _r.expect((byte) '}');
                    }
                    break;
                }
                default:
                    _r.skipValue();
                    break;
            }
        } while (_r.tryConsume((byte) ','));
        _r.expect((byte) '}');
    }

    @Override
    public void materialize() {
        // Decodes every pending key and sets idx to -1, so that writeTo later encodes keys from
        // Strings. It then materializes each value and drops the buffer reference, after which
        // this message no longer reads from the parsed buffer.
        for (int _i = 0; _i < _notificationsCount; _i++) {
            final LightProtoCodec.StringHolder _ksh = _notificationsKeys[_i];
            if (_ksh.s == null && _ksh.idx >= 0) {
                _ksh.s = LightProtoCodec.readString(_parsedBuffer, _ksh.idx, _ksh.len);
            }
            _ksh.idx = -1;
        }
        for (int _i = 0; _i < _notificationsCount; _i++) {
            _notificationsValues[_i].materialize();
        }
        _parsedBuffer = null;
    }

    public byte[] toByteArray() {
        // The array is sized exactly, and writerIndex(0) makes writeTo start at its beginning
        // instead of after the wrapped content.
        final byte[] bytes = new byte[getSerializedSize()];
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(final byte[] bytes) {
        // The whole array is parsed as one message. Undecoded keys read from it until materialize,
        // so it must not be changed before then.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
}
