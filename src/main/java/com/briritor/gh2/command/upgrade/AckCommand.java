/*
 * Acknowledgement command with no fields of its own: writing emits only the shared header, and
 * reading treats a zero byte after the header as success.
 */
package com.briritor.gh2.command.upgrade;

import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.PacketBuffer;

public class AckCommand extends BaseCommand {
    @Override
    public void writeBody(Frame frame) {
        writeTo(frame);
    }

    @Override
    public void readBody(PacketBuffer buffer) {
        readFrom(buffer);
        boolean z = false;
        if (buffer.readByte() == (byte) 0) {
            z = true;
        }
        setSuccess(z);
    }
}
