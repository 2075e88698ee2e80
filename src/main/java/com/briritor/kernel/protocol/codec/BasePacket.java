package com.briritor.kernel.protocol.codec;

import java.io.Serializable;

/**
 * The base Bean Class.
 *
 */

public abstract class BasePacket implements Serializable {
    /**
     * Source and target are int so subclasses can store values masked to 0 to 255.
     */
    private byte type;
    private int source;
    private int target;

    public byte getType() {
        return type;
    }

    public int getSource() {
        return source;
    }

    public int getTarget() {
        return target;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setTarget(int target) {
        this.target = target;
    }
}
