/*
 * Holds one outgoing message: payload bytes written into buffer, plus a FrameHeader. encode joins
 * them into one array with the header first, and records the first two payload bytes as group and
 * command ids.
 */
package com.briritor.kernel.protocol.codec;

import com.briritor.kernel.connect.interfaces.Device;

import java.io.Serializable;

/**
 * The Frame .
 */

public class Frame implements Serializable {

    byte[] rawBytes;

    public PacketBuffer buffer;

    private FrameHeader header;

    private Device device;

    private int groupId;
    private int commandId;

    public Frame() {
        buffer = new PacketBuffer();
        this.header = new FrameHeader();
    }

    /**
     * Encodes the 20-byte header followed by the payload; the payload's CRC32
     * is stored in the header as its message id.
     *
     * @return the encoded bytes
     */
    public byte[] encode() {
        // Must come before toBytes, which derives the total length from it.
        this.header.setLength(buffer.size());
        rawBytes = new byte[20 + buffer.size()];
        // Must also come before toBytes, because header bytes 16 to 19 carry this CRC32 of the
        // payload; the call also copies the payload to offset 20.
        this.header.setMessageId(buffer.readPayloadWithCrc(rawBytes, 20));
        System.arraycopy(header.toBytes(), 0, rawBytes, 0, 20);
        // Needs at least two payload bytes; the masks give ids from 0 to 255.
        setGroupId(rawBytes[20] & 0xFF);
        setCommandId(rawBytes[21] & 0xFF);
        return rawBytes;
    }

    public FrameHeader getHeader() {
        return header;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getCommandId() {
        return commandId;
    }

    public Device getDevice() {
        return device;
    }

    public int getTimestamp() {
        return header.getTimestamp();
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
