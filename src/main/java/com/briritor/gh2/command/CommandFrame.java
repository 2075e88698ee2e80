/*
 * Wraps a codec Frame whose header is preset for the device, and carries the sequence number both
 * in the header and on the BaseResponse. Builders write into the packet through getPacket, then
 * finalizeFrame encodes it and copies its group id, command id and bytes onto the response.
 */
package com.briritor.gh2.command;

import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.protocol.codec.Frame;

public class CommandFrame extends BaseResponse {
    private Frame packet = new Frame();

    public CommandFrame(int seq) {
        packet.getHeader().setDeviceId((byte) 7);
        packet.getHeader().setSubType((byte) 0);
        packet.getHeader().setModuleId((byte) 8);
        packet.getHeader().setProductId((byte) 1);
        packet.getHeader().setChannel((byte) 0);
        packet.getHeader().setVersion((byte) 0);
        packet.getHeader().setSequence(seq);
        setSeq(seq);
    }

    public void finalizeFrame() {
        byte[] data = packet.encode();
        setFrameGroupId(packet.getGroupId());
        setFrameCommandId(packet.getCommandId());
        setPayload(data);
    }

    public Frame getPacket() {
        return packet;
    }

    /**
     * Same header as the one-argument constructor, except that the module and product ids come
     * from type and source, cast to bytes.
     */
    public CommandFrame(int seq, int type, int source) {
        packet.getHeader().setDeviceId((byte) 7);
        packet.getHeader().setSubType((byte) 0);
        packet.getHeader().setModuleId((byte) type);
        packet.getHeader().setProductId((byte) source);
        packet.getHeader().setChannel((byte) 0);
        packet.getHeader().setVersion((byte) 0);
        packet.getHeader().setSequence(seq);
        setSeq(seq);
    }
}
