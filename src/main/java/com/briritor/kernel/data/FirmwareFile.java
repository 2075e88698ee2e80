package com.briritor.kernel.data;

/**
 * One piece of a firmware image as it goes to a device: its bytes and their count.
 */
public class FirmwareFile {
    public final byte[] data;
    public final int length;

    public FirmwareFile(byte[] data) {
        this.data = data;
        // Null data throws here, and the array is held as given, not copied.
        this.length = data.length;
    }
}
