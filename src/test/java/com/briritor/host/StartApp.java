package com.briritor.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.standin.AccountStandIn;
import com.briritor.standin.DroneStandIn;
import com.briritor.standin.DroneWifi;
import com.briritor.standin.PageStandIn;
import com.briritor.standin.StatisticsStandIn;
import com.briritor.standin.FirmwareServer;
import com.briritor.standin.GimbalBle;
import com.briritor.standin.GimbalStandIn;
import com.briritor.standin.PhoneCamera;
import com.briritor.standin.WebStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import router.Router;

/**
 * Starts the app under Robolectric the way Android would: the stand-ins the phone reaches, then
 * the launcher, or the screen of the route given with -Droute=...; prints the texts on screen and
 * writes target/screen.png. Run: mvn -B -q test -Dtest=StartApp [-Droute=activity://...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // No route given means staying on the launcher.
        String route = System.getProperty("route", "");
        DroneStandIn drone = DroneStandIn.start();
        WebStandIn web = new WebStandIn();
        new StatisticsStandIn(web);
        PageStandIn.register(web);
        AccountStandIn.register(web);
        FirmwareServer.withX9Updates(web);
        DroneWifi.join(RuntimeEnvironment.getApplication(), drone);
        ComonStaticURL.setBaseUrl(web.baseUrl());
        startGimbal();
        runStartedServices();
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        if (!route.isEmpty()) {
            if (!Router.open(activity, route)) {
                throw new IllegalArgumentException("No screen is registered under " + route);
            }
            // The start is recorded on the application or on the launcher, depending on the
            // context the router used, so both are checked.
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = Shadows.shadowOf(activity).getNextStartedActivity();
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Built with the recorded intent, so its extras reach the screen.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
            activity = controller.get();
        }
        // The screens reach their devices and servers from other threads: let them run for 5 s
        // (the gimbal is found within 2, the drone linked within 3).
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            // Runs the main looper in 40 ms steps, with 20 ms pauses so other threads can post to
            // it.
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        // Lays the window out at exactly 1280 by 720, the size of the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        System.out.println("== " + activity.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        drone.stop();
        web.stop();
    }

    /**
     * The phone's camera and the GH2 gimbal in Bluetooth reach; the phone has met this gimbal
     * before, so the GH2 camera screen links to it once its scan finds it.
     */
    private static void startGimbal() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        PhoneCamera.install();
        GimbalBle.attach(app, new GimbalStandIn());
        // The stored last address is what makes the app treat this gimbal as met before.
        AppPreferences.getInstance().putString("ble_device_last_connection_key", GimbalBle.ADDRESS);
    }

    /**
     * Runs the services the host started while the application was created (Robolectric only
     * records them), now that the servers' address points at the stand-ins.
     */
    private static void runStartedServices() throws Exception {
        Intent started;
        // Asks again after each service, so services started by a service's startCommand are also
        // run.
        while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, started).create().startCommand(0, 1);
            System.out.println("service: " + cls.getName());
        }
    }

    /**
     * Prints non-empty texts depth first, and the address of any web page; a hidden view hides its
     * whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof WebView) {
            System.out.println("web page: " + ((WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
