package com.briritor.kernel.upgrade.api;

/**
 * The firmware a device reports it runs: its system (type and model), the version number and
 * text, and what it gave for taking a new image: the most bytes one data packet may carry (size),
 * its image key (crc) and the address the image goes to (checksum).
 */
public interface DeviceVersionInfo {
    /**
     * These are single bytes. FirmwareInfo keeps only the low byte of its int fields.
     */
    byte getType();

    byte getModel();

    int getLogicVersion();

    String getVersion();

    int getSize();

    int getCrc();

    int getChecksum();
}
