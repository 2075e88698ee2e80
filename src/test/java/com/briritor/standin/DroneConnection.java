package com.briritor.standin;

import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;

import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.core.connection.HandshakeController;
import com.briritor.x9.sdkkernel.hand.RsaEncrypt;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

/**
 * Links the app to a stand-in drone the way the main screen does (the key, then the link on the
 * drone's Wi-Fi, until the handshake has finished), and waits for what the link brings.
 */
public class DroneConnection {

    public static void connect(Context context, DroneStandIn drone) {
        DroneWifi.join(context, drone);
        HandshakeController.getInstance().initEncrypt(() -> HandshakeController.getInstance().start2(context));
        waitFor(HandshakeContext::isHandshakeFinished);
    }

    public static void disconnect() {
        HandshakeContext.reset();
        HandshakeController.getInstance().stop();
        RsaEncrypt.uavAesKey_v = null;
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
