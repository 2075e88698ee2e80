/*
 * Carries a fixed-layout control parameter block of a mode byte, two gains, four 16-bit channel
 * values and two offsets, placed after the inherited header that writeTo writes and readFrom
 * reads. writeBody and readBody walk the fields in the same order: B comes before A for both the
 * gains and the first two channels, and a constant 0x64 byte sits in fourth position. Decoding
 * fills mode2, the four channels and the two offsets. The two gain bytes and the constant are read
 * and dropped, so gainA and gainB keep whatever the constructor or setters stored.
 */
package com.briritor.gh2.protocol.command.message;

import com.briritor.kernel.protocol.StatusPacket;
import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.PacketBuffer;

public class ControlParamsMessage extends StatusPacket {
    private byte mode2;
    private byte gainA;
    private byte gainB;
    private short channelA;
    private short channelB;
    private short channelC;
    private short channelD;
    private byte offsetA;
    private byte offsetB;

    /**
     * Both gains start at 0x64 (100) and mode2 and the offsets at zero; the four channels keep
     * Java's default of zero until their setters run.
     */
    public ControlParamsMessage() {
        mode2 = 0x00;
        gainA = 0x64;
        gainB = 0x64;
        offsetA = 0x00;
        offsetB = 0x00;
    }

    @Override
    public void writeBody(Frame frame) {
        writeTo(frame);
        frame.buffer.writeByte(mode2);
        frame.buffer.writeByte(gainB);
        frame.buffer.writeByte(gainA);
        // This fourth byte is always 0x64 whatever the fields hold, and readBody consumes it at
        // the same position so the channel shorts stay aligned.
        frame.buffer.writeByte((byte) 0x64);
        frame.buffer.writeShort(channelB);
        frame.buffer.writeShort(channelA);
        frame.buffer.writeShort(channelC);
        frame.buffer.writeShort(channelD);
        frame.buffer.writeByte(offsetA);
        frame.buffer.writeByte(offsetB);
    }

    @Override
    public void readBody(PacketBuffer buffer) {
        super.readBody(buffer);
        readFrom(buffer);
        mode2 = buffer.readByte();      //  mode2
        buffer.readByte();              //  gain_B
        buffer.readByte();              //  gain_A
        buffer.readByte();              //  100
        // The channel order B, A, C, D must match writeBody, or channelA and channelB would swap
        // on a round trip.
        channelB = buffer.readShort();
        channelA = buffer.readShort();
        channelC = buffer.readShort();
        channelD = buffer.readShort();
        offsetA = buffer.readByte();
        offsetB = buffer.readByte();
    }

    public byte getOffsetB() {
        return offsetB;
    }

    public byte getOffsetA() {
        return offsetA;
    }

    public short getChannelD() {
        return channelD;
    }

    public void setGainA(byte gainA) {
        this.gainA = gainA;
    }

    public void setChannelB(short channelB) {
        this.channelB = channelB;
    }

    public void setGainB(byte gainB) {
        this.gainB = gainB;
    }

    public void setChannelC(short channelC) {
        this.channelC = channelC;
    }

    public void setMode2(byte mode2) {
        this.mode2 = mode2;
    }

    public void setOffsetB(byte offsetB) {
        this.offsetB = offsetB;
    }

    public void setOffsetA(byte offsetA) {
        this.offsetA = offsetA;
    }

    public void setChannelD(short channelD) {
        this.channelD = channelD;
    }

    public void setChannelA(short channelA) {
        this.channelA = channelA;
    }
}
