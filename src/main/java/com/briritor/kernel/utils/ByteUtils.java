package com.briritor.kernel.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Byte-array conversions for the device protocols. Multi-byte numbers are little-endian, as in
 * PacketBuffer, except the *BE variants.
 */
public class ByteUtils {

    public static long bytesToInt(byte[] b, int offset) {
        // Masked to unsigned: bytes FF FF FF FF give 4294967295, not -1.
        return bytesToInt32(b, offset) & 0xFFFFFFFFL;
    }

    public static int bytesToInt32(byte[] b, int offset) {
        // Little-endian: bytes 01 02 03 04 give 0x04030201. Fewer than four bytes from offset
        // throw ArrayIndexOutOfBoundsException.
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8 | (b[offset + 2] & 0xFF) << 16
                | (b[offset + 3] & 0xFF) << 24;
    }

    /** Reads up to eight bytes from offset; a shorter array gives the bytes it has. */
    public static long bytesToLong(byte[] b, int offset) {
        long value = 0;
        int end = Math.min(b.length, offset + 8);
        // Runs from the last byte down, so the byte at offset ends lowest: bytes 01 02 give
        // 0x0201. An offset past the end gives 0.
        for (int i = end - 1; i >= offset; i--) {
            value = value << 8 | (b[i] & 0xFF);
        }
        return value;
    }

    public static short bytesToShort(byte[] b, int offset) {
        // The cast keeps the sign: FF FF gives -1.
        return (short) ((b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8);
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static byte[] shortToBytesBE(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /** Text of a fixed-size field, without the zero bytes that pad it. */
    public static String bytesToString(byte[] b) {
        // trim also strips spaces and control characters at both ends, not only the zero padding.
        return new String(b, StandardCharsets.UTF_8).trim();
    }

    public static String toAscii(byte[] b, int offset, int length) {
        // The length is clipped to the bytes after offset, so a short array gives shorter text
        // instead of throwing.
        return new String(b, offset, Math.min(length, b.length - offset), StandardCharsets.US_ASCII);
    }

    public static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte v : b) {
            sb.append(String.format("%02X", v & 0xFF));
        }
        return sb.toString();
    }

    /** Cuts data into pieces of at most size bytes, in order. */
    public static Object[] splitBytes(byte[] data, int size) {
        List<byte[]> parts = new ArrayList<>();
        // The last piece holds the rest: 10 bytes cut by 4 give 4, 4 and 2. Empty data gives an
        // empty array.
        for (int i = 0; i < data.length; i += size) {
            byte[] part = new byte[Math.min(size, data.length - i)];
            System.arraycopy(data, i, part, 0, part.length);
            parts.add(part);
        }
        // Each element is a byte[], so callers cast it.
        return parts.toArray();
    }

    public static Object[] splitByLength(byte[] data, int size) {
        return splitBytes(data, size);
    }
}
