/*
 * Upgrade command with one value byte after the shared header; the reply holds a value byte and
 * then a status byte where zero means success.
 */
package com.briritor.gh2.command.upgrade;

import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.PacketBuffer;

public class ValueCommand extends BaseCommand {
    /**
     * Sent as 1 unless setValue changes it; readBody overwrites it with the reply's byte.
     */
    private byte value = (byte) 1;

    @Override
    public void writeBody(Frame frame) {
        writeTo(frame);
        frame.buffer.writeByte(getValue());
    }

    @Override
    public void readBody(PacketBuffer buffer) {
        readFrom(buffer);
        setValue(buffer.readByte());
        boolean z = false;
        if (buffer.readByte() == (byte) 0) {
            z = true;
        }
        setSuccess(z);
    }

    public byte getValue() {
        return this.value;
    }

    public void setValue(byte b) {
        this.value = b;
    }
}
