/*
 * Runs the calibration screens against one DroneStandIn for the whole class, connecting before
 * each test and waiting until the drone reports it is on the ground. Each test opens a screen with
 * DroneConnection.open and follows the intents the screens start. The tests check the path from
 * the ready screen to a success result, a calibration started in the air that fails, and
 * six-direction calibration lighting its faces in order.
 */
package com.briritor.x9.ui.activity;

import static com.briritor.standin.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.standin.DroneConnection;
import com.briritor.standin.DroneStandIn;
import com.briritor.widget.DownRoundProgress;
import com.briritor.x9.R;
import com.briritor.x9.command.CommandBuilder;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.message.ConnectionConstants;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The calibration screens against the stand-in drone, which reports progress and a result. */
@RunWith(RobolectricTestRunner.class)
public class X9CalibrationTest {
    private static DroneStandIn drone;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A field rather than a local, because the lambda in nextScreen must store the intent it finds
     * and Java lambdas cannot assign locals.
     */
    private Intent started;

    @BeforeClass
    public static void startDrone() throws Exception {
        drone = DroneStandIn.start();
    }

    @AfterClass
    public static void stopDrone() {
        drone.stop();
    }

    @Before
    public void connect() {
        DroneConnection.connect(context, drone);
        // The drone is shared across tests, so this waits for its ground state before any test
        // runs.
        waitFor(() -> ConnectionConstants.droneState == ConnectionConstants.STATE_ON_GROUND);
    }

    @After
    public void disconnect() {
        DroneConnection.disconnect();
    }

    /** Waits until the screen starts another one, and returns it. */
    private Intent nextScreen(Activity screen) {
        // Each poll takes the next started intent off the queue, so the one that is found is kept
        // in started and returned.
        waitFor(() -> (started = Shadows.shadowOf(screen).getNextStartedActivity()) != null);
        return started;
    }

    private static String tip(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_calibration_tip)).getText().toString();
    }

    @Test
    public void calibrationRunsFromTheReadyScreenToASuccessfulResult() {
        X9CalibrationReadyActivity ready = DroneConnection.open(X9CalibrationReadyActivity.class, null).get();
        assertEquals(ready.getString(R.string.x9_calibration_tip1), tip(ready));
        ready.findViewById(R.id.btn_calibration_start).performClick();
        Intent calibrate = nextScreen(ready);
        assertEquals(X9CalibrationActivity.class.getName(), calibrate.getComponent().getClassName());

        X9CalibrationActivity calibration = DroneConnection.open(X9CalibrationActivity.class, calibrate).get();
        Intent result = nextScreen(calibration);
        // Read once the result screen has been started, by which point the progress has reached
        // 100.
        assertEquals(100, ((DownRoundProgress) calibration.findViewById(R.id.rpb_progress)).getProgress());
        X9CalibrationResultActivity shown = DroneConnection.open(X9CalibrationResultActivity.class, result).get();
        assertEquals(shown.getString(R.string.x9_calibration_success), tip(shown));
    }

    @Test
    public void calibrationInTheAirFails() {
        // Take-off is sent straight through the session, and the test waits for hover mode before
        // opening the screen.
        SessionManager.getInstance().sendPacket(new CommandBuilder().buildFlightActionCommand(DroneCommand.FLIGHT_TAKE_OFF));
        waitFor(() -> ConnectionConstants.currentMode == ConnectionConstants.MODE_HOVER);
        // The finally block lands the drone and waits for ground mode even if the assertion fails;
        // the shared drone would otherwise stay in the air for later tests.
        try {
            X9CalibrationActivity calibration = DroneConnection.open(X9CalibrationActivity.class, null).get();
            // The default of true means a result intent with no Result extra also fails the
            // assertion.
            assertFalse(nextScreen(calibration).getBooleanExtra("Result", true));
        } finally {
            SessionManager.getInstance().sendPacket(new CommandBuilder().buildFlightActionCommand(DroneCommand.FLIGHT_LAND));
            waitFor(() -> ConnectionConstants.currentMode == ConnectionConstants.MODE_GROUND);
        }
    }

    @Test
    public void sixDirectionsAreDoneFaceByFaceInOrder() {
        X9CalibrationSixDirectionsActivity six =
                DroneConnection.open(X9CalibrationSixDirectionsActivity.class, null).get();
        int[] faces = {R.id.tv_direction1, R.id.tv_direction2, R.id.tv_direction3, R.id.tv_direction4,
                R.id.tv_direction5, R.id.tv_direction6};
        List<Integer> done = new ArrayList<>();

        six.findViewById(R.id.btn_calibration_start).performClick();
        // Each poll records, in the order first seen, every face whose background alpha is 255
        // (lit); the contains check stops a face being listed twice. Polling stops once the tip
        // shows success.
        waitFor(() -> {
            for (int face = 1; face <= faces.length; face++) {
                boolean lit = six.findViewById(faces[face - 1]).getBackground().getAlpha() == 255;
                if (lit && !done.contains(face)) {
                    done.add(face);
                }
            }
            return six.getString(R.string.x9_calibration_success).equals(tip(six));
        });
        // All six faces must have lit, in order and with no repeats.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), done);
        // The start button is enabled again once the run is over.
        assertTrue(six.findViewById(R.id.btn_calibration_start).isEnabled());
    }
}
