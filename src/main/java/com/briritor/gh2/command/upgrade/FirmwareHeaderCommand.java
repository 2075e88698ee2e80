/*
 * Upgrade header command whose outgoing and incoming layouts differ. Writing sends the shared
 * header followed by nine configuration bytes, all taken from values set at construction. Reading
 * parses the shared header, a sequence byte, two shorts for total length and checksum, and three
 * four-byte arrays for source address, target address and payload key. The reply holds no status
 * byte here, so success keeps whatever value it already had.
 */
package com.briritor.gh2.command.upgrade;

import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.PacketBuffer;

public class FirmwareHeaderCommand extends BaseCommand {
    private int totalLength;
    private int sequence;
    private int checksum;
    private byte subType;
    private byte flag;
    private byte option;
    private byte code;
    /**
     * Written by writeBody through getMode2, getLevel2, getCount2 and getExtra; no setter in this
     * class changes these bytes.
     */
    private byte mode3 = 1;
    private byte level3 = 1;
    private byte count2 = 3;
    private byte extra = 0;
    private byte reserved = 0;
    /**
     * Filled in place by readBody; the getters hand out these same arrays, so a later read changes
     * what callers already hold.
     */
    private byte[] sourceAddress = new byte[4];
    private byte[] targetAddress = new byte[4];
    private byte[] payloadKey = new byte[4];

    public FirmwareHeaderCommand() {
        this.flag = 1;
        this.subType = 1;
        // The byte -16 is 0xF0 in two's complement.
        this.code = -16;
        this.option = 0;
    }

    public byte getSubType() {
        return subType;
    }

    public byte getFlag() {
        return flag;
    }

    public byte getOption() {
        return option;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public byte[] getSourceAddress() {
        return sourceAddress;
    }

    public byte[] getTargetAddress() {
        return targetAddress;
    }

    public byte[] getPayloadKey() {
        return payloadKey;
    }

    public int getSequence() {
        return sequence;
    }

    public byte getCode() {
        return code;
    }

    public byte getReserved() {
        return reserved;
    }

    public void setTotalLength(int i) {
        this.totalLength = i;
    }

    public void setSequence(int i) {
        this.sequence = i;
    }

    public void setChecksum(int i) {
        this.checksum = i;
    }

    @Override
    public void writeBody(Frame frame) {
        writeTo(frame);
        // With the defaults the nine bytes are 1, 1, 1, -16, 1, 0, 3, 0, 0, in the order mode,
        // flag, level, code, subtype, reserved, count, option, extra.
        frame.buffer.writeByte(getMode2());
        frame.buffer.writeByte(getFlag());
        frame.buffer.writeByte(getLevel2());
        frame.buffer.writeByte(getCode());
        frame.buffer.writeByte(getSubType());
        frame.buffer.writeByte(getReserved());
        frame.buffer.writeByte(getCount2());
        frame.buffer.writeByte(getOption());
        frame.buffer.writeByte(getExtra());
    }

    @Override
    public void readBody(PacketBuffer buffer) {
        readFrom(buffer);
        // The signed byte widens to int, so a sequence byte of 0xFF is stored as -1.
        setSequence(buffer.readByte());
        setTotalLength(buffer.readShort());
        setChecksum(buffer.readShort());
        byte[] bArr = this.sourceAddress;
        bArr[0] = buffer.readByte();
        bArr[1] = buffer.readByte();
        bArr[2] = buffer.readByte();
        bArr[3] = buffer.readByte();
        bArr = this.targetAddress;
        bArr[0] = buffer.readByte();
        bArr[1] = buffer.readByte();
        bArr[2] = buffer.readByte();
        bArr[3] = buffer.readByte();
        bArr = this.payloadKey;
        bArr[0] = buffer.readByte();
        bArr[1] = buffer.readByte();
        bArr[2] = buffer.readByte();
        bArr[3] = buffer.readByte();
    }

    public byte getExtra() {
        return this.extra;
    }

    public byte getMode2() {
        return this.mode3;
    }

    public byte getLevel2() {
        return this.level3;
    }

    public byte getCount2() {
        return this.count2;
    }

    public int getChecksum() {
        return this.checksum;
    }
}
