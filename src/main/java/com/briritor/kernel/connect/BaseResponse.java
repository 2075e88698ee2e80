package com.briritor.kernel.connect;

import com.briritor.kernel.connect.interfaces.Device;
import com.briritor.kernel.protocol.codec.Frame;

import java.io.Serializable;

/**
 * One outgoing command: its group and command id, the encoded frame bytes that go on the link,
 * the plain and encrypted payloads they were built from, and how the link should send it (timeout,
 * retries, priority, whether an ack is awaited).
 */
public class BaseResponse implements Serializable {
    private byte group;
    private int subType;
    private byte[] plain;
    private byte[] encryptedPayload;
    private byte[] encoded;
    /**
     * Frame and device are transient, so a command restored from its serialized form has neither.
     */
    private transient Frame frame;
    private transient Device device;
    /**
     * Defaults: 5000 ms per attempt, 3 retries, and a reply awaited.
     */
    private int timeout = 5000;
    private int retryCount = 3;
    private boolean highPriority;
    private boolean needResponse = true;
    private int sequence;
    private int index;
    private long timestamp;
    private long sendTime;
    private int frameGroupId;
    private int frameCommandId;
    private byte type;

    public byte getGroup() {
        return group;
    }

    public void setGroup(byte group) {
        this.group = group;
    }

    /**
     * getCmd and getCommand both return subType, which is separate from frameCommandId, the id the
     * link uses.
     */
    public int getCmd() {
        return subType;
    }

    public int getCommand() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public byte[] getRawCmd() {
        return plain;
    }

    public void setPlain(byte[] plain) {
        this.plain = plain;
    }

    public void setEncryptedPayload(byte[] encryptedPayload) {
        this.encryptedPayload = encryptedPayload;
    }

    /**
     * Keeps the frame and, when an encrypted payload was set first, writes it as the frame's body.
     */
    public void setFrame(Frame frame) {
        // The encrypted payload must be set before this call; set afterwards, it never reaches the
        // frame. Each call writes it again, into the frame given.
        this.frame = frame;
        if (encryptedPayload != null) {
            frame.buffer.writeBytes(encryptedPayload);
        }
    }

    public Frame getFrame() {
        return frame;
    }

    /** The bytes that go on the link. */
    public byte[] getBytes() {
        // getBytes and getPayload, setEncoded and setPayload all share the one field the link
        // writes.
        return encoded;
    }

    public void setEncoded(byte[] encoded) {
        this.encoded = encoded;
    }

    public byte[] getPayload() {
        return encoded;
    }

    public void setPayload(byte[] payload) {
        this.encoded = payload;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean isHighPriority() {
        return highPriority;
    }

    public void setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
    }

    /** Whether the link waits for the device's reply to this command. */
    public boolean isNeedAck() {
        return needResponse;
    }

    public void setNeedResponse(boolean needResponse) {
        this.needResponse = needResponse;
    }

    /**
     * Same field as setNeedResponse.
     */
    public void setResponseExpected(boolean responseExpected) {
        this.needResponse = responseExpected;
    }

    /** A command with retries left is sent again until its reply comes. */
    public boolean isResend() {
        // A high-priority command is never resent, whatever its retry count. A count of 0 also
        // means no resend.
        return retryCount > 0 && !highPriority;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Same field as setSequence.
     */
    public void setSeq(int seq) {
        this.sequence = seq;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getSendTime() {
        return sendTime;
    }

    /**
     * BleSession sets this on every write. Expiry is measured from it.
     */
    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getFrameGroupId() {
        return frameGroupId;
    }

    public void setFrameGroupId(int frameGroupId) {
        this.frameGroupId = frameGroupId;
    }

    public int getFrameCommandId() {
        return frameCommandId;
    }

    public void setFrameCommandId(int frameCommandId) {
        this.frameCommandId = frameCommandId;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

}
