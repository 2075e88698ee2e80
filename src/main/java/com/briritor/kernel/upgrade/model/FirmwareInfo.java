package com.briritor.kernel.upgrade.model;

import com.briritor.kernel.upgrade.api.DeviceVersionInfo;

import java.nio.ByteBuffer;

/**
 * A device's version reply: system type and model, the packet size it takes, its version number,
 * three 4-byte words (source and target address, image key) and the version text, if any.
 */
public class FirmwareInfo implements DeviceVersionInfo {
    private final int type;
    private final int model;
    private final int size;
    private final int logicVersion;
    private final byte[] targetAddress;
    private final byte[] payloadKey;
    private final String version;

    public FirmwareInfo(int type, int model, int size, int logicVersion, byte[] sourceAddress,
                        byte[] targetAddress, byte[] payloadKey, String version) {
        this.type = type;
        this.model = model;
        this.size = size;
        this.logicVersion = logicVersion;
        this.targetAddress = targetAddress;
        this.payloadKey = payloadKey;
        this.version = version;
    }

    @Override
    public byte getType() {
        // Keeps the low byte only: a type of 0x1A3 gives 0xA3. The same holds for the model.
        return (byte) type;
    }

    @Override
    public byte getModel() {
        return (byte) model;
    }

    @Override
    public int getLogicVersion() {
        return logicVersion;
    }

    /** The device's version text, else its number. */
    @Override
    public String getVersion() {
        // A null text falls back to the number, so 12 gives "12". An empty text is returned as it
        // is.
        return version != null ? version : String.valueOf(logicVersion);
    }

    @Override
    public int getSize() {
        return size;
    }

    /** The image key word. */
    @Override
    public int getCrc() {
        // ByteBuffer reads big-endian, unlike ByteUtils' little-endian helpers. The array needs at
        // least 4 bytes, or getInt throws BufferUnderflowException.
        return ByteBuffer.wrap(payloadKey).getInt();
    }

    /** The word of the address the image is written to. */
    @Override
    public int getChecksum() {
        // Big-endian, like getCrc. Fewer than 4 bytes makes getInt throw BufferUnderflowException.
        return ByteBuffer.wrap(targetAddress).getInt();
    }
}
