/*
 * Orders devices by address, ignoring case, and puts a null device after any non-null one.
 */
package com.briritor.gh2.sdkkernel.connect;

import android.bluetooth.BluetoothDevice;

import java.util.Comparator;

public class DeviceAddressComparator
        implements Comparator<BluetoothDevice> {
    @Override
    public int compare(BluetoothDevice a, BluetoothDevice b) {
        if ((a != null) && (b == null)) {
            return -1;
        }
        if ((a == null) && (b != null)) {
            return 1;
        }
        return a.getAddress().compareToIgnoreCase(b.getAddress());
    }
}
