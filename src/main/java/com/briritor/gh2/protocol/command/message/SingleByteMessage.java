/*
 * Outbound message whose body is level2, defaulting to 100, followed by a constant zero byte,
 * written after the inherited header from writeTo.
 */
package com.briritor.gh2.protocol.command.message;

import com.briritor.kernel.protocol.StatusPacket;
import com.briritor.kernel.protocol.codec.Frame;

@SuppressWarnings("all")
public class SingleByteMessage extends StatusPacket {
    private byte level2 = 100;

    @Override
    public void writeBody(Frame frame) {
        writeTo(frame);
        frame.buffer.writeByte(level2);
        frame.buffer.writeByte((byte) 0x00);
    }

    public void setLevel2(byte level2) {
        this.level2 = level2;
    }
}
