/*
 * Models the 20-byte frame header. toBytes packs the fields little-endian, checksums the first 14
 * bytes with Crc16Utils, appends the message id and passes the buffer to
 * MessageFormatter.transform. fromBytes writes the buffer from fields set earlier, using the
 * stored crc, then unpacks length and flags from packed. isCrcValid and isValidFor check whatever
 * the buffer last held.
 */
package com.briritor.kernel.protocol.codec;

/**
 *
 * Frame Head
 */
public class FrameHeader {

    private byte startMarker = (byte) 0xFE;
    private byte version = 0x03;
    /**
     * Bits 0 to 9 hold the total length (header plus payload, at most 1023), bits 10 to 12 the
     * type flags and bits 13 to 15 the ack flags.
     */
    private int packed;
    private byte deviceId;
    private byte subType;
    private byte moduleId;
    private byte productId;
    private byte channel;
    private int sequence;
    private int timestamp;
    private int crc;
    private int messageId;
    private int totalLength;
    private int typeFlags;
    private int ackFlags;
    private int length;

    /**
     * The wire image, reused by every call: toBytes returns this same array, so a later toBytes or
     * fromBytes overwrites bytes that a caller may still hold.
     */
    private byte[] buffer;

    public FrameHeader() {
        buffer = new byte[20];
    }

    /**
     * @param messageId messageId
     * @return true if valid, otherwise false.
     */
    public boolean isValidFor(int messageId) {
        if (!isCrcValid() || !matchesMessageId(messageId)) {
            return false;
        }
        return true;
    }

    /**
     * @param messageId compare
     * @return true or false
     */
    public boolean matchesMessageId(int messageId) {
        return messageId == this.messageId;
    }

    /**
     *
     * @return true if the stored crc matches the first 14 header bytes
     */
    public boolean isCrcValid() {
        // Recomputed over the buffer as the last toBytes or fromBytes left it, after transform,
        // and compared with the crc field.
        int result = Crc16Utils.crc16(buffer, 14);
        return result == crc;
    }

    /**
     * @return the data length of the body
     */
    public int getPayloadLength() {
        // A bare 20-byte header gives 0.
        return (packed & 0x3FF) - 20;
    }

    public byte getChannel() {
        return channel;
    }

    public int getLength() {
        return length;
    }

    public int getSequence() {
        return sequence;
    }

    /** The encrypt flag: 1 when the payload is AES-encrypted. */
    public int getTypeFlags() {
        return typeFlags;
    }

    /**
     * @return the timestamp
     */
    public int getTimestamp() {
        return timestamp;
    }

    /**
     * Packs the header fields into the buffer in little-endian order.
     *
     * @return the byte array that packed from the bean.
     */
    public byte[] toBytes() {
        buffer[0] = startMarker;
        buffer[1] = version;
        totalLength = length + 20;
        // Example: length 6 and typeFlags 1 give a total of 26 and packed 0x041A, written as 0x1A
        // then 0x04. The short cast can make packed negative when bit 15 is set, but only its low
        // 16 bits reach the buffer.
        packed = (short) ((typeFlags & 0xFF) << 10 | (ackFlags & 0xFF) << 13 | totalLength & 0x3FF);
        buffer[2] = (byte) (packed & 0xff);
        buffer[3] = (byte) ((packed >> 8) & 0xFF);
        buffer[4] = deviceId;
        buffer[5] = subType;
        buffer[6] = moduleId;
        buffer[7] = productId;
        buffer[8] = channel;
        // Only the low 24 bits of sequence are sent.
        buffer[9] = (byte) (sequence & 0xFF);
        buffer[10] = (byte) (sequence >> 8 & 0xFF);
        buffer[11] = (byte) (sequence >> 16 & 0xFF);
        // Only the low 16 bits of timestamp are sent.
        buffer[12] = (byte) (timestamp & 0xFF);
        buffer[13] = (byte) (timestamp >> 8 & 0xFF);
        // The checksum covers bytes 0 to 13 before transform runs, so it must come after all of
        // those bytes are written.
        int result = Crc16Utils.crc16(buffer, 14);

        this.crc = result;

        buffer[14] = (byte) (crc & 0xFF);
        buffer[15] = (byte) (crc >> 8 & 0xFF);

        buffer[16] = (byte) (messageId & 0xFF);

        buffer[17] = (byte) (messageId >> 8 & 0xFF);

        buffer[18] = (byte) (messageId >> 16 & 0xFF);

        buffer[19] = (byte) (messageId >> 24 & 0xFF);

        MessageFormatter.transform(buffer);
        return buffer;
    }

    public void setAckFlags(int ackFlags) {
        this.ackFlags = ackFlags;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setCrc(int crc) {
        this.crc = crc;
    }

    public void setModuleId(byte moduleId) {
        this.moduleId = moduleId;
    }

    public void setChannel(byte channel) {
        this.channel = channel;
    }

    public void setPacked(int packed) {
        this.packed = packed;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setDeviceId(byte deviceId) {
        this.deviceId = deviceId;
    }

    public void setProductId(byte productId) {
        this.productId = productId;
    }

    public void setSubType(byte subType) {
        this.subType = subType;
    }

    public void setTypeFlags(int typeFlags) {
        this.typeFlags = typeFlags;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    /**
     * Rebuilds the buffer from the fields set earlier rather than parsing it, and unpacks the
     * total length and flags as toBytes packed them.
     */
    public void fromBytes() {
        buffer[0] = startMarker;
        buffer[1] = version;
        // packed must already be set through setPacked, both for these bytes and for the unpacking
        // below.
        buffer[2] = (byte) (packed & 0xFF);
        buffer[3] = (byte) ((packed >> 8) & 0xFF);
        buffer[4] = deviceId;
        buffer[5] = subType;
        buffer[6] = moduleId;
        buffer[7] = productId;
        buffer[8] = channel;

        buffer[9] = (byte) (sequence & 0xFF);
        buffer[10] = (byte) (sequence >> 8 & 0xFF);
        buffer[11] = (byte) (sequence >> 16 & 0xFF);

        buffer[12] = (byte) (timestamp & 0xFF);
        buffer[13] = (byte) (timestamp >> 8 & 0xFF);


        // The crc field is written as stored, not recomputed, so setCrc must come first.
        buffer[14] = (byte) (crc & 0xFF);
        buffer[15] = (byte) (crc >> 8 & 0xFF);

        buffer[16] = (byte) (messageId & 0xFF);

        buffer[17] = (byte) (messageId >> 8 & 0xFF);

        buffer[18] = (byte) (messageId >> 16 & 0xFF);

        buffer[19] = (byte) (messageId >> 24 & 0xFF);
        MessageFormatter.transform(buffer);

        // Example: packed 0x241A gives a total length of 26, type flags 1 and ack flags 1, so
        // length becomes 6; only three bits of each flag survive.
        totalLength = packed & 0x3FF;
        typeFlags = packed >> 10 & 0x7;
        ackFlags = packed >> 13 & 0x7;
        setLength(totalLength - 20);


    }


}
