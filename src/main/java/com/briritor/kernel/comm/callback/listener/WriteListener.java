package com.briritor.kernel.comm.callback.listener;

/**
 * Writes a command's bytes to the device, then waits duration milliseconds before the next write.
 */
public interface WriteListener {
    /**
     * BleSession passes the frame group id as deviceType, with a duration of 10.
     */
    void onWrite(int deviceType, int cmdId, byte[] cmdBytes, int duration);
}
