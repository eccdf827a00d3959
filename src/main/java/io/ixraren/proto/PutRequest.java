/*
 * Holds one put request as a protobuf message and converts it between in-memory fields, the
 * protobuf binary wire format on Netty ByteBufs, and JSON. Parsing with parseFrom does not decode
 * strings or bytes right away: it records each one's offset and length in the source buffer,
 * getters decode on demand, and writeTo copies untouched bytes straight back out. Optional scalar
 * and string fields track presence in the shared bit field _bitField0, while key and value count
 * as present only through a positive length. Every mutator resets _cachedSize, and writeTo relies
 * on getSerializedSize returning the exact byte count before it writes through raw memory
 * addresses. Until materialize or clear runs, the message keeps a reference to the parsed buffer,
 * so that buffer must stay valid and unchanged while lazy fields may still be read.
 */
package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Generated protobuf message class PutRequest
 */
public final class PutRequest implements LightProtoCodec.LightProtoMessage {

    // string key = 1;
    private String key;
    /**
     * Offset of the key's UTF-8 bytes in _parsedBuffer, or -1 when the key was set as a String or
     * is absent; -1 together with a non-negative length means the String in key is the source.
     */
    private int _keyBufferIdx = -1;
    /**
     * Byte length of the encoded key; -1 marks the key as absent, and writeTo and
     * getSerializedSize emit the key only when this is above zero.
     */
    private int _keyBufferLen = -1;

    private static final int _KEY_FIELD_NUMBER = 1;
    /**
     * A protobuf tag is the field number shifted left three bits ORed with the wire type; for key
     * that is (1 << 3) | 2 = 10, wire type 2 meaning length-delimited. The other tags below follow
     * the same rule, e.g. value gives 18 and sessionId gives (4 << 3) | 0 = 32.
     */
    private static final int _KEY_TAG = (_KEY_FIELD_NUMBER << 3) | 2;
    /**
     * Precomputed once so getSerializedSize need not size the tag on every call; every tag in this
     * class is below 128 and so takes a single varint byte, which is also why writeTo can emit
     * tags with writeRawByte.
     */
    private static final int _KEY_TAG_SIZE = LightProtoCodec.computeVarIntSize(_KEY_TAG);

    /**
     * Returns the value of the key field
     */
    public String getKey() {
        // Key has no presence bit; a negative length is the only sign that it was never set or
        // parsed, and the empty string is returned then.
        if (_keyBufferLen < 0) {
            return "";
        }
        // Lazy decode: after parseFrom only the offset and length are known, so the first call
        // decodes from _parsedBuffer and caches the String for later calls.
        if (key == null) {
            key = LightProtoCodec.readString(_parsedBuffer, _keyBufferIdx, _keyBufferLen);
        }
        return key;
    }

