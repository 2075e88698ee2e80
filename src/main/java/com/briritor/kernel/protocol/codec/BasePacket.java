package com.briritor.kernel.protocol.codec;

import java.io.Serializable;

/**
 * The base Bean Class.
 *
 */

public abstract class BasePacket implements Serializable {
    /**
     * Group and command ids are int so subclasses can store values masked to 0 to 255.
     */
    private byte type;
    private int groupId;
    private int commandId;

    public byte getType() {
        return type;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getCommandId() {
        return commandId;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }
}
