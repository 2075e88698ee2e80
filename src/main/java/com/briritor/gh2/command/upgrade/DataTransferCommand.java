/*
 * Upgrade chunk command: the header is followed by a length short and the raw data bytes, and a
 * reply carries a length short and then a status byte where zero means success.
 */
package com.briritor.gh2.command.upgrade;

import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.PacketBuffer;

public class DataTransferCommand extends BaseCommand {
    private byte[] data;
    private short dataLength;

    public void setReserved(int i) {
    }

    @Override
    public void writeBody(Frame frame) {
        writeTo(frame);
        // The length sent is dataLength plus one, so a dataLength of 256 goes out as 257.
        frame.buffer.writeShort((short) (this.dataLength + 1));
        frame.buffer.writeBytes(this.data);
    }

    @Override
    public void readBody(PacketBuffer buffer) {
        readFrom(buffer);
        setDataLength(buffer.readShort());
        boolean z = false;
        if (buffer.readByte() == (byte) 0) {
            z = true;
        }
        setSuccess(z);
    }

    public void setData(byte[] bArr) {
        this.data = bArr;
    }

    public void setDataLength(int i) {
        this.dataLength = (short) i;
    }
}
