/*
 * Runs the X9 firmware screens against DroneStandIn and a web firmware server, both started and
 * connected before each test. showFirmwarePage has the app request the drone's versions and waits
 * until two local entries, the flight controller version and the server's list are all in. It then
 * clicks the firmware row in settings and opens the page that click started. The tests check the
 * version texts, the update list and its start button, a full upgrade, and an upgrade where the
 * drone drops out.
 */
package com.briritor.x9.ui.activity;

import static com.briritor.standin.Waiting.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.host.ComonStaticURL;
import com.briritor.host.HostConstants;
import com.briritor.standin.DroneConnection;
import com.briritor.standin.DroneStandIn;
import com.briritor.standin.FirmwareServer;
import com.briritor.standin.WebStandIn;
import com.briritor.x9.R;
import com.briritor.x9.adapter.SettingAdapter.SettingItem;
import com.briritor.x9.settings.FirmwareUpdateFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * The X9 firmware jobs against the drone and the firmware server: the versions the drone
 * reports, the update check, and the upgrade that installs the server's firmware on the drone.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private DroneStandIn drone;
    private WebStandIn web;
    private FirmwareServer server;

    @Before
    public void connect() throws Exception {
        drone = DroneStandIn.start();
        web = new WebStandIn();
        server = FirmwareServer.withX9Updates(web);
        ComonStaticURL.setBaseUrl(web.baseUrl());
        // Cleared so that the wait in showFirmwarePage only passes once this drone's version has
        // been read, not on a value left by an earlier test.
        HostConstants.setFcVersion(null);
        DroneConnection.connect(RuntimeEnvironment.getApplication(), drone);
    }

    @After
    public void disconnect() {
        // The app lets go of the connection before the drone and server behind it are stopped.
        DroneConnection.disconnect();
        drone.stop();
        web.stop();
    }

    /**
     * Reads the drone's versions as the main screen does once connected, then opens the firmware
     * page from the settings list.
     */
    private FirmwareUpdateFragment showFirmwarePage() {
        // Version reading is driven through this screen's presenter; the activity is used only to
        // reach that presenter.
        open(UpdateDetailActivity.class).updatePresenter.requestVersions();
        // Waits up to 10 s, pausing 20 ms each round, for all three pieces; the page's texts are
        // built from them.
        waitFor(() -> HostConstants.getLocalFwEntitys().size() == 2 && HostConstants.getFcVersion() != null
                && !HostConstants.getFirmwareDetail().isEmpty(), 10000, Duration.ZERO, 20);
        X9SettingActivity settings = open(X9SettingActivity.class);
        // The click only records the intent the settings screen starts; DroneConnection.open then
        // launches that intent and hands back its firmware fragment.
        Shadows.shadowOf((ListView) settings.findViewById(R.id.listview))
                .performItemClick(X9SettingsTest.rowOf(SettingItem.FIRMWARE_UPDATE));
        Intent page = Shadows.shadowOf(settings).getNextStartedActivity();
        return DroneConnection.open(IndexSettingActivity.class, page).get().firmwareFragment;
    }

    /**
     * Opens a screen with no intent extras.
     */
    private <T extends Activity> T open(Class<T> screen) {
        return DroneConnection.open(screen, null).get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void firmwarePageShowsTheDronesVersionsAndTheNewOnes() throws Exception {
        View page = showFirmwarePage().getView();
        Context app = page.getContext();
        assertEquals("App version " + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                text(page, R.id.tv_app_version));
        // The flight controller's 30 and the MCU's 12 come from the drone, and 1056 from the local
        // system entry.
        assertEquals("Current version: flight controller 30, MCU 12, system 1056", text(page, R.id.tv_cur_version));
        // The server's newer MCU 14 and system 1060.
        assertEquals("New version: MCU 14, system 1060", text(page, R.id.tv_new_version));
    }

    @Test
    public void updatePageListsWhatIsNewAndStartsTheUpgrade() {
        showFirmwarePage();
        UpdateDetailActivity page = open(UpdateDetailActivity.class);
        ListView list = page.findViewById(R.id.listview_update_content);
        // One row for each update: MCU and SYS.
        assertEquals(2, list.getAdapter().getCount());
        Button start = page.findViewById(R.id.btn_start_update);
        // The button is not enabled straight away, so the test waits up to 5 s before clicking.
        waitFor(start::isEnabled, 5000, Duration.ZERO, 20);
        start.performClick();
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(X9UpdatingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void upgradeInstallsTheNewFirmwareOnTheDrone() {
        showFirmwarePage();
        X9UpdatingActivity screen = open(X9UpdatingActivity.class);
        Button end = screen.findViewById(R.id.btn_reconnect);
        // The end button only becomes visible when the upgrade is over; up to 30 s of real time is
        // allowed for it.
        waitFor(() -> end.getVisibility() == View.VISIBLE, 30000, Duration.ZERO, 20);
        assertEquals("Done", end.getText().toString());
        assertEquals("X9-MCU、X9-SYS updated", text(screen.getWindow().getDecorView(), R.id.tv_updating));
        assertEquals("1.0.14", drone.state.mcuVersion);
        assertEquals("1.0.1060", drone.state.sysVersion);
        // The system image the drone received must match the server's X9-SYS file byte for byte.
        assertArrayEquals(server.file("X9-SYS"), drone.getReceivedFile());
    }

    @Test
    public void droneDroppingOutEndsInTheFailureScreen() {
        // With the drone's MCU already at the server's 14, X9-SYS is the only update.
        drone.state.mcuVersion = "1.0.14";
        showFirmwarePage();
        // Gone before its first answer: a small image over loopback can be in before a later stop.
        drone.stop();
        X9UpdatingActivity screen = open(X9UpdatingActivity.class);
        Button end = screen.findViewById(R.id.btn_reconnect);
        // A longer 40 s wait, because the failure only shows once the app gives up on the stopped
        // drone.
        waitFor(() -> end.getVisibility() == View.VISIBLE, 40000, Duration.ZERO, 20);
        assertEquals("Reconnect", end.getText().toString());
        // contains is used because the failure text may include more than the name of the update
        // that did not go through.
        assertTrue(text(screen.getWindow().getDecorView(), R.id.tv_updating).contains("X9-SYS not updated"));
    }
}
