/*
 * Upgrade status command: writing adds a status byte and a result byte after the shared header,
 * and reading takes two bytes after the header, of which only the second sets success.
 */
package com.briritor.gh2.command.upgrade;

import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.PacketBuffer;

public class UpgradeStatusCommand extends BaseCommand {
    private byte status3;
    private byte result;

    @Override
    public void writeBody(Frame frame) {
        writeTo(frame);
        frame.buffer.writeByte(status3);
        frame.buffer.writeByte(result);
    }

    @Override
    public void readBody(PacketBuffer buffer) {
        readFrom(buffer);
        // The first reply byte is read only to move past it.
        buffer.readByte();
        byte b = buffer.readByte();
        boolean z = false;
        if (b == (byte) 0) {
            z = true;
        }
        setSuccess(z);
    }

    public void setStatus2(byte s) {
        this.status3 = s;
    }

    public void setResult(byte r) {
        this.result = r;
    }
}
