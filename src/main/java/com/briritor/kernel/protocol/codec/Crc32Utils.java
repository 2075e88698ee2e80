/*
 * Computes a 32-bit CRC with polynomial 0x04C11DB7 from a table filled on first use. The register
 * starts at all ones and is returned as it stands, since the final xor with zero changes nothing.
 * Bytes are taken in four-byte groups, with a zero-padded tail group. The byte-order helpers and
 * toIntArray turn byte arrays into ints.
 */
package com.briritor.kernel.protocol.codec;

import java.util.ArrayList;
import java.util.List;

/**
 * Crc32 tools
 *
 */

public class Crc32Utils {

    /**
     * Set once initTable has filled crcTable, so crc32 builds the table on its first call only.
     */
    private static boolean tableInitialized;

    public static int crc32(byte[] buffer, int Size) {
        int ord_len = Size / 4;
        byte[] mod_len = new byte[4];
        int crc = 0xFFFFFFFF;

        if (tableInitialized == false) {
            initTable();
            tableInitialized = true;
        }

        for (int i = 0; i < ord_len; i++) {
            mod_len[0] = buffer[i * 4];
            mod_len[1] = buffer[i * 4 + 1];
            mod_len[2] = buffer[i * 4 + 2];
            mod_len[3] = buffer[i * 4 + 3];
            int buf = readIntLittleEndian(mod_len, 0);
            // Example: group 01 02 03 04 reads as 0x04030201, and counting id from 3 down to 0
            // feeds bytes 04, 03, 02, 01, so each group enters the CRC in reverse order.
            for (int id = 3; id >= 0; id--) {
                // The arithmetic shift of crc leaves sign bits above bit 7, which the 0xFF mask
                // discards.
                crc = (crc << 8) ^ crcTable[(crc >> 24 ^ (buf >> (id * 8))) & 0xFF];
            }
        }
        int res = Size % 4;
        if (res > 0) {
            // Example: with two leftover bytes a and b, lastbuf is a b 0 0, so the loop feeds 0,
            // 0, b, a, and the padding zeros enter first.
            byte[] lastbuf = new byte[4];
            for (int i = 0; i < res; i++) {
                lastbuf[i] = buffer[ord_len * 4 + i];
            }
            int buf = readIntLittleEndian(lastbuf, 0);

            for (int id = 3; id >= 0; id--) {
                crc = (crc << 8) ^ crcTable[((crc >> 24) ^ ((buf >> (id * 8)) & 0xFF)) & 0xFF];
            }
        }
        return (crc ^ 0x00000000);
    }

    static int[] crcTable = new int[256];

    public static void initTable() {
        for (int i = 0; i < 256; ++i) {
            int crc = 0;
            // Entry i is i placed in the top byte and shifted through eight steps of the
            // polynomial, most significant bit first.
            int c = i << 24;
            for (int j = 0; j < 8; ++j) {
                if (((crc ^ c) & 0x80000000) != 0)
                    crc = (crc << 1) ^ 0x04C11DB7; // CRC-32 polynomial
                else
                    crc = crc << 1;
                c = c << 1;
            }
            crcTable[i] = crc;
        }
    }

    public static int readIntBigEndian(byte[] data) {
        int value;
        value = (int) ((data[3] & 0xFF) | ((data[2] & 0xFF) << 8)
                | ((data[1] & 0xFF) << 16) | ((data[0] & 0xFF) << 24));
        return value;

    }

    public static int readIntLittleEndian(byte[] data, int offset) {
        int value;
        int offs = offset;
        value = (int) ((data[0 + offs] & 0xFF) | ((data[1 + offs] & 0xFF) << 8)
                | ((data[2 + offs] & 0xFF) << 16) | ((data[3 + offs] & 0xFF) << 24));
        return value;

    }

    public static int[] toIntArray(byte[] data) {
        int m = data.length;
        List<byte[]> list = new ArrayList<byte[]>();
        byte[] buf = new byte[4];
        for (int i = 0; i < data.length; i = i + 4) {
            // Example: bytes 01 02 03 become group 01 02 03 00, reversed to 00 03 02 01 and read
            // big-endian as 0x00030201, the same as a little-endian read.
            if (data.length - i < 4 && data.length % 4 == 1) {
                buf[0] = data[i];
                buf[1] = 0x00;
                buf[2] = 0x00;
                buf[3] = 0x00;
            } else if (data.length - i < 4 && data.length % 4 == 2) {
                buf[0] = data[i];
                buf[1] = data[i + 1];
                buf[2] = 0x00;
                buf[3] = 0x00;
            } else if (data.length - i < 4 && data.length % 4 == 3) {
                buf[0] = data[i];
                buf[1] = data[i + 1];
                buf[2] = data[i + 2];
                buf[3] = 0x00;
            } else {
                buf[0] = data[i];
                buf[1] = data[i + 1];
                buf[2] = data[i + 2];
                buf[3] = data[i + 3];
            }

            list.add(reverseBytes(buf));
            buf = new byte[4];

        }

        int[] msg = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            msg[i] = readIntBigEndian(list.get(i));
        }

        return msg;
    }

    public static byte[] reverseBytes(byte[] bytes) {
        int i = 0;
        byte[] result = new byte[4];
        while (i < bytes.length) {
            result[i] = bytes[bytes.length - i - 1];
            i++;
        }
        return result;
    }

}
