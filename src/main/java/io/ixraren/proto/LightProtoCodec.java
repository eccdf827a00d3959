package io.ixraren.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import sun.misc.Unsafe;

/**
 * Runtime shared by the generated messages: varint and fixed-width encoding, raw writes at a
 * (base, address) pair through sun.misc.Unsafe, and the JSON writer and reader.
 */
public final class LightProtoCodec {

    private LightProtoCodec() {
    }

    /**
     * The methods every message implements.
     */
    public interface LightProtoMessage {
        int writeTo(ByteBuf b);

        int getSerializedSize();

        int writeJsonTo(ByteBuf b);

        void parseFrom(ByteBuf buffer, int size);

        void parseFrom(byte[] bytes);

        void parseFromJson(byte[] bytes);

        void parseFromJson(ByteBuf b);

        void materialize();
    }

    /**
     * One string of a repeated or map field: either the String s (idx -1), or len UTF-8 bytes at
     * idx in the parsed buffer, decoded into s on first use.
     */
    static final class StringHolder {
        String s;
        int idx;
        int len;
    }

    private static final Unsafe UNSAFE;

    /**
     * A heap buffer's byte at offset i lives at (array, BYTE_ARRAY_BASE_OFFSET + i).
     */
    static final long BYTE_ARRAY_BASE_OFFSET;

    static {
        try {
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            UNSAFE = (Unsafe) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
        BYTE_ARRAY_BASE_OFFSET = UNSAFE.arrayBaseOffset(byte[].class);
    }

    /**
     * A negative int is sign-extended to 64 bits on the wire, so it takes 10 bytes.
     */
    static int computeVarIntSize(int value) {
        return value < 0 ? 10 : computeVarInt64Size(value);
    }

    static int computeVarInt64Size(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    static int computeStringUTF8Size(String s) {
        return ByteBufUtil.utf8Bytes(s);
    }

    static int readVarInt(ByteBuf buf) {
        return (int) readVarInt64(buf);
    }

    static long readVarInt64(ByteBuf buf) {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            final byte b = buf.readByte();
            result |= (long) (b & 0x7F) << shift;
            if (b >= 0) {
                return result;
            }
        }
        throw new IllegalArgumentException("Malformed varint");
    }

    static int readFixedInt32(ByteBuf buf) {
        return buf.readIntLE();
    }

    static long readFixedInt64(ByteBuf buf) {
        return buf.readLongLE();
    }

    /**
     * Decodes len UTF-8 bytes at the absolute index idx; the reader index does not move.
     */
    static String readString(ByteBuf buf, int idx, int len) {
        return buf.toString(idx, len, StandardCharsets.UTF_8);
    }

    static void skipUnknownField(int tag, ByteBuf buf) {
        switch (tag & 7) {
            case 0 -> readVarInt64(buf);
            case 1 -> buf.skipBytes(8);
            case 2 -> buf.skipBytes(readVarInt(buf));
            case 5 -> buf.skipBytes(4);
            default -> throw new IllegalArgumentException("Unsupported wire type in tag " + tag);
        }
    }

    static long writeRawByte(Object base, long addr, int value) {
        UNSAFE.putByte(base, addr, (byte) value);
        return addr + 1;
    }

    static long writeRawVarInt(Object base, long addr, int value) {
        return writeRawVarInt64(base, addr, value);
    }

    static long writeRawVarInt64(Object base, long addr, long value) {
        while ((value & ~0x7FL) != 0) {
            UNSAFE.putByte(base, addr++, (byte) (value | 0x80));
            value >>>= 7;
        }
        UNSAFE.putByte(base, addr++, (byte) value);
        return addr;
    }

    static long writeRawLittleEndian32(Object base, long addr, int value) {
        for (int i = 0; i < 4; i++) {
            UNSAFE.putByte(base, addr++, (byte) (value >> (8 * i)));
        }
        return addr;
    }

    static long writeRawLittleEndian64(Object base, long addr, long value) {
        for (int i = 0; i < 8; i++) {
            UNSAFE.putByte(base, addr++, (byte) (value >> (8 * i)));
        }
        return addr;
    }

    /**
     * Writes an ASCII string of len chars byte for byte. Any other string is left to writeString,
     * which the caller is told about by a result of -1.
     */
    static long writeRawString(Object base, long addr, String s, int len) {
        if (s.length() != len) {
            return -1;
        }
        for (int i = 0; i < len; i++) {
            final char c = s.charAt(i);
            if (c >= 0x80) {
                return -1;
            }
            UNSAFE.putByte(base, addr + i, (byte) c);
        }
        return addr + len;
    }

    /**
     * Writes the len UTF-8 bytes of s at the writer index, into room the caller has already
     * reserved, so the buffer never grows and its array or address stays valid.
     */
    static void writeString(ByteBuf buf, String s, int len) {
        ByteBufUtil.reserveAndWriteUtf8(buf, s, len);
    }

    static void writeJsonFieldName(ByteBuf b, String name) {
        b.writeByte('"');
        writeJsonAscii(b, name);
        b.writeByte('"');
        b.writeByte(':');
    }

    static void writeJsonAscii(ByteBuf b, String s) {
        b.writeCharSequence(s, StandardCharsets.US_ASCII);
    }

    /**
     * Writes s quoted, escaping quotes, backslashes and control characters. The runs between them
     * are written as UTF-8 whole, so a surrogate pair stays one 4-byte character.
     */
    static void writeJsonString(ByteBuf b, String s) {
        b.writeByte('"');
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (c == '"' || c == '\\' || c < 0x20) {
                ByteBufUtil.writeUtf8(b, s, start, i);
                writeJsonAscii(b, c < 0x20 ? String.format("\\u%04x", (int) c) : "\\" + c);
                start = i + 1;
            }
        }
        ByteBufUtil.writeUtf8(b, s, start, s.length());
        b.writeByte('"');
    }

