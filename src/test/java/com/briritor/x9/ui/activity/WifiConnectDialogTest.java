/*
 * Gives WifiManager three scan results, two of them named MiDroneMini_ and one named HomeNet. The
 * test delivers the scan broadcast to the dialog's receiver and checks that only the two drones
 * are listed, with the stronger signal first: -40 ahead of -70 dBm. HomeNet is left out even
 * though it has the strongest signal at -30. It then picks the first row, types a password into
 * that row and submits. Finally it checks the network the dialog added and enabled through
 * WifiManager.
 */
package com.briritor.x9.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.briritor.x9.R;
import com.briritor.x9.broadcast.WiFiBroadCastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;

/** The phone's Wi-Fi dialog: the drones among Robolectric's scan results, and joining one. */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectDialogTest {

    @Test
    public void dialogListsTheDronesAndAsksAndroidToJoinTheChosenOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        ShadowWifiManager shadowWifi = Shadows.shadowOf(wifi);
        // A mutable ArrayList is passed rather than the fixed-size list from Arrays.asList.
        shadowWifi.setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("MiDroneMini_roof", "02:00:00:00:00:01", "[WPA2-PSK-CCMP]", -70, 5745),
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:02", "[WPA2-PSK-CCMP]", -30, 2412),
                ShadowScanResult.newInstance("MiDroneMini_garden", "02:00:00:00:00:03", "[WPA2-PSK-CCMP]", -40, 5745))));
        WifiConnectDialog dialog = new WifiConnectDialog(activity, new ImageView(activity));
        WiFiBroadCastReceiver receiver = new WiFiBroadCastReceiver();
        dialog.registerReceiver(receiver);
        dialog.show();

        // The scan broadcast is handed straight to the receiver; the idle then runs whatever it
        // posted to the main looper before the list is read.
        receiver.onReceive(activity, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ListView list = dialog.findViewById(R.id.lv_wifi);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("MiDroneMini_garden", ((ScanResult) list.getAdapter().getItem(0)).SSID);
        // The idle lets the click's posted work run before the row's password field is filled in.
        Shadows.shadowOf(list).performItemClick(0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((EditText) list.getChildAt(0).findViewById(R.id.et_ssdid)).setText("drone123");
        dialog.findViewById(R.id.btn_submit).performClick();

        int joined = shadowWifi.getLastEnabledNetwork().first;
        // Android keeps ASCII SSIDs and passphrases in WifiConfiguration inside double quotes,
        // hence the escaped quotes here.
        assertEquals("\"MiDroneMini_garden\"", shadowWifi.getWifiConfiguration(joined).SSID);
        assertEquals("\"drone123\"", shadowWifi.getWifiConfiguration(joined).preSharedKey);
        // The flag passed with enableNetwork for the joined network was true.
        assertTrue(shadowWifi.getLastEnabledNetwork().second);
    }
}
