/*
 * Turns system Wi-Fi broadcasts into WifiListener callbacks. Network state changes become connect
 * and disconnect events, and a disconnect also resets the handshake context. Scan results are
 * fetched and passed on, and authentication failures from the supplicant are reported. Listeners
 * are added with addListener and called in the order they were added.
 */
package com.briritor.x9.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.briritor.x9.core.HandshakeContext;

import java.util.ArrayList;
import java.util.List;

public class WiFiBroadCastReceiver extends BroadcastReceiver {
    /**
     * Reassigned on each scan broadcast to the list WifiManager returns. The next scan then clears
     * that list before fetching a new one.
     */
    List<ScanResult> scanResults=new ArrayList<ScanResult>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        WifiManager wifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
        switch (action) {
            case WifiManager.NETWORK_STATE_CHANGED_ACTION://网络状态改变
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // The connection info is read from WifiManager when the broadcast arrives, not
                // from the intent.
                WifiInfo connectionInfo=wifiManager.getConnectionInfo();
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                // Only CONNECTED and DISCONNECTED are passed on. Intermediate states such as
                // connecting are ignored.
                if (state == NetworkInfo.State.CONNECTED) {
                    if(listeners!=null){
                        for (WifiListener listener:listeners) {
                            listener.onConnected(connectionInfo);
                        }
                    }
                } else if (state == NetworkInfo.State.DISCONNECTED) {
                    for (WifiListener listener : listeners) {
                        listener.onDisconnected();
                    }
                    // The handshake context is reset after all listeners have seen onDisconnected.
                    HandshakeContext.reset();
                }
                break;
            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                // Any exception here is swallowed. Listeners are still called with whatever
                // scanResults holds at that point.
                try {
                    scanResults.clear();
                    scanResults= wifiManager.getScanResults();
                }catch (Exception ex){

                }
                if(listeners!=null){
                    for (WifiListener listener:listeners) {
                        listener.onScanResults(scanResults);
                    }
                }
                break;
            case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                // -100 is the value used when the extra is absent. Only ERROR_AUTHENTICATING leads
                // to a callback.
                int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -100);
                if(error ==WifiManager.ERROR_AUTHENTICATING){
                    if(listeners!=null){
                        for (WifiListener listener:listeners) {
                            listener.onSupplicantError();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Listeners are never removed, so each one stays referenced for the receiver's lifetime.
     */
    private List<WifiListener> listeners = new ArrayList<WifiListener>();

    /**
     * Duplicates are not checked, so a listener added twice is called twice for each event.
     */
    public void addListener(WifiListener listener) {
        listeners.add(listener);
    }


}
