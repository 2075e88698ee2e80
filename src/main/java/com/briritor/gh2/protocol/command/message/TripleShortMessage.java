/*
 * Carries three 16-bit values, with second sent before first and then third. writeBody and
 * readBody share that order after the inherited header calls, so a round trip restores each field.
 * The getters widen to int with the sign kept, so a wire value of 0xFFFF reads back as -1.
 */
package com.briritor.gh2.protocol.command.message;

import com.briritor.kernel.protocol.StatusPacket;
import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.PacketBuffer;

public class TripleShortMessage extends StatusPacket {
    private short first;
    private short second;
    private short third;

    @Override
    public void writeBody(Frame frame) {
        writeTo(frame);
        // This swapped order must match readBody; changing one side alone would exchange first and
        // second on decoding.
        frame.buffer.writeShort(second);
        frame.buffer.writeShort(first);
        frame.buffer.writeShort(third);
    }

    @Override
    public void readBody(PacketBuffer buffer) {
        super.readBody(buffer);
        readFrom(buffer);
        second = buffer.readShort();
        first = buffer.readShort();
        third = buffer.readShort();
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }

    public void setFirst(short first) {
        this.first = first;
    }

    public void setSecond(short second) {
        this.second = second;
    }

    public void setThird(short third) {
        this.third = third;
    }
}