    /**
     * Writes len bytes of src from the absolute index idx as a quoted standard Base64 string.
     */
    static void writeJsonBase64(ByteBuf b, ByteBuf src, int idx, int len) {
        b.writeByte('"');
        b.writeBytes(Base64.getEncoder().encode(ByteBufUtil.getBytes(src, idx, len)));
        b.writeByte('"');
    }

    static String toJson(LightProtoMessage message) {
        final ByteBuf b = Unpooled.buffer();
        message.writeJsonTo(b);
        return b.toString(StandardCharsets.UTF_8);
    }

    /**
     * Reads JSON at the buffer's reader index, skipping whitespace before each token. A nested
     * message parses itself from buf(), which moves this reader on past it.
     */
    static final class JsonReader {
        private final ByteBuf buf;

        JsonReader(ByteBuf buf) {
            this.buf = buf;
        }

        ByteBuf buf() {
            skipWhitespace();
            return buf;
        }

        void expect(byte c) {
            skipWhitespace();
            final byte found = buf.readByte();
            if (found != c) {
                throw new IllegalArgumentException(
                        "Expected '" + (char) c + "' but found '" + (char) found + "' at " + (buf.readerIndex() - 1));
            }
        }

        boolean tryConsume(byte c) {
            skipWhitespace();
            if (buf.isReadable() && peek() == c) {
                buf.skipBytes(1);
                return true;
            }
            return false;
        }

        String readString() {
            expect((byte) '"');
            final StringBuilder sb = new StringBuilder();
            int start = buf.readerIndex();
            while (true) {
                final byte c = buf.readByte();
                if (c == '"' || c == '\\') {
                    sb.append(buf.toString(start, buf.readerIndex() - 1 - start, StandardCharsets.UTF_8));
                    if (c == '"') {
                        return sb.toString();
                    }
                    sb.append(readEscape());
                    start = buf.readerIndex();
                }
            }
        }

        /**
         * A \\uXXXX escape gives one UTF-16 unit, so the two escapes of a surrogate pair join in
         * the StringBuilder.
         */
        private char readEscape() {
            final byte c = buf.readByte();
            return switch (c) {
                case '"', '\\', '/' -> (char) c;
                case 'b' -> '\b';
                case 'f' -> '\f';
                case 'n' -> '\n';
                case 'r' -> '\r';
                case 't' -> '\t';
                case 'u' -> (char) Integer.parseInt(buf.readCharSequence(4, StandardCharsets.US_ASCII).toString(), 16);
                default -> throw new IllegalArgumentException("Invalid escape \\" + (char) c);
            };
        }

        /**
         * Reads a bare number or a quoted one, as the writers quote 64-bit values.
         */
        long readLong() {
            return Long.parseLong(readNumber());
        }

        int readInt() {
            return Integer.parseInt(readNumber());
        }

        private String readNumber() {
            if (tryConsume((byte) '"')) {
                final String n = readToken();
                expect((byte) '"');
                return n;
            }
            return readToken();
        }

        boolean readBool() {
            final String t = readToken();
            if (!t.equals("true") && !t.equals("false")) {
                throw new IllegalArgumentException("Expected a boolean but found '" + t + "'");
            }
            return t.equals("true");
        }

        byte[] readBase64Bytes() {
            return Base64.getDecoder().decode(readString());
        }

        void skipValue() {
            skipWhitespace();
            if (!buf.isReadable()) {
                throw new IllegalArgumentException("Expected a value at the end of the input");
            }
            switch (peek()) {
                case '"' -> readString();
                case '{' -> {
                    expect((byte) '{');
                    if (!tryConsume((byte) '}')) {
                        do {
                            readString();
                            expect((byte) ':');
                            skipValue();
                        } while (tryConsume((byte) ','));
                        expect((byte) '}');
                    }
                }
                case '[' -> {
                    expect((byte) '[');
                    if (!tryConsume((byte) ']')) {
                        do {
                            skipValue();
                        } while (tryConsume((byte) ','));
                        expect((byte) ']');
                    }
                }
                default -> {
                    final String t = readToken();
                    if (!t.matches("true|false|null|-?[0-9][0-9.eE+-]*")) {
                        throw new IllegalArgumentException("Invalid JSON value '" + t + "'");
                    }
                }
            }
        }

        /**
         * Reads up to the next whitespace or structural character.
         */
        private String readToken() {
            skipWhitespace();
            final int start = buf.readerIndex();
            while (buf.isReadable() && " \t\r\n,:]}\"".indexOf(peek()) < 0) {
                buf.skipBytes(1);
            }
            return buf.toString(start, buf.readerIndex() - start, StandardCharsets.US_ASCII);
        }

        private byte peek() {
            return buf.getByte(buf.readerIndex());
        }

        private void skipWhitespace() {
            while (buf.isReadable() && " \t\r\n".indexOf(peek()) >= 0) {
                buf.skipBytes(1);
            }
        }
    }
}
