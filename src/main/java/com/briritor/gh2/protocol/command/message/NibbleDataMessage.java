/*
 * Decodes four body bytes after the inherited header. The first two are kept as unsigned values
 * 0-255 and then split into low and high nibbles. The third and fourth are passed to skipByte3 and
 * skipByte2, whose bodies are empty here, so all four bytes are consumed even though only two are
 * kept.
 */
package com.briritor.gh2.protocol.command.message;

import com.briritor.kernel.protocol.StatusPacket;
import com.briritor.kernel.protocol.codec.PacketBuffer;

@SuppressWarnings(value = {"ALL","unscoped"})
public class NibbleDataMessage extends StatusPacket {
    private int byte0;
    private int byte1;
    private int low0;
    private int high0;
    private int low1;
    private int high1;

    public void setHigh0(int high0) {
        this.high0 = high0;
    }
    public void setLow0(int low0) {
        this.low0 = low0;
    }
    public void setByte0(int byte0) {
        this.byte0 = byte0;
    }
    public void setHigh1(int high1) {
        this.high1 = high1;
    }

    // Must run after byte0 and byte1 are set, which readBody ensures by calling it last: 0xA7
    // gives low 7 and high 10.
    public void splitNibbles() {
        setLow0(getByte0() & 0x0F);
        setHigh0(getByte0() >> 4 & 0x0F);
        setLow1(getByte1() & 0x0F);
        setHigh1(getByte1() >> 4 & 0x0F);
    }

    @Override
    public void readBody(PacketBuffer buffer) {
        readFrom(buffer);
        // & 0xff stores 0-255 instead of a negative value, so 0xA7 is kept as 167 rather than -89.
        setByte0(buffer.readByte() & 0xff);
        setByte1(buffer.readByte() & 0xff);
        int thirdByte = buffer.readByte() & 0xFF;
        // The third byte goes to skipByte3 and the fourth to skipByte2; the reads still advance
        // the buffer past both.
        skipByte3(thirdByte);
        int fourthByte = buffer.readByte() & 0xFF;
        skipByte2(fourthByte);
        splitNibbles();
    }

    public int getLow1() {
        return low1;
    }

    public int getByte1() {
        return byte1;
    }

    public int getHigh0() {
        return high0;
    }

    public int getLow0() {
        return low0;
    }

    public int getByte0() {
        return byte0;
    }

    public int getHigh1() {
        return high1;
    }

    public void setLow1(int low1) {
        this.low1 = low1;
    }

    public void setByte1(int byte1) {
        this.byte1 = byte1;
    }

    public void skipByte3(int i) {}
    public void skipByte2(int i) {}
}
