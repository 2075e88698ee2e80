/*
 * Sets the drone's error flags as a bit mask and asks FlightErrorMonitor for its warnings, with
 * true for on the ground and false for in the air. Each warning is checked for its message,
 * whether flight is still allowed, and its id, which in these cases is the bit number.
 * AircraftState and the monitor are singletons, so each test first forces ground mode and sub-mode
 * 0 and clears the flags afterwards.
 */
package com.briritor.x9.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.briritor.x9.R;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.state.AircraftState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The warning each of the drone's error flags gives, on the ground and in the air. */
@RunWith(RobolectricTestRunner.class)
public class FlightErrorMonitorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The monitor is a singleton, so the flags set through the static setStatusFlags stay on it
     * until reset() clears them.
     */
    private final FlightErrorMonitor monitor = FlightErrorMonitor.getInstance(context);

    @Before
    public void onTheGround() {
        AircraftState.getInstance().setMode(ConnectionConstants.MODE_GROUND);
        AircraftState.getInstance().setSubMode(0);
    }

    @After
    public void clearFlags() {
        monitor.reset();
    }

    @Test
    public void accelerometerErrorForbidsTakeOffButOnlyWarnsInTheAir() {
        // Bit 0 alone: on the ground it gives id 0 and forbids take-off, while in the air it gives
        // a different message and still allows flight.
        FlightErrorMonitor.setStatusFlags(1L);
        ErrorEntity ground = monitor.getErrors(context, true).get(0);
        assertEquals(context.getString(R.string.accStop_error), ground.getErrorMsg());
        assertFalse(ground.isAllowFly());
        assertEquals(0, ground.getMsgId());
        ErrorEntity air = monitor.getErrors(context, false).get(0);
        assertEquals(context.getString(R.string.acc_error_inSkey), air.getErrorMsg());
        assertTrue(air.isAllowFly());
    }

    @Test
    public void someFlagsWarnOnlyOnTheGroundOthersOnlyInTheAir() {
        // 1L << 3 | 1L << 11 is 8 | 2048 = 2056; here bit 3 yields only a ground warning (id 3)
        // and bit 11 only an air warning (id 11).
        FlightErrorMonitor.setStatusFlags(1L << 3 | 1L << 11);
        List<ErrorEntity> ground = monitor.getErrors(context, true);
        assertEquals(1, ground.size());
        assertEquals(context.getString(R.string.gyroVar_error), ground.get(0).getErrorMsg());
        assertEquals(3, ground.get(0).getMsgId());
        List<ErrorEntity> air = monitor.getErrors(context, false);
        assertEquals(1, air.size());
        assertEquals(context.getString(R.string.fc_attitude), air.get(0).getErrorMsg());
        assertEquals(11, air.get(0).getMsgId());
    }
}
