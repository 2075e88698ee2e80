package com.briritor.kernel.protocol.codec;

/**
 * Renders frames and payloads as hex for the logs, and puts a frame header's message id (bytes 16
 * to 19) in wire order: the id travels big-endian. The header checksum covers bytes 0 to 13 only,
 * so it is the same before and after.
 */
public class MessageFormatter {

    /** Reverses bytes 16 to 19 in place; applying it twice gives the header back. */
    public static void transform(byte[] header) {
        // Two swaps reverse four bytes: 16 with 19, and 17 with 18.
        for (int i = 0; i < 2; i++) {
            byte b = header[16 + i];
            header[16 + i] = header[19 - i];
            header[19 - i] = b;
        }
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            // Null gives an empty string rather than an exception, and so does format below.
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking keeps bytes above 0x7F to two digits: -1 prints ff.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** Space-separated hex, one pair a byte. */
    public static String format(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b & 0xFF));
        }
        // trim drops the space after the last pair, so {0x0A, 0xFF} gives "0A FF".
        return sb.toString().trim();
    }
}
