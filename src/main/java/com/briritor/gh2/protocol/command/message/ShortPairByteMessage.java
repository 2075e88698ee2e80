/*
 * Outbound message whose body is two shorts, first then second, followed by one flag byte, written
 * after the inherited header from writeTo. Unlike DoubleByteMessage, it does not call
 * super.writeBody first, and with no readBody override, decoding uses StatusPacket's
 * implementation.
 */
package com.briritor.gh2.protocol.command.message;

import com.briritor.kernel.protocol.StatusPacket;
import com.briritor.kernel.protocol.codec.Frame;

@SuppressWarnings("all")
public class ShortPairByteMessage extends StatusPacket {
    private short first;
    private short second;
    private byte flag;

    @Override
    public void writeBody(Frame frame) {
        writeTo(frame);
        frame.buffer.writeShort(getFirst());
        frame.buffer.writeShort(getSecond());
        frame.buffer.writeByte(getFlag());
    }

    public byte getFlag() {
        return flag;
    }

    public short getFirst() {
        return first;
    }

    public short getSecond() {
        return second;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setFirst(short first) {
        this.first = first;
    }

    public void setSecond(short second) {
        this.second = second;
    }
}
