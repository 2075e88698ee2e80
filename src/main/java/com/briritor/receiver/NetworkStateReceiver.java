package com.briritor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Hears connectivity changes and tells the subclass which kind of network the phone now has.
 */
public abstract class NetworkStateReceiver extends BroadcastReceiver {

    public enum NetState {
        /** no connected network */
        None,
        /** the mobile (cellular) network */
        Mobile,
        /** Wi-Fi or another network that is not mobile */
        Wifi
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // No last state is kept, so the same state can reach the subclass twice in a row.
        onNetStateChanged(getNetState(context), context);
    }

    private static NetState getNetState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager, no active network, or one that is not connected all read as None.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetState.None;
        }
        // Every connected type other than TYPE_MOBILE, Ethernet among them, reads as Wifi.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NetState.Mobile : NetState.Wifi;
    }

    public abstract void onNetStateChanged(NetState netState, Context context);
}
