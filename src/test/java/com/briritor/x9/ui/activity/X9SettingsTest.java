package com.briritor.x9.ui.activity;

import static com.briritor.standin.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.permission.PermissionManager;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.standin.DroneConnection;
import com.briritor.standin.DroneSettings;
import com.briritor.standin.DroneStandIn;
import com.briritor.standin.WebStandIn;
import com.briritor.x9.R;
import com.briritor.x9.adapter.SettingAdapter;
import com.briritor.x9.adapter.SettingAdapter.SettingItem;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.model.PreferenceKeys;
import com.briritor.x9.model.SettingModel;
import com.briritor.x9.presenter.DronePresenter;
import com.briritor.x9.view.DragImageView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings list and its pages, the drone's Wi-Fi, the camera settings and the plane reset,
 * against the stand-in drone.
 */
@RunWith(RobolectricTestRunner.class)
public class X9SettingsTest {
    private static DroneStandIn drone;
    private static WebStandIn web;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startDrone() throws Exception {
        drone = DroneStandIn.start();
        web = new WebStandIn();
        ComonStaticURL.setBaseUrl(web.baseUrl());
    }

    @AfterClass
    public static void stopDrone() {
        drone.stop();
        web.stop();
    }

    @Before
    public void connect() {
        DroneConnection.connect(context, drone);
    }

    @After
    public void disconnect() {
        DroneConnection.disconnect();
    }

    /** The list row of an item: the header comes first and hidden items are left out. */
    static int rowOf(SettingItem item) {
        // Starts at 1 because the header takes row 0, and each visible item before the target adds
        // one. With values A (hidden), B and C and target C, A adds nothing and B adds one, so C
        // is row 2.
        int row = 1;
        for (SettingItem each : SettingItem.values()) {
            if (each == item) {
                return row;
            }
            if (!Arrays.asList(SettingAdapter.hiddenItems).contains(each)) {
                row++;
            }
        }
        // Reached only for an item that matches no value, such as null.
        throw new AssertionError(item);
    }

    private static Intent click(X9SettingActivity settings, SettingItem item) {
        ListView list = settings.findViewById(R.id.listview);
        // performItemClick takes the list position with the header included, so rowOf's numbering
        // is used as it is.
        Shadows.shadowOf(list).performItemClick(rowOf(item));
        // Null if the click started no activity.
        return Shadows.shadowOf(settings).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the intent's component name, and the cast to T is unchecked, so a
        // wrong target type fails only where the caller uses the result.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return DroneConnection.open(screen, intent).get();
    }

    /** Opens an item's page from the settings list. */
    private static <T extends Activity> T openPage(SettingItem item) throws Exception {
        // Each call builds a new settings screen.
        return open(click(DroneConnection.open(X9SettingActivity.class, null).get(), item));
    }

    private static void drag(DragImageView bar, float x) {
        long now = SystemClock.uptimeMillis();
        // Sends only a press at x, with y of 1 and no move or release; the bar is expected to act
        // on the press alone.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
    }

    /** The main screen's control frames carry the height limit and sensitivity to the drone. */
    private void flyUntil(java.util.function.BooleanSupplier condition) {
        DronePresenter flight = new DronePresenter(context);
        // Starts the control timer so that frames are sent while waiting.
        flight.startControlTimer();
        try {
            waitFor(condition);
        } finally {
            // Stopped and unregistered in finally, so a failed wait leaves no presenter sending
            // frames into later tests.
            flight.stopTimers();
            flight.unregister();
        }
    }

    private static String text(Activity screen, int id) {
        // Searches the whole window, so views outside the content view are found too.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aRowsObserversReadItsNewEnabledState() {
        // Each notification reads the row's current state, so the expected list shows the value is
        // set before observers run.
        SettingModel row = new SettingModel();
        List<Boolean> seen = new ArrayList<>();
        row.addObserver((observable, arg) -> seen.add(row.getEnabled()));
        row.setEnabled(true);
        row.setEnabled(false);
        assertEquals(Arrays.asList(true, false), seen);
    }

