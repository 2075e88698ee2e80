/*
 * Holds a Wi-Fi snapshot, the platform WifiInfo and an int signal level, through plain accessors,
 * plus three int state codes from 0 to 2.
 */
package com.briritor.kernel.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.List;

public class WifiStatus {
    public static int STATE_UNKNOWN = 0;
    public static int STATE_CONNECTED = 1;
    public static int STATE_FAILED = 2;

    public WifiInfo getConnectionInfo() {
        return connectionInfo;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public void setConnectionInfo(WifiInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public void updateScanResults(List<ScanResult> scanResults) {

    }

    public int getSignalLevel() {
        return signalLevel;
    }

    /**
     * Both stay null and 0 until their setters run.
     */
    private WifiInfo connectionInfo;
    private int signalLevel;
}
