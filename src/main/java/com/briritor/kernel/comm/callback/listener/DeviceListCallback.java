package com.briritor.kernel.comm.callback.listener;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * Gets the devices a scan has found, sorted, each time the scan reports them.
 */
public interface DeviceListCallback {
    /**
     * May be called many times during one scan, each time with the devices as the scan reported
     * them.
     */
    void onDevicesUpdated(List<BluetoothDevice> devices);
}
