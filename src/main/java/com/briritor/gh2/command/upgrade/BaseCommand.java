package com.briritor.gh2.command.upgrade;

import com.briritor.kernel.protocol.StatusPacket;
import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.PacketBuffer;

/**
 * Common three-byte header for upgrade commands: group id, command id, length. Subclasses write and read
 * it first, then their own fields.
 */
public class BaseCommand extends StatusPacket {
    private int length;
    private boolean success;

    @Override
    public void writeTo(Frame frame) {
        frame.buffer.writeByte((byte) getGroupId());
        frame.buffer.writeByte((byte) getCommandId());
        frame.buffer.writeByte((byte) getLength());
    }

    @Override
    public void readFrom(PacketBuffer buffer) {
        // Rewinds so reading always starts at the header, whatever was consumed before.
        buffer.rewind();
        setGroupId(buffer.readByte() & 0xff);
        setCommandId(buffer.readByte() & 0xff);
        // Unlike group and command ids, length is read without masking, so values above 127 become
        // negative.
        setLength(buffer.readByte());
    }

    public int getLength() {
        return length;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean isSuccess) {
        this.success = isSuccess;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