    /**
     * Set the key field to the given value
     */
    public PutRequest setKey(final String key) {
        this.key = key;
        this._keyBufferIdx = -1;
        // The byte length is computed now so getSerializedSize can sum it without encoding the
        // string; the index of -1 set above makes writeTo encode this String instead of copying
        // parsed bytes.
        this._keyBufferLen = LightProtoCodec.computeStringUTF8Size(key);
        // Any change invalidates the cached serialized size, and the next getSerializedSize
        // recomputes it.
        this._cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of the key field
     */
    public PutRequest clearKey() {
        this.key = null;
        this._keyBufferIdx = -1;
        // -1 rather than 0 marks the field absent, which is what getKey checks.
        this._keyBufferLen = -1;
        this._cachedSize = -1;
        return this;
    }


    // bytes value = 2;
    private ByteBuf value = null;
    /**
     * Offset of the value bytes inside _parsedBuffer after parseFrom; -1 when the bytes live in
     * the value slice instead.
     */
    private int _valueIdx = -1;
    /**
     * Number of value bytes, or -1 when absent; only lengths above zero are serialized.
     */
    private int _valueLen = -1;

    private static final int _VALUE_FIELD_NUMBER = 2;
    private static final int _VALUE_TAG = (_VALUE_FIELD_NUMBER << 3) | 2;
    private static final int _VALUE_TAG_SIZE = LightProtoCodec.computeVarIntSize(_VALUE_TAG);

    /**
     * Returns the size of the value field
     */
    public int getValueSize() {
        // Absent and empty values both report zero.
        if (_valueLen < 0) {
            return 0;
        }
        return _valueLen;
    }

    /**
     * Copies the content of the 'value' bytes field into a new byte array
     */
    public byte[] getValue() {
        // Returns a fresh array on each call, so callers may modify it without affecting the
        // message.
        if (_valueLen < 0) {
            return new byte[0];
        }
        // The slice covers exactly _valueLen bytes, so its readable byte count sizes the copy.
        ByteBuf _b = getValueSlice();
        byte[] res = new byte[_b.readableBytes()];
        _b.getBytes(0, res);
        return res;
    }

    /**
     * Returns a ByteBuf with the content of the value field.
     * <p>
     * This ByteBuf is only guaranteed to be valid as long as the parsed input buffer is valid
     */
    public ByteBuf getValueSlice() {
        if (_valueLen < 0) {
            return Unpooled.EMPTY_BUFFER;
        }
        // Parsed messages keep no value buffer of their own; this slice shares memory with the
        // input buffer and becomes invalid once that buffer is released or reused.
        if (value == null) {
            // Slice the original parsed buffer
            return _parsedBuffer.slice(_valueIdx, _valueLen);
        }

        // Slicing again per call gives each caller independent reader and writer indexes over the
        // same stored bytes.
        return value.slice(0, _valueLen);
    }

    /**
     * Set the value field to the given value
     */
    public PutRequest setValue(final byte[] value) {
        // Netty's wrappedBuffer does not copy the array, so changes made to the array after this
        // call still show up when the message is written.
        setValue(Unpooled.wrappedBuffer(value));
        return this;
    }

    /**
     * Set the value field to the given value
     */
    public PutRequest setValue(final ByteBuf value) {
        // slice() covers only the readable region and shares content with the caller's buffer;
        // moving that buffer's reader index later does not change what is stored, but writing into
        // its bytes does.
        this.value = value.slice();
        // Switches writeTo and writeJsonTo from the parsed-buffer path to the stored slice.
        _valueIdx = -1;
        // The bytes readable at the time of the call are kept as a slice, and so is their length.
        _valueLen = value.readableBytes();
        this._cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of the value field
     */
    public PutRequest clearValue() {
        this.value = null;
        this._valueIdx = -1;
        this._valueLen = -1;
        this._cachedSize = -1;
        return this;
    }


    // expectedVersionId = 3;
    private long expectedVersionId;

    private static final int _EXPECTED_VERSION_ID_FIELD_NUMBER = 3;
    private static final int _EXPECTED_VERSION_ID_TAG = (_EXPECTED_VERSION_ID_FIELD_NUMBER << 3) | 0;
    private static final int _EXPECTED_VERSION_ID_TAG_SIZE = LightProtoCodec.computeVarIntSize(_EXPECTED_VERSION_ID_TAG);
    /**
     * Presence bit for field 3; each optional field's bit position is its field number minus one,
     * so sessionId uses bit 3 and overrideModificationsCount bit 9.
     */
    private static final int _EXPECTED_VERSION_ID_MASK = 0x1 << 2;

    /**
     * Returns true if field expectedVersionId is set (has been assigned a value) and false
     * otherwise
     */
    public boolean hasExpectedVersionId() {
        // Presence is tracked apart from the value, so a field set explicitly to 0 still counts as
        // present and is serialized.
        return (_bitField0 & _EXPECTED_VERSION_ID_MASK) != 0;
    }

    /**
     * Returns the value of the expectedVersionId field
     */
    public long getExpectedVersionId() {
        // Returns 0 when the field is absent after clear or parseFrom; hasExpectedVersionId tells
        // that apart from an explicit 0.
        return expectedVersionId;
    }

    /**
     * Set the expectedVersionId field to the given value
     */
    public PutRequest setExpectedVersionId(final long expectedVersionId) {
        this.expectedVersionId = expectedVersionId;
        // Setting the bit is what makes writeTo, getSerializedSize and writeJsonTo include the
        // field.
        _bitField0 |= _EXPECTED_VERSION_ID_MASK;
        this._cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of the expectedVersionId field
     */
    public PutRequest clearExpectedVersionId() {
        // The value is reset to 0 as well so the getter matches an absent field.
        _bitField0 &= ~_EXPECTED_VERSION_ID_MASK;
        this.expectedVersionId = 0L;
        this._cachedSize = -1;
        return this;
    }


    // sessionId = 4;
    private long sessionId;

    private static final int _SESSION_ID_FIELD_NUMBER = 4;
    private static final int _SESSION_ID_TAG = (_SESSION_ID_FIELD_NUMBER << 3) | 0;
    private static final int _SESSION_ID_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SESSION_ID_TAG);
    private static final int _SESSION_ID_MASK = 0x1 << 3;

    /**
     * Returns true if field sessionId is set (has been assigned a value) and false
     * otherwise
     */
    public boolean hasSessionId() {
        // Same bit-field presence scheme as expectedVersionId, on bit 3.
        return (_bitField0 & _SESSION_ID_MASK) != 0;
    }

    /**
     * Returns the value of the sessionId field
     */
    public long getSessionId() {
        return sessionId;
    }

    /**
     * Set the sessionId field to the given value
     */
    public PutRequest setSessionId(final long sessionId) {
        this.sessionId = sessionId;
        _bitField0 |= _SESSION_ID_MASK;
        this._cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of the sessionId field
     */
    public PutRequest clearSessionId() {
        _bitField0 &= ~_SESSION_ID_MASK;
        this.sessionId = 0L;
        this._cachedSize = -1;
        return this;
    }


    // string clientIdentity = 5;
    private String clientIdentity;
    /**
     * Offset of clientIdentity's UTF-8 bytes in _parsedBuffer, or -1 when the String field holds
     * the value.
     */
    private int _clientIdentityBufferIdx = -1;
    private int _clientIdentityBufferLen = -1;

    private static final int _CLIENT_IDENTITY_FIELD_NUMBER = 5;
    private static final int _CLIENT_IDENTITY_TAG = (_CLIENT_IDENTITY_FIELD_NUMBER << 3) | 2;
    private static final int _CLIENT_IDENTITY_TAG_SIZE = LightProtoCodec.computeVarIntSize(_CLIENT_IDENTITY_TAG);
    private static final int _CLIENT_IDENTITY_MASK = 0x1 << 4;

    /**
     * Returns true if field clientIdentity is set (has been assigned a value) and false
     * otherwise
     */
    public boolean hasClientIdentity() {
        return (_bitField0 & _CLIENT_IDENTITY_MASK) != 0;
    }

    /**
     * Returns the value of the clientIdentity field
     */
    public String getClientIdentity() {
        // Unlike key, presence comes from the bit field, so an explicitly set empty string is
        // still reported as present and is written with a zero length prefix.
        if (!hasClientIdentity()) {
            return "";
        }
        // Decoded lazily from the parsed buffer on first access, then cached.
        if (clientIdentity == null) {
            clientIdentity =
                    LightProtoCodec.readString(_parsedBuffer, _clientIdentityBufferIdx, _clientIdentityBufferLen);
        }
        return clientIdentity;
    }

    /**
     * Set the clientIdentity field to the given value
     */
    public PutRequest setClientIdentity(final String clientIdentity) {
        this.clientIdentity = clientIdentity;
        _bitField0 |= _CLIENT_IDENTITY_MASK;
        this._clientIdentityBufferIdx = -1;
        // The length is recorded up front because getSerializedSize needs it and writeTo passes it
        // to the raw string writer.
        this._clientIdentityBufferLen = LightProtoCodec.computeStringUTF8Size(clientIdentity);
        this._cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of the clientIdentity field
     */
    public PutRequest clearClientIdentity() {
        _bitField0 &= ~_CLIENT_IDENTITY_MASK;
        this.clientIdentity = null;
        this._clientIdentityBufferIdx = -1;
        this._clientIdentityBufferLen = -1;
        this._cachedSize = -1;
        return this;
    }


    // string partitionKey = 6;
    private String partitionKey;
    private int _partitionKeyBufferIdx = -1;
    private int _partitionKeyBufferLen = -1;

    private static final int _PARTITION_KEY_FIELD_NUMBER = 6;
    private static final int _PARTITION_KEY_TAG = (_PARTITION_KEY_FIELD_NUMBER << 3) | 2;
    private static final int _PARTITION_KEY_TAG_SIZE = LightProtoCodec.computeVarIntSize(_PARTITION_KEY_TAG);
    private static final int _PARTITION_KEY_MASK = 0x1 << 5;

    /**
     * Returns true if field partitionKey is set (has been assigned a value) and false
     * otherwise
     */
    public boolean hasPartitionKey() {
        return (_bitField0 & _PARTITION_KEY_MASK) != 0;
    }

    /**
     * Returns the value of the partitionKey field
     */
    public String getPartitionKey() {
        // Presence and lazy decoding work as for clientIdentity, on bit 5.
        if (!hasPartitionKey()) {
            return "";
        }
        if (partitionKey == null) {
            partitionKey =
                    LightProtoCodec.readString(_parsedBuffer, _partitionKeyBufferIdx, _partitionKeyBufferLen);
        }
        return partitionKey;
    }

    /**
     * Set the partitionKey field to the given value
     */
    public PutRequest setPartitionKey(final String partitionKey) {
        this.partitionKey = partitionKey;
        _bitField0 |= _PARTITION_KEY_MASK;
        this._partitionKeyBufferIdx = -1;
        this._partitionKeyBufferLen = LightProtoCodec.computeStringUTF8Size(partitionKey);
        this._cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of the partitionKey field
     */
    public PutRequest clearPartitionKey() {
        _bitField0 &= ~_PARTITION_KEY_MASK;
        this.partitionKey = null;
        this._partitionKeyBufferIdx = -1;
        this._partitionKeyBufferLen = -1;
        this._cachedSize = -1;
        return this;
    }


    // repeated sequenceKeyDelta = 7;
    private long[] sequenceKeyDeltas = null;
    /**
     * Number of used slots in sequenceKeyDeltas; the array may be longer, and slots past this
     * count hold stale values that are never read.
     */
    private int _sequenceKeyDeltasCount = 0;

    private static final int _SEQUENCE_KEY_DELTA_FIELD_NUMBER = 7;
    private static final int _SEQUENCE_KEY_DELTA_TAG = (_SEQUENCE_KEY_DELTA_FIELD_NUMBER << 3) | 0;
    private static final int _SEQUENCE_KEY_DELTA_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SEQUENCE_KEY_DELTA_TAG);
    /**
     * Tag for the packed form, (7 << 3) | 2 = 58: one length-prefixed run of varints. writeTo
     * always uses this form, while parseFrom accepts both it and the unpacked tag 56.
     */
    private static final int _SEQUENCE_KEY_DELTA_TAG_PACKED = (_SEQUENCE_KEY_DELTA_FIELD_NUMBER << 3) | 2;

    /**
     * Returns the number of items in the 'sequenceKeyDelta' field
     */
    public int getSequenceKeyDeltasCount() {
        return _sequenceKeyDeltasCount;
    }

    /**
     * Returns the value of the sequenceKeyDelta field at index 'idx'
     */
    public long getSequenceKeyDeltaAt(final int idx) {
        // Bounds are checked against the count rather than the array length, so stale slots left
        // by clearSequenceKeyDelta cannot be read.
        if (idx >= 0 && idx < _sequenceKeyDeltasCount) {
            return sequenceKeyDeltas[idx];
        }

        throw new IndexOutOfBoundsException(
                "Index " + idx + " is out of the list size (" + _sequenceKeyDeltasCount + ") for field " + "'sequence_key_delta'");
    }

    /**
     * Append a new value to the sequenceKeyDelta field
     */
    public void addSequenceKeyDelta(final long sequenceKeyDelta) {
        if (sequenceKeyDeltas == null) {
            // The first append allocates room for four values.
            sequenceKeyDeltas = new long[4];
        }

        // Grows by doubling when full, e.g. the fifth append copies four values into an array of
        // eight, keeping appends amortized constant time.
        if (this.sequenceKeyDeltas.length == _sequenceKeyDeltasCount) {
            this.sequenceKeyDeltas = Arrays.copyOf(this.sequenceKeyDeltas, _sequenceKeyDeltasCount * 2);
        }
        this._cachedSize = -1;
        sequenceKeyDeltas[_sequenceKeyDeltasCount++] = sequenceKeyDelta;
    }

    /**
     * Removes all the values of the sequenceKeyDelta field and set its size to zero
     */
    public PutRequest clearSequenceKeyDelta() {
        // The array is kept for reuse; only the count drops to zero.
        this._sequenceKeyDeltasCount = 0;
        this._cachedSize = -1;
        return this;
    }


    // repeated SecondaryIndex secondaryIndexes = 8;
    private SecondaryIndex[] secondaryIndexes = null;
    /**
     * Number of live entries in secondaryIndexes; entries beyond it are cleared objects kept for
     * reuse.
     */
    private int _secondaryIndexesCount = 0;

    private static final int _SECONDARY_INDEXES_FIELD_NUMBER = 8;
    private static final int _SECONDARY_INDEXES_TAG = (_SECONDARY_INDEXES_FIELD_NUMBER << 3) | 2;
    private static final int _SECONDARY_INDEXES_TAG_SIZE = LightProtoCodec.computeVarIntSize(_SECONDARY_INDEXES_TAG);

    /**
     * Returns the number of items in the 'secondaryIndexes' field
     */
    public int getSecondaryIndexesCount() {
        return _secondaryIndexesCount;
    }

    /**
     * Returns the value of the secondaryIndexes field at index 'idx'
     */
    public SecondaryIndex getSecondaryIndexeAt(final int idx) {
        if (idx >= 0 && idx < _secondaryIndexesCount) {
            return secondaryIndexes[idx];
        }

        throw new IndexOutOfBoundsException(
                "Index " + idx + " is out of the list size (" + _secondaryIndexesCount + ") for field " + "'secondary_indexes'");
    }

    /**
     * The list of items in the secondaryIndexes field
     */
    public List<SecondaryIndex> getSecondaryIndexesList() {
        // With no entries, including before any allocation, an immutable empty list is returned.
        if (_secondaryIndexesCount == 0) {
            return Collections.emptyList();
        }

        // The list is backed by a copy of the used range, so it is fixed-size and changing the
        // list does not touch this message; the elements are the same SecondaryIndex objects, so
        // changing them does change this message.
        return Arrays.asList(Arrays.copyOfRange(secondaryIndexes, 0, _secondaryIndexesCount));
    }

    /**
     * Add a new element to the secondaryIndexes repeated field
     */
    public SecondaryIndex addSecondaryIndexe() {
        // First use allocates four slots; later growth doubles as for sequenceKeyDeltas.
        if (secondaryIndexes == null) {
            secondaryIndexes = new SecondaryIndex[4];
        }
        if (secondaryIndexes.length == _secondaryIndexesCount) {
            secondaryIndexes = Arrays.copyOf(secondaryIndexes, _secondaryIndexesCount * 2);
        }
        // A slot past the count may still hold an object cleared by clearSecondaryIndexes or
        // clear; it is reused instead of allocating a new one.
        if (secondaryIndexes[_secondaryIndexesCount] == null) {
            secondaryIndexes[_secondaryIndexesCount] = new SecondaryIndex();
        }
        // The returned element stays stored in the array, so the caller fills it in place.
        this._cachedSize = -1;
        return (secondaryIndexes[_secondaryIndexesCount++]);
    }

    /**
     * Add copies of all the given elements to the secondaryIndexes repeated field
     */
    public PutRequest addAllSecondaryIndexes(Iterable<SecondaryIndex> secondaryIndexes) {
        for (SecondaryIndex _o : secondaryIndexes) {
            // Each element is copied into a new or reused slot, so later changes to the given
            // objects do not affect this message.
            addSecondaryIndexe().copyFrom(_o);
        }
        return this;
    }

    /**
     * Removes all the values of the secondaryIndexes field and set its size to zero
     */
    public PutRequest clearSecondaryIndexes() {
        // Each used element is cleared so a later addSecondaryIndexe can reuse it in a clean
        // state.
        for (int i = 0; i < _secondaryIndexesCount; i++) {
            secondaryIndexes[i].clear();
        }
        this._secondaryIndexesCount = 0;
        this._cachedSize = -1;
        return this;
    }


    // overrideVersionId = 9;
    private long overrideVersionId;

    private static final int _OVERRIDE_VERSION_ID_FIELD_NUMBER = 9;
    private static final int _OVERRIDE_VERSION_ID_TAG = (_OVERRIDE_VERSION_ID_FIELD_NUMBER << 3) | 0;
    private static final int _OVERRIDE_VERSION_ID_TAG_SIZE = LightProtoCodec.computeVarIntSize(_OVERRIDE_VERSION_ID_TAG);
    private static final int _OVERRIDE_VERSION_ID_MASK = 0x1 << 8;

    /**
     * Returns true if field overrideVersionId is set (has been assigned a value) and false
     * otherwise
     */
    public boolean hasOverrideVersionId() {
        return (_bitField0 & _OVERRIDE_VERSION_ID_MASK) != 0;
    }

    /**
     * Returns the value of the overrideVersionId field
     */
    public long getOverrideVersionId() {
        return overrideVersionId;
    }

    /**
     * Set the overrideVersionId field to the given value
     */
    public PutRequest setOverrideVersionId(final long overrideVersionId) {
        this.overrideVersionId = overrideVersionId;
        _bitField0 |= _OVERRIDE_VERSION_ID_MASK;
        this._cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of the overrideVersionId field
     */
    public PutRequest clearOverrideVersionId() {
        _bitField0 &= ~_OVERRIDE_VERSION_ID_MASK;
        this.overrideVersionId = 0L;
        this._cachedSize = -1;
        return this;
    }


    // overrideModificationsCount = 10;
    private long overrideModificationsCount;

    private static final int _OVERRIDE_MODIFICATIONS_COUNT_FIELD_NUMBER = 10;
    private static final int _OVERRIDE_MODIFICATIONS_COUNT_TAG =
            (_OVERRIDE_MODIFICATIONS_COUNT_FIELD_NUMBER << 3) | 0;
    private static final int _OVERRIDE_MODIFICATIONS_COUNT_TAG_SIZE =
            LightProtoCodec.computeVarIntSize(_OVERRIDE_MODIFICATIONS_COUNT_TAG);
    private static final int _OVERRIDE_MODIFICATIONS_COUNT_MASK = 0x1 << 9;

    /**
     * Returns true if field overrideModificationsCount is set (has been assigned a value) and
     * false otherwise
     */
    public boolean hasOverrideModificationsCount() {
        return (_bitField0 & _OVERRIDE_MODIFICATIONS_COUNT_MASK) != 0;
    }

    /**
     * Returns the value of the overrideModificationsCount field
     */
    public long getOverrideModificationsCount() {
        return overrideModificationsCount;
    }

    /**
     * Set the overrideModificationsCount field to the given value
     */
    public PutRequest setOverrideModificationsCount(final long overrideModificationsCount) {
        this.overrideModificationsCount = overrideModificationsCount;
        _bitField0 |= _OVERRIDE_MODIFICATIONS_COUNT_MASK;
        this._cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of the overrideModificationsCount field
     */
    public PutRequest clearOverrideModificationsCount() {
        _bitField0 &= ~_OVERRIDE_MODIFICATIONS_COUNT_MASK;
        this.overrideModificationsCount = 0L;
        this._cachedSize = -1;
        return this;
    }


    /**
     * Presence bits for the optional scalar and string fields, one per field at position field
     * number minus one; zeroed by clear.
     */
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    /**
     * Serialized size cache; a negative value means stale. Setters, adders, clear methods and
     * clear store -1, and getSerializedSize fills it.
     */
    private int _cachedSize;
    /**
     * Buffer the last parseFrom read from; lazy string and bytes fields index into it until
     * materialize or clear drops the reference.
     */
    private ByteBuf _parsedBuffer;

    /**
     * Serializes the message and writes it to the given Netty ByteBuf.
     */
    @Override
    public int writeTo(ByteBuf _b) {
        // The start position is remembered so the final writer index can be set to start plus
        // size.
        final int _writeIdx = _b.writerIndex();
        final int _serializedSize = getSerializedSize();
        // Capacity is reserved before the memory address or array is taken below, because
        // ensureWritable may reallocate the buffer; with room for the whole message already
        // present, later writes through the ByteBuf have no need to move the memory.
        _b.ensureWritable(_serializedSize);

        final Object _base;
        final long _baseOffset;
        // Raw writes need either the native address of a direct buffer or the backing array of a
        // heap buffer plus its offset; in Netty, array() throws UnsupportedOperationException on a
        // buffer that has neither.
        if (_b.hasMemoryAddress()) {
            _base = null;
            _baseOffset = _b.memoryAddress();
        } else {
            _base = _b.array();
            _baseOffset = LightProtoCodec.BYTE_ARRAY_BASE_OFFSET + _b.arrayOffset();
        }
        // _addr is an absolute position, base offset plus writer index. Raw writes advance only
        // _addr and leave the writer index untouched, so every switch to ByteBuf methods first
        // sets the writer index from _addr and afterwards recomputes _addr from it.
        long _addr = _baseOffset + _writeIdx;

        // Only a positive length is written, so an absent key and an empty key both produce no
        // bytes.
        if (_keyBufferLen > 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _KEY_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _keyBufferLen);
            // Index -1 means the key was set as a String and must be encoded as UTF-8; otherwise
            // it came from parseFrom and its original bytes are copied unchanged.
            if (_keyBufferIdx == -1) {
                final long _r = LightProtoCodec.writeRawString(_base, _addr, key, _keyBufferLen);
                // A negative return means the raw writer did not finish, and the string is written
                // again from the same position through the ByteBuf.
                if (_r >= 0) {
                    _addr = _r;
                } else {
                    // The raw write failed, fall back to writing through the ByteBuf
                    _b.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(_b, key, _keyBufferLen);
                    _addr = _baseOffset + _b.writerIndex();
                }
            } else {
                // Value did not change, re-use the original bytes
                _b.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_keyBufferIdx, _b, _keyBufferLen);
                _addr = _baseOffset + _b.writerIndex();
            }
        }

        // Value bytes always go through ByteBuf methods, whether they come from the stored slice
        // or from the parsed buffer.
        if (_valueLen > 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _VALUE_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _valueLen);
            // Update the buffer writer index before writing a ByteBuf content
            _b.writerIndex((int) (_addr - _baseOffset));

            if (_valueIdx == -1) {
                _b.writeBytes(value, 0, _valueLen);
            } else {
                // Value did not change, re-use the original bytes
                _parsedBuffer.getBytes(_valueIdx, _b, _valueLen);
            }
            _addr = _baseOffset + _b.writerIndex();
        }

        // Optional scalars are written only when their presence bit is set, as a one-byte tag
        // followed by a 64-bit varint.
        if ((_bitField0 & _EXPECTED_VERSION_ID_MASK) != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _EXPECTED_VERSION_ID_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, expectedVersionId);
        }

        if ((_bitField0 & _SESSION_ID_MASK) != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SESSION_ID_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, sessionId);
        }

        // Written whenever the presence bit is set, even with length zero, unlike key.
        if ((_bitField0 & _CLIENT_IDENTITY_MASK) != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _CLIENT_IDENTITY_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _clientIdentityBufferLen);
            if (_clientIdentityBufferIdx == -1) {
                final long _r = LightProtoCodec.writeRawString(_base, _addr, clientIdentity, _clientIdentityBufferLen);
                if (_r >= 0) {
                    _addr = _r;
                } else {
                    // The raw write failed, fall back to writing through the ByteBuf
                    _b.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(_b, clientIdentity, _clientIdentityBufferLen);
                    _addr = _baseOffset + _b.writerIndex();
                }
            } else {
                // Value did not change, re-use the original bytes
                _b.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_clientIdentityBufferIdx, _b, _clientIdentityBufferLen);
                _addr = _baseOffset + _b.writerIndex();
            }
        }

