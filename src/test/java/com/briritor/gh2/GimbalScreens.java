package com.briritor.gh2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.widget.ListView;

import com.briritor.gh2.sdkkernel.connect.BleManagerProxy;
import com.briritor.gh2.ui.main.MainMenuActivity;
import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.standin.GimbalBle;
import com.briritor.standin.GimbalStandIn;
import com.briritor.standin.PhoneCamera;
import com.briritor.standin.Waiting;
import com.briritor.standin.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the GH2 screen tests share: the phone (permissions granted, its camera), the web stand-in
 * the app's addresses point at, and the stand-in gimbal in Bluetooth reach.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GimbalScreens {
    protected Application app;
    protected GimbalStandIn gimbal;
    protected GimbalBle ble;
    protected WebStandIn web;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void setUpPhoneAndGimbal() throws Exception {
        app = RuntimeEnvironment.getApplication();
        web = new WebStandIn();
        ComonStaticURL.setBaseUrl(web.baseUrl());
        // Granted up front so no screen stops at a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Forgets the last gimbal, so each test starts from scanning and MainMenuActivityTest can
        // check the address gets stored again.
        AppPreferences.getInstance().remove("ble_device_last_connection_key");
        PhoneCamera.install();
        gimbal = new GimbalStandIn();
        ble = GimbalBle.attach(app, gimbal);
    }

    @After
    public void tearDownGimbal() {
        for (ActivityController<? extends Activity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        BleManagerProxy.getInstance().release();
        ShadowLooper.idleMainLooper();
        ble.detach();
        web.stop();
    }

    /** Links the phone to the gimbal as the main screen does once the gimbal is picked. */
    protected void connectGimbal() {
        BleManagerProxy proxy = BleManagerProxy.getInstance();
        // Empty callback: the caller waits on the link state instead.
        proxy.init(app, () -> { });
        proxy.setTargetAddress(GimbalBle.ADDRESS);
        proxy.connectGatt(app, ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice(GimbalBle.ADDRESS), null);
        waitFor("the link", () -> ble.isConnected() && SessionManager.getInstance().isConnected());
        // Runs the work the new link posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the screen as Android would; it is closed after the test. */
    protected <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        // Recorded so tearDownGimbal closes it.
        opened.add(controller);
        return controller.get();
    }

    /** Opens the main screen and links it to the gimbal picked from its list. */
    protected MainMenuActivity openMainScreenLinked() {
        MainMenuActivity main = open(MainMenuActivity.class);
        ListView devices = main.findViewById(R.id.lv_devices);
        waitFor("the gimbal in the device list", () -> devices.getCount() == 1);
        // Taps row 0 through a view the list's own adapter built, as a finger tap would deliver
        // it.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        waitFor("the link", () -> SessionManager.getInstance().isConnected() && ble.isConnected());
        return main;
    }

    /** Lets the main thread and the link run until the condition holds, for at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Checks every 100 ms.
        Waiting.waitFor(what, condition, 10000, Duration.ofMillis(100), 10);
    }
}
