/*
 * Drives the flight screen through whole user tasks against a DroneStandIn and a WebStandIn
 * started once for the class. Tests read and set the drone's fields to see commands arrive and to
 * provoke warnings. Before each test, the app joins the drone's Wi-Fi and Robolectric gets a
 * playable live-view source and two motion sensors. The screen is then built and awaited until it
 * is linked and the camera is ready; afterwards it is torn down and static handshake state is
 * cleared. Helpers refuse to tap disabled or hidden controls, confirm the latest dialog, and send
 * touches and sensor readings, while waitFor keeps the main looper running.
 */
package com.briritor.x9.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.briritor.host.ComonStaticURL;
import com.briritor.player.FimiMediaPlayer;
import com.briritor.standin.DroneStandIn;
import com.briritor.standin.DroneState;
import com.briritor.standin.DroneWifi;
import com.briritor.standin.Waiting;
import com.briritor.standin.WebStandIn;
import com.briritor.x9.R;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.sdkkernel.hand.RsaEncrypt;
import com.briritor.x9.view.HpView;
import com.briritor.x9.view.X9MarqueeView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The flight screen's jobs, each run as a user would against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class X9MainActivityTest {
    /**
     * Static and shared by every test; one test stops it and puts a freshly started drone in its
     * place.
     */
    private static DroneStandIn drone;
    private static WebStandIn web;
    private ActivityController<X9MainActivity> controller;
    private X9MainActivity screen;
    private SensorManager sensors;

    @BeforeClass
    public static void startDrone() throws Exception {
        drone = DroneStandIn.start();
        web = new WebStandIn();
        // Set once for the class, before any screen is built.
        ComonStaticURL.setBaseUrl(web.baseUrl());
    }

    @AfterClass
    public static void stopDrone() {
        drone.stop();
        web.stop();
    }

    /** Opens the screen on the drone's Wi-Fi and waits for the link and the camera to be ready. */
    @Before
    public void openScreen() {
        Context context = RuntimeEnvironment.getApplication();
        DroneWifi.join(context, drone);
        // Gives Robolectric's media player a 600000 ms source at the live-view URL, so the
        // screen's player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(liveView()),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's SensorManager offers no sensors until they are added, and getDefaultSensor
        // finds only these two.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller = Robolectric.buildActivity(X9MainActivity.class).setup();
        screen = controller.get();
        // The disconnect overlay being hidden while the camera reports ready means the link is up
        // before any test acts.
        waitFor(() -> view(R.id.img_disconnect_bg).getVisibility() == View.GONE
                && drone.state.recordStatus == DroneState.CAMERA_READY);
    }

    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
        // HandshakeContext and the AES key are static, so without clearing them the next test's
        // screen would start from this screen's handshake.
        HandshakeContext.reset();
        RsaEncrypt.uavAesKey_v = null;
    }

    private String liveView() {
        // Must match the URL the screen plays, which playsTheDronesLiveView checks.
        return "rtsp://" + drone.getHost() + "/fpvview";
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private void click(View button) {
        // performClick runs the listener even on a disabled or hidden view, so this asserts a user
        // could really tap the button.
        assertTrue(button.isEnabled() && button.getVisibility() == View.VISIBLE);
        button.performClick();
    }

    private static void clickDialog(int button) {
        View view = ShadowDialog.getLatestDialog().findViewById(button);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Runs the screen's main thread, with its clock, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        Waiting.waitFor(condition, 15000, Duration.ofMillis(40), 20);
    }

    private void takeOff() {
        waitFor(() -> view(R.id.takeoff_btn).isEnabled());
        click(view(R.id.takeoff_btn));
        clickDialog(R.id.btn_right);
        // The headless button is enabled only in the air, so it shows that the screen itself knows
        // the drone is flying.
        waitFor(() -> drone.state.isFlying() && view(R.id.ibtn_headless_model).isEnabled());
    }

    /** The land dialog's confirming button, the one that lands, reads OK. */
    private void land() {
        click(view(R.id.takeoff_btn));
        assertEquals(screen.getString(R.string.ensure),
                text(ShadowDialog.getLatestDialog().findViewById(R.id.right_btn)));
        clickDialog(R.id.right_btn);
        // While flying, the same take-off button lands; the wait ends when the drone is down and
        // headless is disabled again.
        waitFor(() -> !drone.state.isFlying() && !view(R.id.ibtn_headless_model).isEnabled());
    }

    @Test
    public void showsTheDronesStateAndItsLoss() throws Exception {
        waitFor(() -> view(R.id.takeoff_btn).isEnabled());
        assertEquals(View.GONE, view(R.id.connect_message).getVisibility());
        // currentPercent is a field of the battery view, read by reflection.
        assertEquals(drone.state.battery, intField(view(R.id.battery_view), "currentPercent"));
        // Stopping the drone cuts the link; the finally block starts a new one so later tests and
        // the class teardown have a running drone.
        drone.stop();
        try {
            waitFor(() -> view(R.id.img_disconnect_bg).getVisibility() == View.VISIBLE);
            assertEquals(screen.getString(R.string.unconnect_device), text(view(R.id.connect_message)));
            assertFalse(view(R.id.img_take_photo).isEnabled());
        } finally {
            drone = DroneStandIn.start();
        }
    }

    private static int intField(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not in a superclass.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(owner);
    }

    /** Headless flight is offered only in the air. */
    @Test
    public void takesOffAndLands() {
        assertFalse(view(R.id.ibtn_headless_model).isEnabled());
        takeOff();
        land();
    }

    @Test
    public void handTakeOffLiftsTheDrone() {
        waitFor(() -> view(R.id.hand_takeoff_btn).isEnabled());
        click(view(R.id.hand_takeoff_btn));
        clickDialog(R.id.btn_right);
        waitFor(() -> drone.state.isFlying() && view(R.id.ibtn_headless_model).isEnabled());
        land();
    }

    /**
     * A stick's deflection of -100..100 goes out inverted on 0..1024, centred on 512: pushed fully
     * right the left stick reads -99 (the view truncates), sent as 1024 - (-99 * 512 / 100 + 512).
     * A touch-down anywhere moves the pad under the finger and deflects nothing.
     */
    @Test
    public void leftStickSendsItsDeflection() {
        View stick = view(R.id.leftremote);
        float originX = stick.getWidth() / 4f;
        float originY = stick.getHeight() / 2f;
        // Touch-down away from the origin; half a second later, both channels must still read 512,
        // the centre.
        touch(stick, MotionEvent.ACTION_DOWN, originX + 40, originY + 30);
        // Draws the stick onto a small throwaway bitmap after each touch, so its drawing code runs
        // without a window.
        stick.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        long later = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > later && drone.state.sticks[0] == 512 && drone.state.sticks[1] == 512);
        // A move 100000 pixels to the right is far past the pad's edge, giving full right
        // deflection.
        touch(stick, MotionEvent.ACTION_MOVE, originX + 100000, originY);
        stick.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // Worked through: -99 * 512 is -50688, integer division by 100 gives -506, adding 512
        // gives 6, and 1024 - 6 is 1018; the other channel stays at 512.
        waitFor(() -> drone.state.sticks[1] == 1018 && drone.state.sticks[0] == 512);
        touch(stick, MotionEvent.ACTION_UP, originX, originY);
        // Lifting the finger recentres the stick.
        waitFor(() -> drone.state.sticks[1] == 512);
    }

    @Test
    public void flipsInTheAir() {
        takeOff();
        waitFor(() -> view(R.id.ibtn_forward_flip).isEnabled());
        click(view(R.id.ibtn_more_model));
        click(view(R.id.ibtn_back_flip));
        // The back flip reaches the drone as the value 2 in its last-flip field.
        waitFor(() -> drone.state.lastFlip == 2);
        land();
    }

    @Test
    public void headlessFlightIsSwitchedOnAndOff() {
        takeOff();
        click(view(R.id.ibtn_headless_model));
        // Switching on asks for confirmation through the dialog's signal button; switching off
        // below is a plain tap with no dialog.
        clickDialog(R.id.signal_btn);
        waitFor(() -> drone.state.headless);
        // Once headless is on, the button's background must be created from the active selector
        // drawable.
        waitFor(() -> shadowOf(view(R.id.ibtn_headless_model).getBackground()).getCreatedFromResId()
                == R.drawable.x9_headless_model_active_selector);
        click(view(R.id.ibtn_headless_model));
        waitFor(() -> !drone.state.headless);
        land();
    }

    private void sense(Sensor sensor, float... values) {
        // Delivers one reading with these values to every listener registered for that sensor.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    /** Held level for the calibration, then tilting while the right stick is held steers. */
    @Test
    public void gravitySensorFlight() {
        click(view(R.id.grivaty_sensor_btn));
        Dialog calibration = ShadowDialog.getLatestDialog();
        Sensor orientation = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sense(orientation, 0, 0, 0);
        // Holds the level reading for four seconds of main-looper time; a touch on the calibration
        // dialog's view then finishes it, and the button turns selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        touch(calibration.findViewById(R.id.drone_gravity_pr), MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(view(R.id.grivaty_sensor_btn).isSelected());
        View stick = view(R.id.rightremote);
        touch(stick, MotionEvent.ACTION_DOWN, stick.getWidth() / 2f, stick.getHeight() / 2f);
        sense(accelerometer, 0, 0, 9.8f);
        sense(orientation, 0, -10, 5);
        waitFor(() -> drone.state.sticks[2] == 625 && drone.state.sticks[3] == 568);
        // Face down, the sideways pull steers, held at -4.5 but keeping its sign: -40 degrees.
        sense(accelerometer, 0, -6, -9.8f);
        sense(orientation, 0, -10, 5);
        waitFor(() -> drone.state.sticks[2] == 56);
        touch(stick, MotionEvent.ACTION_UP, 0, 0);
        // Tapping the button again turns gravity steering off.
        click(view(R.id.grivaty_sensor_btn));
        assertFalse(view(R.id.grivaty_sensor_btn).isSelected());
    }

    @Test
    public void shootingGameFiresAtTheDrone() {
        click(view(R.id.ibtn_ir_shoot_model));
        assertEquals(View.VISIBLE, view(R.id.img_shoot_hp).getVisibility());
        assertEquals(View.GONE, view(R.id.img_take_photo).getVisibility());
        // The drone must hold shoot mode with this session's id as its player.
        waitFor(() -> drone.state.shootMode && drone.state.playerId == HandshakeContext.sessionId);
        HpView hp = (HpView) view(R.id.img_shoot_hp);
        long unhurt = System.currentTimeMillis() + 1000;
        // After a second with no hit, the health bar's fill must still be 0.
        waitFor(() -> System.currentTimeMillis() > unhurt);
        assertEquals(0, hp.getFillWidth(), 0);
        // A hit from a different session's id, one above ours, fills the bar.
        drone.state.hitBy = HandshakeContext.sessionId + 1;
        waitFor(() -> hp.getFillWidth() > 0);
        // Pressing and releasing the right bullets button fires; the drone counts at least one
        // shot.
        touch(view(R.id.img_right_bullets), MotionEvent.ACTION_DOWN, 1, 1);
        touch(view(R.id.img_right_bullets), MotionEvent.ACTION_UP, 1, 1);
        waitFor(() -> drone.state.shots > 0);
        click(view(R.id.ibtn_ir_shoot_model));
        waitFor(() -> !drone.state.shootMode);
    }

    @Test
    public void photoAddsAFileToTheDronesCard() {
        // Counted beforehand, so the new file sits at index files, and that file must then exist
        // on the card.
        int files = drone.state.cardFiles.size();
        click(view(R.id.img_take_photo));
        waitFor(() -> drone.state.cardFiles.size() == files + 1);
        waitFor(() -> drone.card.getFile(drone.state.cardFiles.get(files)) != null);
        String done = screen.getString(R.string.x9_takephoto_success);
        // The success toast's text is found in the tx_toast view of its custom layout.
        waitFor(() -> ShadowToast.getLatestToast() != null
                && done.equals(text(ShadowToast.getLatestToast().getView().findViewById(R.id.tx_toast))));
        waitFor(() -> view(R.id.img_take_photo).isEnabled());
    }

    @Test
    public void recordingStartsShowsItsTimeAndStops() {
        int files = drone.state.cardFiles.size();
        long started = System.currentTimeMillis();
        click(view(R.id.img_record_video));
        waitFor(() -> drone.state.recordStatus == DroneState.CAMERA_RECORDING);
        TextView time = (TextView) view(R.id.tv_recoding_time);
        // The clock must read between 00:00:01 and 00:00:09 at a moment more than 2.1 s after the
        // tap, so a run that passes nine seconds fails the match.
        waitFor(() -> text(time).matches("00:00:0[1-9]") && view(R.id.img_record_video).isSelected()
                && System.currentTimeMillis() - started > 2100);
        click(view(R.id.img_record_video));
        // Stopping returns the camera to ready and leaves exactly one more file on the card.
        waitFor(() -> drone.state.recordStatus == DroneState.CAMERA_READY
                && drone.state.cardFiles.size() == files + 1);
        waitFor(() -> drone.card.getFile(drone.state.cardFiles.get(files)) != null);
        waitFor(() -> !view(R.id.img_record_video).isSelected()
                && view(R.id.camera_recode_layout).getVisibility() == View.GONE);
    }

    @Test
    public void playsTheDronesLiveView() {
        waitFor(() -> screen.videoView.isPlaying());
        assertEquals(DataSource.toDataSource(liveView()),
                shadowOf(FimiMediaPlayer.getIntance()).getDataSource());
    }

    @Test
    public void warnsOfTheDronesErrors() {
        X9MarqueeView marquee = (X9MarqueeView) view(R.id.marquee_view);
        // At battery 15 the marquee shows the low-battery error string; the finally block restores
        // 100 for later tests on the shared drone.
        drone.state.battery = 15;
        try {
            String warning = screen.getString(R.string.battery_litter_error);
            waitFor(() -> warning.equals(marquee.getErrorMsg()));
        } finally {
            drone.state.battery = 100;
        }
    }

    @Test
    public void buttonsOpenSettingsAndProgramming() {
        click(view(R.id.img_setting));
        assertEquals(X9SettingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(view(R.id.img_graphic));
        assertEquals(X9GraphicProgrammingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
