package com.briritor.kernel.comm.callback.listener;

import android.bluetooth.BluetoothDevice;

/**
 * Offered the device a scan found at the address it looks for.
 */
public interface DeviceListener {
    /**
     * @return true when a connection to the device was started
     */
    boolean onDeviceFound(boolean isAutoConnect, BluetoothDevice device);
}
