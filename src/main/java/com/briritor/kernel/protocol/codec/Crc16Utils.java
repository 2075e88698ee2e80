/*
 * Checksums the first num bytes: the register starts at 0xFFFF, and crc16Step folds in each byte
 * in order, with the register masked to 16 bits before every step.
 */
package com.briritor.kernel.protocol.codec;

/**
 * The Crc16 tools.
 *
 */
public class Crc16Utils {

    public static int crc16(byte[] data, int num) {
        int crc = 0xFFFF;
        for (int i = 0; i < num; i++) {
            int c = (int) (data[i] & 0xFF);
            crc = crc16Step(c, crc & 0xFFFF);
        }

        return crc;
    }

    static int crc16Step(int c, int crc) {
        c = (c ^ (crc & 0xFF));
        c = (c ^ (c << 4)) & 0xFF;
        return (c ^ (c << 3) ^ (c >> 4) ^ (crc >> 8));
    }
}
