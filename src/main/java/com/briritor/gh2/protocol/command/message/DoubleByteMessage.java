/*
 * Outbound message whose body is two raw bytes, first then second, written after super.writeBody
 * and the inherited header from writeTo; with no readBody override, decoding uses StatusPacket's
 * implementation.
 */
package com.briritor.gh2.protocol.command.message;

import com.briritor.kernel.protocol.StatusPacket;
import com.briritor.kernel.protocol.codec.Frame;

@SuppressWarnings("all")
public class DoubleByteMessage extends StatusPacket {
    private byte first;
    private byte second;

    @Override
    public void writeBody(Frame frame) {
        super.writeBody(frame);
        writeTo(frame);
        frame.buffer.writeByte(getFirst());
        frame.buffer.writeByte(getSecond());
    }

    public byte getSecond() {
        return second;
    }

    public byte getFirst() {
        return first;
    }

    public void setSecond(byte second) {
        this.second = second;
    }

    public void setFirst(byte first) {
        this.first = first;
    }
}
