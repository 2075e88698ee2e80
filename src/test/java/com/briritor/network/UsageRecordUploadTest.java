package com.briritor.network;

import static com.briritor.standin.Waiting.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Service;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.briritor.gh2.presenter.camera.UseTimeRecorder;
import com.briritor.gh2.service.GH2RecordUploadService;
import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.store.sqlite.helper.DataStasicInfoHelper;
import com.briritor.kernel.store.sqlite.helper.GH2DataStasicInfoHelper;
import com.briritor.standin.DroneConnection;
import com.briritor.standin.DroneStandIn;
import com.briritor.standin.DroneWifi;
import com.briritor.standin.StatisticsStandIn;
import com.briritor.standin.WebStandIn;
import com.briritor.x9.R;
import com.briritor.x9.command.CommandBuilder;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.service.X9RecordUploadService;
import com.briritor.x9.ui.activity.X9MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsageRecordUploadTest {
    private WebStandIn web;
    private StatisticsStandIn statistics;

    @Before
    public void startServer() throws Exception {
        web = new WebStandIn();
        statistics = new StatisticsStandIn(web);
        ComonStaticURL.setBaseUrl(web.baseUrl());
    }

    @After
    public void stopServer() {
        web.stop();
    }

    /** Starts the service as the host does when it opens its route. */
    private static void startService(Class<? extends Service> service) {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(service).create().startCommand(0, 1);
    }

    /**
     * Flies for about a second with the main screen open, which records it: connect, take off,
     * land, then lose the drone, which ends the use.
     */
    private static void flyShortly() throws Exception {
        DroneStandIn drone = DroneStandIn.start();
        ActivityController<X9MainActivity> screen = null;
        try {
            DroneWifi.join(RuntimeEnvironment.getApplication(), drone);
            screen = Robolectric.buildActivity(X9MainActivity.class).setup();
            // Whether this button is enabled serves as the sign that the drone is airborne: it
            // turns on after take-off and off after landing.
            View airborne = screen.get().findViewById(R.id.ibtn_headless_model);
            // Commands are sent only after the connection state reports connected; a take-off sent
            // earlier would have no link to travel on.
            waitFor(() -> ConnectionConstants.connectState == ConnectionConstants.stateConnected);
            SessionManager.getInstance().sendPacket(new CommandBuilder().buildFlightActionCommand(DroneCommand.FLIGHT_TAKE_OFF));
            waitFor(airborne::isEnabled);
            // The 1200 ms deadline keeps the flight at just over a second, which later tests
            // expect to arrive as a flyTime of "1".
            long landing = System.currentTimeMillis() + 1200;
            waitFor(() -> System.currentTimeMillis() > landing);
            SessionManager.getInstance().sendPacket(new CommandBuilder().buildFlightActionCommand(DroneCommand.FLIGHT_LAND));
            waitFor(() -> !airborne.isEnabled());
            // Stopping the drone ends the use, and the wait for exactly one use-time row shows
            // that it was recorded.
            drone.stop();
            waitFor(() -> DataStasicInfoHelper.getInstance().queryX9UseTime().size() == 1);
        } finally {
            // The finally block runs even when a wait fails. It destroys the screen so it stops
            // listening to the link, disconnects, and stops the drone, so the next test starts
            // from a clean state.
            if (screen != null) {
                screen.pause().stop().destroy();
            }
            DroneConnection.disconnect();
            drone.stop();
        }
    }

    @Test
    public void flightRecordsReachTheServerAndLeaveTheDatabase() throws Exception {
        flyShortly();
        // Before any upload there is exactly one local flight record.
        assertEquals(1, DataStasicInfoHelper.getInstance().queryX9FlyTime().size());

        startService(X9RecordUploadService.class);

        // The wait is for three things together: the server has a use record, and both local
        // tables have been emptied.
        waitFor(() -> !statistics.records("x9/useRecord").isEmpty()
                && DataStasicInfoHelper.getInstance().queryX9UseTime().isEmpty()
                && DataStasicInfoHelper.getInstance().queryX9FlyTime().isEmpty());
        List<JSONObject> flights = statistics.records("x9/flyTime");
        assertEquals(1, flights.size());
        // The flight of about 1.2 s is expected to arrive as the string "1".
        assertEquals("1", flights.get(0).getString("flyTime"));
    }

    @Test
    public void refusedUploadKeepsTheRecordsForTheNextStart() throws Exception {
        flyShortly();
        // While uploads are refused, the test waits for the server to receive two requests and
        // then checks that the flight record is still stored locally.
        statistics.refuse(true);
        startService(X9RecordUploadService.class);
        waitFor(() -> web.received().size() == 2);
        assertEquals(1, DataStasicInfoHelper.getInstance().queryX9FlyTime().size());

        statistics.refuse(false);
        // A second start with uploads accepted must send the kept record and clear it from the
        // database.
        startService(X9RecordUploadService.class);

        waitFor(() -> statistics.records("x9/flyTime").size() == 1
                && DataStasicInfoHelper.getInstance().queryX9FlyTime().isEmpty());
    }

    @Test
    public void gimbalUseRecordsReachTheServerAndLeaveTheDatabase() throws Exception {
        // Tracking runs for 1.1 s with no drone involved. The resulting gimbal use record is
        // expected to reach the server as a useTime of "1" and then leave the GH2 table.
        UseTimeRecorder recorder = new UseTimeRecorder(RuntimeEnvironment.getApplication());
        recorder.startTracking();
        Thread.sleep(1100);
        recorder.stopTracking();

        startService(GH2RecordUploadService.class);

        waitFor(() -> !statistics.records("gh2/useRecord").isEmpty()
                && GH2DataStasicInfoHelper.getInstance().queryGH2UseTime().isEmpty());
        assertEquals("1", statistics.records("gh2/useRecord").get(0).getString("useTime"));
    }
}
