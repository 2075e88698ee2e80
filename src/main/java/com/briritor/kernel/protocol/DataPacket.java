package com.briritor.kernel.protocol;

import com.briritor.kernel.protocol.codec.BasePacket;

public class DataPacket extends BasePacket {
    private byte[] payload;
    private int length;

    /**
     * Expects at least three bytes. Unlike StatusPacket, group and command ids are not masked, so
     * bytes of 0x80 and above become negative.
     */
    public void parse() throws Exception {

        if (payload != null) {
            this.setGroupId(payload[0]);
            this.setCommandId(payload[1]);
            this.setType(payload[2]);
        }

    }

    public byte[] getPayload() {
        return payload;
    }

    public int getLength() {
        return length;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