    @Test
    public void settingsListOpensThePageOfEachItem() {
        X9SettingActivity settings = DroneConnection.open(X9SettingActivity.class, null).get();

        // The height limit opens the shared index page, which is told which item to show by the
        // setting_index extra.
        Intent page = click(settings, SettingItem.HEIGHT_LIMIT);
        assertEquals(IndexSettingActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(SettingItem.HEIGHT_LIMIT, page.getSerializableExtra("setting_index"));
        assertEquals(X9CameraSettingActivity.class.getName(),
                click(settings, SettingItem.CAMERASETTING).getComponent().getClassName());
        assertEquals(X9CalibrationActivity.class.getName(),
                click(settings, SettingItem.CALIBRATION).getComponent().getClassName());
        assertEquals(X9FaqWebActivity.class.getName(), click(settings, SettingItem.FAQ).getComponent().getClassName());
        // Storage access is granted just before the gallery click, as the gallery screen is
        // expected to start only with it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionManager.PERMISSIONS_EXTERNAL_STORAGE);
        assertEquals(X9MediaActivity.class.getName(), click(settings, SettingItem.GALLERY).getComponent().getClassName());
    }

    @Test
    public void heightLimitReachesTheDroneAndIsShownAgain() throws Exception {
        IndexSettingActivity page = openPage(SettingItem.HEIGHT_LIMIT);
        DragImageView bar = page.findViewById(R.id.height_seekBar);
        // Pressing mid-bar sets a height between the limits; the stored value is in tenths of a
        // metre, so 125 would show as 12.5.
        drag(bar, bar.getWidth() / 2f);

        int stored = AppPreferences.getInstance(PreferenceKeys.shareName).getInt(PreferenceKeys.height);
        assertEquals(String.valueOf(stored / 10.0), text(page, R.id.tv_hight));
        // The stored value must reach the drone through control frames.
        flyUntil(() -> drone.settings.heightLimit == stored);
        // A newly opened page must show the same height.
        assertEquals(text(page, R.id.tv_hight), text(openPage(SettingItem.HEIGHT_LIMIT), R.id.tv_hight));
    }

    @Test
    public void heightLimitStaysBetween2And25Metres() throws Exception {
        IndexSettingActivity page = openPage(SettingItem.HEIGHT_LIMIT);
        DragImageView bar = page.findViewById(R.id.height_seekBar);

        // Pressing left of the bar clamps to 2.0 m, and pressing right of it clamps to 25.0 m,
        // stored as 250.
        drag(bar, -100);
        assertEquals("2.0", text(page, R.id.tv_hight));
        drag(bar, bar.getWidth() + 100);
        assertEquals("25.0", text(page, R.id.tv_hight));
        assertEquals(250, AppPreferences.getInstance(PreferenceKeys.shareName).getInt(PreferenceKeys.height));
    }

    @Test
    public void sensitivityReachesTheDroneAndTheList() throws Exception {
        IndexSettingActivity page = openPage(SettingItem.REMOTE_SENSING_SENSITIVITY);
        // Low sensitivity is stored as 3.
        page.findViewById(R.id.low_layout).performClick();

        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_low_check).getVisibility());
        assertEquals(3, AppPreferences.getInstance(PreferenceKeys.shareName).getInt(PreferenceKeys.sensitivity));
        flyUntil(() -> drone.settings.sensitivity == 3);
        X9SettingActivity settings = DroneConnection.open(X9SettingActivity.class, null).get();
        ListView list = settings.findViewById(R.id.listview);
        // Builds a fresh row with no view to reuse, so its text is the one the list now produces
        // for the item.
        View row = list.getAdapter().getView(rowOf(SettingItem.REMOTE_SENSING_SENSITIVITY), null, list);
        assertEquals(settings.getString(R.string.sensitity_low),
                ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void remoteModeIsSavedOnTheDrone() throws Exception {
        IndexSettingActivity page = openPage(SettingItem.SWITCH_REMOTE_MODE);
        // Picks whichever of 2 and 0 differs from the current mode, so saving makes a real change:
        // a current mode of 2 picks 0, and any other picks 2.
        byte mode = (byte) (DroneCommand.remoteMode == 2 ? 0 : 2);
        page.findViewById(mode == 2 ? R.id.janpan_v : R.id.amercan_v).performClick();
        View save = page.findViewById(R.id.tv_setting_save);

        assertTrue(save.isEnabled());
        save.performClick();
        // Waits for the app's copy of the mode, then checks that the drone stored the same value
        // under key 17.
        waitFor(() -> DroneCommand.remoteMode == mode);
        assertEquals(Integer.valueOf(mode), drone.state.byteSettings.get(17));
    }

    @Test
    public void wifiNameAndPasswordAreSetOnTheDroneAndShown() throws Exception {
        ActivityController<X9SettingActivity> controller = DroneConnection.open(X9SettingActivity.class, null);
        X9SettingActivity settings = controller.get();
        ListView list = settings.findViewById(R.id.listview);
        int row = rowOf(SettingItem.WIFI_MANAGE);
        // Waits for the list row to show the drone's current SSID, so the page is opened with
        // loaded values.
        waitFor(() -> drone.settings.ssid.equals(wifiRow(list, row)));
        IndexSettingActivity page = open(click(settings, SettingItem.WIFI_MANAGE));
        ((EditText) page.findViewById(R.id.et_ssdid)).setText("Garden");
        ((EditText) page.findViewById(R.id.et_pwd)).setText("87654321");
        View save = page.findViewById(R.id.tv_setting_save);

        assertTrue(save.isEnabled());
        save.performClick();
        // The drone's SSID becomes the entered name behind a fixed prefix, and the 8-character
        // password is kept as typed.
        waitFor(() -> "MiDroneMini_Garden".equals(drone.settings.ssid));
        assertEquals("87654321", drone.settings.password);
        // Takes the screen through a full stop and restart; on return the list must show the new
        // SSID.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> "MiDroneMini_Garden".equals(wifiRow(list, row)));
    }

    private static String wifiRow(ListView list, int row) {
        // Builds the row afresh on each call, so it reflects the adapter's current data.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void shortOrEmptyWifiPasswordIsRefused() throws Exception {
        IndexSettingActivity page = openPage(SettingItem.WIFI_MANAGE);
        EditText password = page.findViewById(R.id.et_pwd);
        View save = page.findViewById(R.id.tv_setting_save);
        ((EditText) page.findViewById(R.id.et_ssdid)).setText("Shed");
        String before = drone.settings.password;

        // An empty password and a 7-character one both leave save disabled, while the other Wi-Fi
        // test's 8-character password is accepted.
        password.setText("");
        assertFalse(save.isEnabled());
        password.setText("1234567");
        assertFalse(save.isEnabled());
        // Clicking the disabled button must still send nothing to the drone.
        save.performClick();
        // Waiting on the clock serves as a fixed pause of at least 600 ms before the drone's
        // password is compared.
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(before, drone.settings.password);
    }

    @Test
    public void cameraResolutionIsSetOnTheDroneAndFollowedOnItsReply() throws Exception {
        X9CameraSettingActivity camera = openPage(SettingItem.CAMERASETTING);

        // The 480p choice is marked on the page, and the drone then gets photo height 1200,
        // preview height 480 and video mode 0x0b.
        camera.findViewById(R.id.lv_resolution_480p).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.iv_resolution_check_480p).getVisibility());
        waitFor(() -> drone.settings.photoHeight == 1200);
        assertEquals(480, drone.settings.previewHeight);
        assertEquals(0x0b, drone.settings.videoMode);
        // Switching to 720p sets both the photo height and the preview height to 720.
        camera.findViewById(R.id.lv_resolution_720p).performClick();
        waitFor(() -> drone.settings.photoHeight == 720 && drone.settings.previewHeight == 720);
    }

    @Test
    public void tfCardIsErasedFromTheCameraSettings() throws Exception {
        // Puts a file on the card for the erase to remove.
        drone.card.addPhoto("IMG_0001.jpg", 1000L);
        X9CameraSettingActivity camera = openPage(SettingItem.CAMERASETTING);

        camera.findViewById(R.id.tf_delete_layout).performClick();
        // In this dialog the confirm button is the left one, labelled with the ensure string.
        assertEquals(camera.getString(R.string.ensure), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.left_btn));
        ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
        // Success shows as a custom toast, read through its tx_toast view.
        waitFor(() -> ShadowToast.getLatestToast() != null && camera.getString(R.string.x9_tfcard_delete_success)
                .equals(text(ShadowToast.getLatestToast().getView(), R.id.tx_toast)));
        assertEquals(null, drone.card.getFile("IMG_0001.jpg"));
    }

    @Test
    public void planeResetRestoresTheDroneAndTheStoredSettings() throws Exception {
        DronePresenter presenter = new DronePresenter(context);
        // Stores a remote mode on the drone first, so the reset has a value to clear.
        presenter.setRemoteMode((byte) 2);
        presenter.unregister();
        // Key 17 appears once the mode reaches the drone.
        waitFor(() -> drone.state.byteSettings.containsKey(17));
        X9SettingActivity settings = DroneConnection.open(X9SettingActivity.class, null).get();
        click(settings, SettingItem.GALLERY); // without storage access: its prompt first

        click(settings, SettingItem.RESET_PLANE);
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        // Waits for the screen to finish before the drone and the preferences are read.
        waitFor(settings::isFinishing);
        assertFalse(drone.state.byteSettings.containsKey(17));
        assertEquals(DroneSettings.FACTORY_SSID, drone.settings.ssid);
        assertEquals(25, AppPreferences.getInstance(PreferenceKeys.shareName).getInt(PreferenceKeys.height));
        assertEquals(720, AppPreferences.getDefault().getInt(PreferenceKeys.cameraResolution));
    }
}
