/*
 * Holds app-wide mutable state in static fields, such as connection, recording and camera-mode
 * flags, the connected Bluetooth device and the battery level. It also holds string keys that
 * label messages; BaseGHTwoActivity, for one, posts screenOrientationKey on EventBus.
 */
package com.briritor.gh2.base;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.briritor.gh2.R;

import java.util.ArrayList;
import java.util.List;

public class AppConstants {

    public static boolean isConnecting;

    public static boolean isRecording;

    public static boolean isPhotoMode;

    public static String stateKey = "mkey_state_key";
    public static String dblClickStateKey = "mkey_dblclick_state_key";

    public static boolean isFocusing;
    public static boolean isSilentFilm;

    public static BluetoothDevice connectedDevice;

    public static boolean hasNoMobileNet;

    public static List<String> gridNames = new ArrayList<>();

    /**
     * Appends the four grid names in a fixed order, so each name's index is its position here;
     * each call appends again, so a second call leaves eight entries.
     */
    public static void loadGridNames(Context context) {
        gridNames.add(context.getResources().getString(R.string.meshless));
        gridNames.add(context.getResources().getString(R.string.squares_and_diagonal));
        gridNames.add(context.getResources().getString(R.string.grid));
        gridNames.add(context.getResources().getString(R.string.central_point));
    }

    /**
     * isFirstLaunch starts false and autoConnectEnabled starts true; the other flags and counters
     * start at the default false or 0.
     */
    public static boolean isFirstLaunch = false;

    public static boolean autoConnectEnabled = true;

    public static boolean isShowingDialog = false;

    public static int connectionState = 0;

    public static int batteryLevel = 0;

    public static String bleConnectStateKey = "ble_connect_state_key";

    public static String screenClickKey = "screen_OnClick_key";
    public static String screenClickDownKey = "screen_OnClick_Down_key";

    public static String delayRecordFinishKey = "delay_record_finish_key";

    /** Posted when a recording or a timed shot ends. */
    public static String delayShootKey = "delayed_shoot_key";

    public static String recordStatusKey = "record_status_key";
    public static String focusLongPressKey = "focus_longPress_key";
    public static String cancelFocusKey = "cancel_focus_key";
    public static String noMobileNetKey = "no_mobile_net";

    public static ArrayList<BluetoothDevice> bluetoothDevices = new ArrayList<>();

    public static String screenOrientationKey = "screen_orientation_key";

    public static int recordMode = 3;

}