        if ((_bitField0 & _PARTITION_KEY_MASK) != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _PARTITION_KEY_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _partitionKeyBufferLen);
            if (_partitionKeyBufferIdx == -1) {
                final long _r = LightProtoCodec.writeRawString(_base, _addr, partitionKey, _partitionKeyBufferLen);
                if (_r >= 0) {
                    _addr = _r;
                } else {
                    // The raw write failed, fall back to writing through the ByteBuf
                    _b.writerIndex((int) (_addr - _baseOffset));
                    LightProtoCodec.writeString(_b, partitionKey, _partitionKeyBufferLen);
                    _addr = _baseOffset + _b.writerIndex();
                }
            } else {
                // Value did not change, re-use the original bytes
                _b.writerIndex((int) (_addr - _baseOffset));
                _parsedBuffer.getBytes(_partitionKeyBufferIdx, _b, _partitionKeyBufferLen);
                _addr = _baseOffset + _b.writerIndex();
            }
        }

        // Example: deltas 1 and 300 take one and two varint bytes, so the run is written as tag
        // 58, length 3, then the three value bytes; the sizes are summed first because the length
        // prefix comes before the values.
        if (_sequenceKeyDeltasCount > 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SEQUENCE_KEY_DELTA_TAG_PACKED);
            int _sequenceKeyDeltasSize = 0;
            for (int i = 0; i < _sequenceKeyDeltasCount; i++) {
                final long _item = sequenceKeyDeltas[i];
                _sequenceKeyDeltasSize += LightProtoCodec.computeVarInt64Size(_item);
            }
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _sequenceKeyDeltasSize);
            for (int i = 0; i < _sequenceKeyDeltasCount; i++) {
                final long _item = sequenceKeyDeltas[i];
                _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, _item);
            }
        }

        // Each nested message is written as tag, its serialized size, then its own bytes; that
        // size must agree with what getSerializedSize counted for this message, or the final
        // writer index would not match the bytes written.
        for (int i = 0; i < _secondaryIndexesCount; i++) {
            final SecondaryIndex _item = secondaryIndexes[i];
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _SECONDARY_INDEXES_TAG);
            _addr = LightProtoCodec.writeRawVarInt(_base, _addr, _item.getSerializedSize());
            // Update the buffer writer index before writing a nested object
            _b.writerIndex((int) (_addr - _baseOffset));

            // The nested writeTo writes through the ByteBuf, starting at the writer index synced
            // just above.
            _item.writeTo(_b);
            _addr = _baseOffset + _b.writerIndex();
        }

        if ((_bitField0 & _OVERRIDE_VERSION_ID_MASK) != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _OVERRIDE_VERSION_ID_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, overrideVersionId);
        }

        if ((_bitField0 & _OVERRIDE_MODIFICATIONS_COUNT_MASK) != 0) {
            _addr = LightProtoCodec.writeRawByte(_base, _addr, _OVERRIDE_MODIFICATIONS_COUNT_TAG);
            _addr = LightProtoCodec.writeRawVarInt64(_base, _addr, overrideModificationsCount);
        }

        // Raw writes bypass the writer index, so it is set once here; this is correct only because
        // getSerializedSize matches the bytes actually written.
        _b.writerIndex(_writeIdx + _serializedSize);
        return _serializedSize;
    }

    /**
     * Returns the exact size of the serialized message
     */
    @Override
    public int getSerializedSize() {
        // Served from the cache until a mutator stores -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        // Each length-delimited field costs tag size plus the varint size of its length plus the
        // length itself; a key "ab" costs 1 + 1 + 2 = 4 bytes.
        if (_keyBufferLen > 0) {
            _size += _KEY_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_keyBufferLen);
            _size += _keyBufferLen;
        }

        if (_valueLen > 0) {
            _size += _VALUE_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_valueLen) + _valueLen;
        }

        // A varint field costs tag size plus the varint size of the value; an expectedVersionId of
        // 300 costs 1 + 2 = 3 bytes.
        if ((_bitField0 & _EXPECTED_VERSION_ID_MASK) != 0) {
            _size += _EXPECTED_VERSION_ID_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(expectedVersionId);
        }

        if ((_bitField0 & _SESSION_ID_MASK) != 0) {
            _size += _SESSION_ID_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(sessionId);
        }

        if ((_bitField0 & _CLIENT_IDENTITY_MASK) != 0) {
            _size += _CLIENT_IDENTITY_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_clientIdentityBufferLen);
            _size += _clientIdentityBufferLen;
        }

        if ((_bitField0 & _PARTITION_KEY_MASK) != 0) {
            _size += _PARTITION_KEY_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_partitionKeyBufferLen);
            _size += _partitionKeyBufferLen;
        }

        // Must mirror writeTo: one packed tag and one length prefix for all deltas, not one tag
        // per delta.
        if (_sequenceKeyDeltasCount > 0) {
            int _sequenceKeyDeltasSize = 0;
            for (int i = 0; i < _sequenceKeyDeltasCount; i++) {
                final long _item = sequenceKeyDeltas[i];
                _sequenceKeyDeltasSize += LightProtoCodec.computeVarInt64Size(_item);
            }
            _size += _SEQUENCE_KEY_DELTA_TAG_SIZE;
            _size += LightProtoCodec.computeVarIntSize(_sequenceKeyDeltasSize);
            _size += _sequenceKeyDeltasSize;
        }

        // Each SecondaryIndex supplies its own size, which is counted together with its tag and
        // length prefix.
        for (int i = 0; i < _secondaryIndexesCount; i++) {
            final SecondaryIndex _item = secondaryIndexes[i];
            _size += _SECONDARY_INDEXES_TAG_SIZE;
            final int MsgsizeSecondaryIndexes = _item.getSerializedSize();
            _size += LightProtoCodec.computeVarIntSize(MsgsizeSecondaryIndexes) + MsgsizeSecondaryIndexes;
        }

        if ((_bitField0 & _OVERRIDE_VERSION_ID_MASK) != 0) {
            _size += _OVERRIDE_VERSION_ID_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(overrideVersionId);
        }

        if ((_bitField0 & _OVERRIDE_MODIFICATIONS_COUNT_MASK) != 0) {
            _size += _OVERRIDE_MODIFICATIONS_COUNT_TAG_SIZE;
            _size += LightProtoCodec.computeVarInt64Size(overrideModificationsCount);
        }

        // Cached until the next mutation resets it to -1.
        _cachedSize = _size;
        return _size;
    }

    /**
     * Write this protobuf message to a Netty ByteBuf, formatting the content as
     * json
     */
    @Override
    public int writeJsonTo(final ByteBuf _b) {
        // The start index is kept so the number of bytes written can be returned.
        final int _wIdx = _b.writerIndex();
        _b.writeByte('{');

        // _first decides whether a comma precedes the next field, so fields are joined without a
        // leading or trailing comma.
        boolean _first = true;

        // The same presence rules as the binary writer apply, so an absent key and an empty key
        // are both omitted.
        if (_keyBufferLen > 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "key");
            LightProtoCodec.writeJsonString(_b, getKey());
        }
        if (_valueLen > 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "value");
            // Value bytes are emitted as base64 from wherever they currently live, the stored
            // slice or the parsed buffer.
            if (_valueIdx == -1) {
                LightProtoCodec.writeJsonBase64(_b, value, 0, _valueLen);
            } else {
                LightProtoCodec.writeJsonBase64(_b, _parsedBuffer, _valueIdx, _valueLen);
            }
        }

        if ((_bitField0 & _EXPECTED_VERSION_ID_MASK) != 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "expectedVersionId");
            // 64-bit integers are written as quoted decimal strings, e.g. 42 becomes "42",
            // following the protobuf JSON mapping for int64.
            _b.writeByte('\"');
            LightProtoCodec.writeJsonAscii(_b, Long.toString(expectedVersionId));
            _b.writeByte('\"');
        }

        if ((_bitField0 & _SESSION_ID_MASK) != 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "sessionId");
            _b.writeByte('\"');
            LightProtoCodec.writeJsonAscii(_b, Long.toString(sessionId));
            _b.writeByte('\"');
        }

        if ((_bitField0 & _CLIENT_IDENTITY_MASK) != 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "clientIdentity");
            LightProtoCodec.writeJsonString(_b, getClientIdentity());
        }

        if ((_bitField0 & _PARTITION_KEY_MASK) != 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "partitionKey");
            LightProtoCodec.writeJsonString(_b, getPartitionKey());
        }

        // Deltas form a JSON array of quoted strings, e.g. ["1","300"].
        if (_sequenceKeyDeltasCount > 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "sequenceKeyDelta");
            _b.writeByte('[');
            for (int i = 0; i < _sequenceKeyDeltasCount; i++) {
                if (i > 0) {
                    _b.writeByte(',');
                }
                final long _item = sequenceKeyDeltas[i];
                _b.writeByte('\"');
                LightProtoCodec.writeJsonAscii(_b, Long.toString(_item));
                _b.writeByte('\"');
            }
            _b.writeByte(']');
        }

        // Each nested message writes itself as a JSON object inside the array.
        if (_secondaryIndexesCount > 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "secondaryIndexes");
            _b.writeByte('[');
            for (int i = 0; i < _secondaryIndexesCount; i++) {
                if (i > 0) {
                    _b.writeByte(',');
                }
                secondaryIndexes[i].writeJsonTo(_b);
            }
            _b.writeByte(']');
        }

        if ((_bitField0 & _OVERRIDE_VERSION_ID_MASK) != 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "overrideVersionId");
            _b.writeByte('\"');
            LightProtoCodec.writeJsonAscii(_b, Long.toString(overrideVersionId));
            _b.writeByte('\"');
        }

        if ((_bitField0 & _OVERRIDE_MODIFICATIONS_COUNT_MASK) != 0) {
            if (!_first) {
                _b.writeByte(',');
            }
            _first = false;
            LightProtoCodec.writeJsonFieldName(_b, "overrideModificationsCount");
            _b.writeByte('\"');
            LightProtoCodec.writeJsonAscii(_b, Long.toString(overrideModificationsCount));
            _b.writeByte('\"');
        }

        _b.writeByte('}');
        return _b.writerIndex() - _wIdx;
    }

    /**
     * Write this protobuf message as json string
     */
    public String toJson() {
        return LightProtoCodec.toJson(this);
    }

    /**
     * Parse the message from the given input ByteBuf. The reference to the buffer
     * will be retained by the message.
     */
    @Override
    public void parseFrom(final ByteBuf _buffer, final int _size) {
        // clear drops state left by an earlier parse or by setters, so fields missing from the
        // input read as absent rather than keeping old values.
        clear();
        // _size bounds this message inside the buffer; reading starts at the current reader index
        // and stops at _endIdx, leaving the reader index just after the message.
        final int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            // Tags are matched as whole varints, so a known field number arriving with a different
            // wire type falls into the default branch.
            final int _tag = LightProtoCodec.readVarInt(_buffer);
            switch (_tag) {

                // String and bytes fields only record length and offset and skip the payload;
                // decoding is deferred to the getters or materialize. A repeated occurrence
                // overwrites the earlier one.
                case _KEY_TAG:
                    _keyBufferLen = LightProtoCodec.readVarInt(_buffer);
                    _keyBufferIdx = _buffer.readerIndex();
                    _buffer.skipBytes(_keyBufferLen);
                    break;

                case _VALUE_TAG:
                    _valueLen = LightProtoCodec.readVarInt(_buffer);
                    _valueIdx = _buffer.readerIndex();
                    _buffer.skipBytes(_valueLen);
                    break;

                case _EXPECTED_VERSION_ID_TAG:
                    _bitField0 |= _EXPECTED_VERSION_ID_MASK;
                    expectedVersionId = LightProtoCodec.readVarInt64(_buffer);
                    break;

                case _SESSION_ID_TAG:
                    _bitField0 |= _SESSION_ID_MASK;
                    sessionId = LightProtoCodec.readVarInt64(_buffer);
                    break;

                case _CLIENT_IDENTITY_TAG:
                    _bitField0 |= _CLIENT_IDENTITY_MASK;
                    _clientIdentityBufferLen = LightProtoCodec.readVarInt(_buffer);
                    _clientIdentityBufferIdx = _buffer.readerIndex();
                    _buffer.skipBytes(_clientIdentityBufferLen);
                    break;

                case _PARTITION_KEY_TAG:
                    _bitField0 |= _PARTITION_KEY_MASK;
                    _partitionKeyBufferLen = LightProtoCodec.readVarInt(_buffer);
                    _partitionKeyBufferIdx = _buffer.readerIndex();
                    _buffer.skipBytes(_partitionKeyBufferLen);
                    break;

                // Both the unpacked form, one tag per value, and the packed form are accepted, and
                // values from either are appended in arrival order.
                case _SEQUENCE_KEY_DELTA_TAG:
                    addSequenceKeyDelta(LightProtoCodec.readVarInt64(_buffer));
                    break;
                case _SEQUENCE_KEY_DELTA_TAG_PACKED:
                    final int _sequenceKeyDeltaSize = LightProtoCodec.readVarInt(_buffer);
                    // The packed run ends at its declared length, so varints are read until the
                    // reader index reaches that end.
                    final int _sequenceKeyDeltaEndIdx = _buffer.readerIndex() + _sequenceKeyDeltaSize;
                    while (_buffer.readerIndex() < _sequenceKeyDeltaEndIdx) {
                        addSequenceKeyDelta(LightProtoCodec.readVarInt64(_buffer));
                    }
                    break;

                case _SECONDARY_INDEXES_TAG:
                    final int _secondaryIndexesSize = LightProtoCodec.readVarInt(_buffer);
                    // The nested message parses exactly its declared length from the same buffer,
                    // which moves the shared reader index past it.
                    addSecondaryIndexe().parseFrom(_buffer, _secondaryIndexesSize);
                    break;

                case _OVERRIDE_VERSION_ID_TAG:
                    _bitField0 |= _OVERRIDE_VERSION_ID_MASK;
                    overrideVersionId = LightProtoCodec.readVarInt64(_buffer);
                    break;

                case _OVERRIDE_MODIFICATIONS_COUNT_TAG:
                    _bitField0 |= _OVERRIDE_MODIFICATIONS_COUNT_MASK;
                    overrideModificationsCount = LightProtoCodec.readVarInt64(_buffer);
                    break;

                default:
                    // Unrecognized tags are handed to skipUnknownField with the buffer so parsing
                    // continues at the next field.
                    LightProtoCodec.skipUnknownField(_tag, _buffer);
            }
        }

        // Stored last, after clear set it to null at the start; the offsets recorded above index
        // into this buffer, so it must not be released or rewritten while lazy fields remain
        // undecoded.
        _parsedBuffer = _buffer;
    }

    /**
     * Clear and reset the message to the default state. Allocated structures are
     * preserved.
     */
    public PutRequest clear() {
        // Lengths go back to -1 rather than 0 because -1 is the absent marker for key and value.
        this.key = null;
        this._keyBufferIdx = -1;
        this._keyBufferLen = -1;
        this.value = null;
        this._valueIdx = -1;
        this._valueLen = -1;

        this.expectedVersionId = 0L;
        this.sessionId = 0L;

        this.clientIdentity = null;
        this._clientIdentityBufferIdx = -1;
        this._clientIdentityBufferLen = -1;

        this.partitionKey = null;
        this._partitionKeyBufferIdx = -1;
        this._partitionKeyBufferLen = -1;

        // The delta array is kept; only its count resets.
        this._sequenceKeyDeltasCount = 0;

        // Nested messages are cleared in place and kept for reuse by addSecondaryIndexe.
        for (int i = 0; i < _secondaryIndexesCount; i++) {
            this.secondaryIndexes[i].clear();
        }
        this._secondaryIndexesCount = 0;

        this.overrideVersionId = 0L;

        this.overrideModificationsCount = 0L;

        // Dropping the buffer reference ends the dependency on the parsed input.
        this._parsedBuffer = null;
        this._cachedSize = -1;
        // Zeroing the bit field marks every optional field absent in one step.
        this._bitField0 = 0;
        return this;
    }

    /**
     * Copy the content of another PutRequest into the current object
     */
    public PutRequest copyFrom(PutRequest _other) {
        // No clear runs first: scalar and string fields are overwritten, but deltas and secondary
        // indexes are appended to existing entries, so callers wanting an exact copy must clear
        // this message beforehand.
        _cachedSize = -1;

        // Key and value have no presence bit and are set unconditionally; getKey and getValue give
        // empty values when the source lacks them. getValue copies the bytes, so this message's
        // value does not depend on the source's buffer.
        this.setKey(_other.getKey());
        this.setValue(_other.getValue());
        // Presence-tracked fields are copied only when set, so a field absent in the source leaves
        // this message's field as it was.
        if (_other.hasExpectedVersionId()) {
            setExpectedVersionId(_other.expectedVersionId);
        }
        if (_other.hasSessionId()) {
            setSessionId(_other.sessionId);
        }
        if (_other.hasClientIdentity()) {
            this.setClientIdentity(_other.getClientIdentity());
        }
        if (_other.hasPartitionKey()) {
            this.setPartitionKey(_other.getPartitionKey());
        }

        for (int i = 0; i < _other.getSequenceKeyDeltasCount(); i++) {
            this.addSequenceKeyDelta(_other.getSequenceKeyDeltaAt(i));
        }

        for (int i = 0; i < _other.getSecondaryIndexesCount(); i++) {
            // Nested messages are deep-copied into new or reused slots.
            this.addSecondaryIndexe().copyFrom(_other.getSecondaryIndexeAt(i));
        }
        if (_other.hasOverrideVersionId()) {
            setOverrideVersionId(_other.overrideVersionId);
        }
        if (_other.hasOverrideModificationsCount()) {
            setOverrideModificationsCount(_other.overrideModificationsCount);
        }
        return this;
    }

    /**
     * Parse the message contents from a json formatted byte[] array
     */
    @Override
    public void parseFromJson(final byte[] _bytes) {
        // The array is wrapped, not copied.
        parseFromJson(Unpooled.wrappedBuffer(_bytes));
    }

    /**
     * Parse the message contents from a json formatted ByteBuf
     */
    @Override
    public void parseFromJson(final ByteBuf _b) {
        // Fields missing from the JSON end up absent because clear runs first.
        clear();
        _parseJsonObject(new LightProtoCodec.JsonReader(_b));
    }

    /**
     * Parse the message contents from a json formatted String
     */
    public void parseFromJson(final String _json) {
        // The String is encoded as UTF-8 before parsing.
        parseFromJson(_json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads one JSON object: '{', then either '}' or comma-separated name ':' value pairs, then
     * '}'. Field order does not matter; a repeated scalar name keeps the last value, array entries
     * are appended, and names not listed below have their values skipped.
     */
    void _parseJsonObject(final LightProtoCodec.JsonReader _r) {
        _r.expect((byte) '{');
        if (_r.tryConsume((byte) '}')) {
            // Empty json object
            return;
        }

        do {
            final String _fieldName = _r.readString();
            _r.expect((byte) ':');

            switch (_fieldName) {
                case "key":
                    setKey(_r.readString());
                    break;
                case "value":
                    // The reader decodes the base64 text before setValue stores the bytes.
                    setValue(_r.readBase64Bytes());
                    break;
                case "expectedVersionId":
                    setExpectedVersionId(_r.readLong());
                    break;
                case "sessionId":
                    setSessionId(_r.readLong());
                    break;
                case "clientIdentity":
                    setClientIdentity(_r.readString());
                    break;
                case "partitionKey":
                    setPartitionKey(_r.readString());
                    break;
                case "sequenceKeyDelta":
                    // Arrays accept the empty form [] or values separated by commas; each value is
                    // appended in order.
                    _r.expect((byte) '[');
                    if (!_r.tryConsume((byte) ']')) {
                        do {
                            addSequenceKeyDelta(_r.readLong());
                        } while (_r.tryConsume((byte) ','));
                        _r.expect((byte) ']');
                    }
                    break;
                case "secondaryIndexes":
                    _r.expect((byte) '[');
                    if (!_r.tryConsume((byte) ']')) {
                        do {
                            // Each element is parsed from the reader's underlying buffer by the
                            // nested message's own JSON parser.
                            addSecondaryIndexe().parseFromJson(_r.buf());
                        } while (_r.tryConsume((byte) ','));
                        _r.expect((byte) ']');
                    }
                    break;
                case "overrideVersionId":
                    setOverrideVersionId(_r.readLong());
                    break;
                case "overrideModificationsCount":
                    setOverrideModificationsCount(_r.readLong());
                    break;
                default:
                    _r.skipValue();
            }
        } while (_r.tryConsume((byte) ','));
        _r.expect((byte) '}');
    }

    /**
     * Make sure that potential lazy fields in this message have been immediately
     * de-serialized. After calling this method, we can discard the input buffer from
     * which this message was originally parsed.
     */
    @Override
    public void materialize() {
        // A non-negative index means the key still lives only in the parsed buffer; it is decoded
        // and the index reset so writeTo encodes the String from then on.
        if (_keyBufferIdx >= 0) {
            this.key = LightProtoCodec.readString(_parsedBuffer, _keyBufferIdx, _keyBufferLen);
            this._keyBufferIdx = -1;
        }

        if (_valueIdx >= 0) {
            // The value bytes are copied into a new heap array so nothing points into the parsed
            // buffer afterwards.
            final byte[] _tmp = new byte[_valueLen];
            _parsedBuffer.getBytes(_valueIdx, _tmp);
            this.value = Unpooled.wrappedBuffer(_tmp);
            this._valueIdx = -1;
        }

        if (_clientIdentityBufferIdx >= 0) {
            this.clientIdentity =
                    LightProtoCodec.readString(_parsedBuffer, _clientIdentityBufferIdx, _clientIdentityBufferLen);
            this._clientIdentityBufferIdx = -1;
        }

        if (_partitionKeyBufferIdx >= 0) {
            this.partitionKey =
                    LightProtoCodec.readString(_parsedBuffer, _partitionKeyBufferIdx, _partitionKeyBufferLen);
            this._partitionKeyBufferIdx = -1;
        }

        // Nested messages may also hold offsets into the same buffer, so each is materialized too.
        for (int i = 0; i < _secondaryIndexesCount; i++) {
            this.secondaryIndexes[i].materialize();
        }

        // Dropped only after every lazy field has been copied; getters used afterwards read the
        // decoded copies.
        this._parsedBuffer = null;
    }

    /**
     * Allocates exactly getSerializedSize bytes and serializes into them. The writer index is
     * reset to 0 because a buffer wrapping an array starts with its writer index at the array's
     * end; the heap buffer makes writeTo take the array path.
     */
    public byte[] toByteArray() {
        byte[] bytes = new byte[getSerializedSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /**
     * Parses every byte of the array; the message then references the array through the wrapping
     * buffer, so the array must not change while lazy fields remain undecoded.
     */
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
}
