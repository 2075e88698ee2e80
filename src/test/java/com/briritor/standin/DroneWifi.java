package com.briritor.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.briritor.x9.core.DroneAddress;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Puts the phone on the drone's Wi-Fi as Robolectric's shadows see it (a connected Wi-Fi network
 * whose name passes the app's drone-network check) and points the app at the stand-in drone.
 */
public class DroneWifi {

    public static void join(Context context, DroneStandIn drone) {
        DroneAddress.host = drone.getHost();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The name is what the app's drone-network check looks at; another name would not count as
        // the drone's Wi-Fi.
        shadowOf(info).setSSID("MiDroneMini_standin");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The app also needs an active, connected Wi-Fi network, not only Wi-Fi connection info.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }
}
