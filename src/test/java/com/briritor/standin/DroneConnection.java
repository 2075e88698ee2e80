package com.briritor.standin;

import static com.briritor.standin.Waiting.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.core.connection.HandshakeController;
import com.briritor.x9.sdkkernel.hand.RsaEncrypt;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Links the app to a stand-in drone the way the main screen does (the key, then the link on the
 * drone's Wi-Fi, until the handshake has finished), and waits for what the link brings. Keeps the
 * screens a test opens to destroy them afterwards, as Android destroys finished screens: they
 * listen to the link, which outlives a test.
 */
public class DroneConnection {
    /**
     * Screens opened by a test, kept until closeScreens() so none outlives the test still
     * listening to the link.
     */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    public static void connect(Context context, DroneStandIn drone) {
        DroneWifi.join(context, drone);
        // The link starts only from the key's callback, so the handshake never begins before the
        // key is in place, as on the main screen.
        HandshakeController.getInstance().initEncrypt(() -> HandshakeController.getInstance().start2(context));
        // Up to 10 s; the main looper is run meanwhile, since the handshake reports back through
        // it.
        waitFor(HandshakeContext::isHandshakeFinished);
    }

    /** Opens a screen as Android would; closeScreens() destroys it, as Android does a finished one. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        SCREENS.add(controller);
        return controller;
    }

    public static void closeScreens() {
        for (ActivityController<?> screen : SCREENS) {
            screen.destroy();
        }
        // Cleared so a later call never destroys a screen twice.
        SCREENS.clear();
    }

    public static void disconnect() {
        // Screens go first so none still listens while the link is torn down; the key is cleared
        // last so the next test starts without one.
        closeScreens();
        HandshakeContext.reset();
        HandshakeController.getInstance().stop();
        RsaEncrypt.uavAesKey_v = null;
    }
}
