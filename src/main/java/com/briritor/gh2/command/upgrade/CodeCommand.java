/*
 * Upgrade command carrying one value byte after the shared header; the reply repeats a value byte
 * and then a status byte, where zero means success.
 */
package com.briritor.gh2.command.upgrade;

import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.PacketBuffer;

public class CodeCommand extends BaseCommand {
    private byte value;

    @Override
    public void writeBody(Frame frame) {
        writeTo(frame);
        frame.buffer.writeByte(this.value);
    }

    @Override
    public void readBody(PacketBuffer buffer) {
        readFrom(buffer);
        // The reply's value byte comes before the status byte, matching the write order.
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
