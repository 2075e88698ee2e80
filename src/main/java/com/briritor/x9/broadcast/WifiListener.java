/*
 * Callbacks for Wi-Fi connect, disconnect, authentication failure and scan-result events, sent by
 * the broadcast receiver.
 */
package com.briritor.x9.broadcast;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.List;

public interface WifiListener {
    void onDisconnected();

    void onConnected(WifiInfo info);

    void onSupplicantError();
    void onScanResults(List<ScanResult> results);

}
