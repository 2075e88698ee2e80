/*
 * Wraps a fixed 1024-byte ByteBuffer for building and reading payloads. Writes append at the
 * buffer's position, which size reports, and multi-byte values are little-endian. Reads use
 * absolute gets at readOffset, independent of the write position, and rewind resets readOffset to
 * 0. Frame encodes from this buffer and StatusPacket reads from it.
 */
package com.briritor.kernel.protocol.codec;

import java.nio.ByteBuffer;

/**
 * Packet buffer
 */
public class PacketBuffer {

    public ByteBuffer buffer;

    public int readOffset;

    public PacketBuffer() {
        // Writing past 1024 bytes makes ByteBuffer throw BufferOverflowException.
        this.buffer = ByteBuffer.allocate(1024);
    }

    public void appendByte(byte data) {
        buffer.put(data);
    }

    public byte readByte() {
        byte val = 0;
        // Reads are not bounded by size: past the written bytes they return zeros from the
        // allocation, and past 1024 the get throws.
        val |= (buffer.get(0 + readOffset) & 0xff);
        readOffset += 1;
        return val;
    }

    public void readBytes(byte[] val) {
        System.arraycopy(buffer.array(), readOffset, val, 0, val.length);
        readOffset += val.length;
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    /**
     * Ignores readOffset and always reads index 0, just as peekSecondByte always reads index 1.
     */
    public int peekFirstByte() {
        int val = buffer.get(0) & 0xFF;
        return val;
    }

    public int readInt() {
        int val = 0;
        // Example: bytes 78 56 34 12 at readOffset give 0x12345678.
        val |= (buffer.get(3 + readOffset) & 0xff) << (8 * 3);
        val |= (buffer.get(2 + readOffset) & 0xff) << (8 * 2);
        val |= (buffer.get(1 + readOffset) & 0xff) << (8 * 1);
        val |= (buffer.get(0 + readOffset) & 0xff) << (8 * 0);
        readOffset += 4;
        return val;
    }

    /**
     * Copies the written bytes into buffer at offset, which needs room for offset plus size bytes,
     * and returns their CRC32; Frame uses this to fill the payload and the message id in one step.
     */
    public int readPayloadWithCrc(byte[] buffer, int offset) {
        int num = size();
        byte[] data = new byte[num];
        System.arraycopy(this.buffer.array(), 0, data, 0, num);
        System.arraycopy(this.buffer.array(), 0, buffer, offset, num);
        return Crc32Utils.crc32(data, num);
    }

    public int crcOfContents() {
        int num = size();
        byte[] data = new byte[num];
        System.arraycopy(buffer.array(), 0, data, 0, num);
        return Crc32Utils.crc32(data, num);
    }

    public int peekSecondByte() {
        int val = buffer.get(1) & 0xFF;
        return val;
    }

    public byte[] toByteArray() {
        int num = size();
        byte[] data = new byte[num];
        System.arraycopy(buffer.array(), 0, data, 0, num);
        return data;
    }

    public short readShort() {
        short val = 0;
        val |= (buffer.get(1 + readOffset) & 0xff) << (8 * 1);
        val |= (buffer.get(0 + readOffset) & 0xff) << (8 * 0);
        readOffset += 2;
        return val;
    }

    public void writeByte(byte val) {
        appendByte(val);
    }

    public void writeBytes(byte[] val) {
        buffer.put(val);
    }

    public void writeFloat(float val) {
        writeInt(Float.floatToIntBits(val));
    }

    public void writeInt(int val) {
        appendByte((byte) (val >> (8 * 0)));
        appendByte((byte) (val >> (8 * 1)));
        appendByte((byte) (val >> (8 * 2)));
        appendByte((byte) (val >> (8 * 3)));
    }

    public void writeShort(short val) {
        appendByte((byte) (val >> (8 * 0)));
        appendByte((byte) (val >> (8 * 1)));
    }

    public void rewind() {
        readOffset = 0;
    }

    public int size() {
        return buffer.position();
    }
}
