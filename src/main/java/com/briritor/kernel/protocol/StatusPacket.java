package com.briritor.kernel.protocol;

import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.PacketBuffer;

/**
 * The StatusPacket body
 */
public class StatusPacket extends BasePacket {
    private byte status;
    private byte count;
    private byte mode;
    private byte level;


    public void readBody(PacketBuffer payload) {

    }

    public void writeBody(Frame frame) {

    }

    /**
     * Wire order is group id, command id, mode, level, status, count. Reading restarts at offset 0
     * whatever earlier reads consumed.
     */
    public void readFrom(PacketBuffer payload) {
        payload.rewind();
        // Masked so group and command ids come out as 0 to 255 rather than negative.
        this.setGroupId(payload.readByte() & 0xff);
        this.setCommandId(payload.readByte() & 0xff);
        this.setMode(payload.readByte());
        this.setLevel(payload.readByte());
        this.setStatus(payload.readByte());
        this.setCount(payload.readByte());
    }

    /**
     * Must keep the same byte order as readFrom so a written packet reads back unchanged.
     */
    public void writeTo(Frame frame) {
        frame.buffer.writeByte((byte) this.getGroupId());
        frame.buffer.writeByte((byte) this.getCommandId());
        frame.buffer.writeByte((byte) this.getMode());
        frame.buffer.writeByte((byte) this.getLevel());
        frame.buffer.writeByte((byte) this.getStatus());
        frame.buffer.writeByte((byte) this.getCount());
    }

    public byte getStatus() {
        return status;
    }

    public byte getCount() {
        return count;
    }

    public byte getMode() {
        return mode;
    }

    public byte getLevel() {
        return level;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setCount(byte count) {
        this.count = count;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    /** The command builders' names for the header fields: message id is the command id,
     * sub-command and operation are status and count. */
    public void setMsgId(int msgId) {
        setCommandId(msgId);
    }

    public void setSubCommand(byte subCommand) {
        setStatus(subCommand);
    }

    public void setOperation(byte operation) {
        setCount(operation);
    }

    /** Writes this message into the frame's payload. */
    public void fillPacket(Frame frame) {
        writeBody(frame);
    }
}
