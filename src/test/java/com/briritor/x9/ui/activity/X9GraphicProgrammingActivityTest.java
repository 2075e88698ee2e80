/*
 * Exercises the block-programming screen. One helper writes a chain of blocks as workspace XML to
 * the file the screen loads at launch. Another taps run and captures the JavaScript the screen
 * hands its WebView, and a third replays that script's bridge calls on a background thread. Tests
 * that fly connect to a DroneStandIn started once for the class and compare its state before and
 * after. The after-step drops the link, lands the shared drone and refills its battery, so each
 * test starts on the ground. Dialog text is found by walking each dialog's view tree.
 */
package com.briritor.x9.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.standin.DroneConnection;
import com.briritor.standin.DroneStandIn;
import com.briritor.standin.Waiting;
import com.briritor.x9.R;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.model.PreferenceKeys;
import com.briritor.x9.presenter.GraphJsBridge;
import com.briritor.x9.state.AircraftState;

import com.google.blockly.utils.JavascriptUtil;
import com.google.blockly.utils.NumberDialog;
import com.google.blockly.utils.RockerDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class X9GraphicProgrammingActivityTest {
    /**
     * Shared by every test in the class; tests read its state directly to see what the app
     * commanded.
     */
    private static DroneStandIn drone;

    @BeforeClass
    public static void startDrone() throws Exception {
        drone = DroneStandIn.start();
    }

    @AfterClass
    public static void stopDrone() {
        drone.stop();
    }

    @After
    public void disconnect() {
        // Runs after every test: dropping the link, landing and resetting the battery keep one
        // test's flight or low battery from reaching the next test.
        DroneConnection.disconnect();
        drone.state.land();
        drone.state.battery = 100;
    }

    /** Joins the drone's Wi-Fi and makes the link, as the main screen does before it opens this one. */
    private static void connect() {
        DroneConnection.connect(RuntimeEnvironment.getApplication(), drone);
        // Two separate signals are awaited in turn: the app's connection-state flag and the
        // session manager's own connected state.
        waitFor(() -> ConnectionConstants.connectState == ConnectionConstants.stateConnected);
        waitFor(SessionManager.getInstance()::isConnected);
        // The drone's first status report replaces whatever mode and errors an earlier test left
        // behind; until then the app may refuse the take-off of a drone that is ready.
        waitFor(() -> AircraftState.getInstance().getMode() == drone.state.mode
                && AircraftState.getInstance().isAllReady(RuntimeEnvironment.getApplication()));
    }

    /** Opens the screen on a saved workspace of blocks: type, id and field values as type:id[:FIELD=value]. */
    private static X9GraphicProgrammingActivity open(String... blocks) throws Exception {
        // Built from the last block backwards. Each block is inserted in front of the XML built so
        // far and closed after it, so every earlier block wraps the later ones in a next element.
        // For x9_takeoff:a then x9_land:b, the land block is built first and put inside a next
        // element. The take-off block then opens in front of it and closes after it, so take-off's
        // next block is land.
        StringBuilder xml = new StringBuilder();
        for (int i = blocks.length - 1; i >= 0; i--) {
            // Parts are split on ':' and fields on '='. No type, id, field name or value may
            // contain either character; a value containing '=' would be cut short at it.
            String[] parts = blocks[i].split(":");
            StringBuilder block = new StringBuilder("<block type=\"" + parts[0] + "\" id=\"" + parts[1] + "\">");
            for (int f = 2; f < parts.length; f++) {
                String[] field = parts[f].split("=");
                block.append("<field name=\"").append(field[0]).append("\">").append(field[1]).append("</field>");
            }
            // The last block has nothing after it and closes its block alone; every other block
            // also closes the next element opened around its successor, and each block but the
            // first is wrapped in one.
            xml.insert(0, block).append(i == blocks.length - 1 ? "</block>" : "</next></block>");
            if (i > 0) {
                xml.insert(0, "<next>");
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        // Written to the app's private files under the name the screen loads at launch; with no
        // blocks, the file holds just an empty xml element.
        try (FileOutputStream out = context.openFileOutput("simple_workspace_temp.xml", Context.MODE_PRIVATE)) {
            out.write(("<xml>" + xml + "</xml>").getBytes(StandardCharsets.UTF_8));
        }
        // The screen is created only after the file is written, so it opens on these blocks.
        return DroneConnection.open(X9GraphicProgrammingActivity.class, null).get();
    }

    /** Taps run and hands back the bridge the page calls, with the script it was given. */
    private static GraphJsBridge run(X9GraphicProgrammingActivity activity, String expectedCode) {
        activity.findViewById(R.id.btn_play).performClick();
        // The presenter and its WebView are private, so reflection reads them by field name;
        // renaming either field breaks this lookup.
        WebView page = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "presenter"), "webView");
        // The program's code is generated off the main thread; the page gets it when that ends.
        waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
        // The whole program arrives as one X9.execute call whose argument is the generated code,
        // quoted as a JavaScript string, with one line per block.
        assertEquals("javascript:X9.execute(" + JavascriptUtil.makeJsString(expectedCode) + ")", shadowOf(page).getLastLoadedUrl());
        // This is the object the screen registered under the name x9Callback, the name the
        // generated code calls.
        return (GraphJsBridge) shadowOf(page).getJavascriptInterface("x9Callback");
    }

    /**
     * Runs the script's calls on their own thread as the page's X9.execute does, which ends the
     * script at the first exception and reports it; returns that exception, if any.
     */
    private static RuntimeException execute(GraphJsBridge page, Runnable script) {
        // A one-element array lets the lambda hand its exception back to the waiting thread.
        RuntimeException[] thrown = new RuntimeException[1];
        Thread thread = new Thread(() -> {
            try {
                script.run();
            } catch (RuntimeException e) {
                thrown[0] = e;
                // After an exception, the bridge hears only of the failure and completeJs is
                // skipped, just as a script stops at its first throw.
                page.jsExcetion(e.toString());
                return;
            }
            page.completeJs();
        });
        thread.start();
        // Waits for the script thread to end, then runs the main looper so any UI work the bridge
        // posted, such as dialogs, is done before the caller asserts.
        waitFor(() -> !thread.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        return thrown[0];
    }

    private static void waitFor(BooleanSupplier condition) {
        Waiting.waitFor(condition, 20000, Duration.ofMillis(20), 0);
    }

    private static boolean shows(Dialog dialog, String text) {
        // False for a null or hidden dialog; otherwise true when some TextView in its window has
        // exactly this text.
        return dialog != null && dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text);
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Searches depth-first and compares whole texts, not substrings; a view that is not a
        // ViewGroup has no children, so the loop runs zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (contains(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String label(ViewGroup row) {
        // Joins the texts of a block row's children in order, so a flip row reads "flip back 1
        // times"; every child must be a TextView or the cast fails.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            text.append(((TextView) row.getChildAt(i)).getText());
        }
        return text.toString();
    }

    @Test
    public void editorShowsToolboxAndSavedWorkspaceSavesLoadsAndClearsOnReset() throws Exception {
        X9GraphicProgrammingActivity activity = open("x9_takeoff:a", "x9_land:b");
        ViewGroup categories = activity.findViewById(R.id.blockly_categories);
        ViewGroup workspace = activity.findViewById(R.id.blockly_workspace);
        assertEquals("Flight", ((TextView) categories.getChildAt(0)).getText().toString());
        assertEquals("take off", label((ViewGroup) workspace.getChildAt(0)));

        categories.getChildAt(1).performClick();
        ((ViewGroup) activity.findViewById(R.id.blockly_flyout)).getChildAt(2).performClick();
        // The block picked from the flyout lands after the two loaded ones, as child 2.
        assertEquals("flip back 1 times", label((ViewGroup) workspace.getChildAt(2)));
        activity.onSaveWorkspace();
        // Saving writes simple_workspace.xml, a different file from the temp file the screen
        // opened on.
        String saved = new String(Files.readAllBytes(activity.getFileStreamPath("simple_workspace.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("x9_flip_pitch_up"));
        activity.onClearWorkspace();
        assertEquals(0, workspace.getChildCount());
        activity.onLoadWorkspace();
        // Loading restores all three blocks: the two loaded at launch and the one added.
        assertEquals(3, workspace.getChildCount());

        AppPreferences.getInstance(PreferenceKeys.shareName).putBoolean(PreferenceKeys.graphicReset, true);
        // With the reset preference set, a new screen opens empty even though the temp file still
        // holds the two blocks.
        X9GraphicProgrammingActivity reset = DroneConnection.open(X9GraphicProgrammingActivity.class, null).get();
        assertEquals(0, ((ViewGroup) reset.findViewById(R.id.blockly_workspace)).getChildCount());
    }

    @Test
    public void runFliesTheBlocksOnTheDrone() throws Exception {
        connect();
        X9GraphicProgrammingActivity activity = open("x9_takeoff:a", "x9_flip_pitch_down:b:TIMES=1",
                "x9_move_forward:c:DISTANCE=100", "x9_land:d");
        // Counters are read before the run so the asserts compare differences, since the shared
        // drone keeps its totals across tests.
        int flips = drone.state.flips[4];
        double x = drone.state.x;
        GraphJsBridge page = run(activity, "if (x9Callback.allowTakeoff()) x9Callback.takeoff('a');\n"
                + "x9Callback.pitchDownFlipCount('b', 1);\n"
                + "x9Callback.controlBeforeAndAfterValue('c', 100);\n"
                + "x9Callback.landing('d');\n");
        ViewGroup workspace = activity.findViewById(R.id.blockly_workspace);
        // Calls the bridge directly, as the page would, then runs the main looper for the posted
        // change. The highlighted block stays fully opaque and the others drop to half alpha.
        page.highlightBlock("b");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, workspace.getChildAt(1).getAlpha(), 0);
        assertEquals(0.5f, workspace.getChildAt(0).getAlpha(), 0);

        assertNull(execute(page, () -> {
            // The replayed script first clears the highlight on b; once the script has completed,
            // block a is back at full alpha.
            page.notlightBlock("b");
            if (page.allowTakeoff()) {
                page.takeoff("a");
            }
            page.pitchDownFlipCount("b", 1);
            page.controlBeforeAndAfterValue("c", 100);
            page.landing("d");
        }));
        assertEquals(flips + 1, drone.state.flips[4]);
        // A DISTANCE of 100 moves the drone's x by 1.0.
        assertEquals(x + 1.0, drone.state.x, 1e-6);
        assertFalse(drone.state.isFlying());
        assertTrue(activity.isGraphInvokerIdle());
        assertEquals(1f, workspace.getChildAt(0).getAlpha(), 0);
    }

    @Test
    public void runWithoutTheDroneShowsTheNoConnectionDialog() throws Exception {
        X9GraphicProgrammingActivity activity = open("x9_takeoff:a");
        activity.findViewById(R.id.btn_play).performClick();
        // This test never calls connect(), so tapping run shows the Not connected dialog and
        // leaves the invoker idle.
        assertTrue(shows(ShadowDialog.getLatestDialog(), "Not connected"));
        assertTrue(activity.isGraphInvokerIdle());
    }

    @Test
    public void hintShowsOnTwoLaunchesAndFieldsTakeTheirDialogsValues() throws Exception {
        // Resets the hint counter, then launches the screen three times; only two of those
        // launches show the hint dialog.
        AppPreferences.getDefault().putInt("x9_grahpic_hint", 0);
        open();
        DroneConnection.open(X9GraphicProgrammingActivity.class, null);
        X9GraphicProgrammingActivity activity = DroneConnection.open(X9GraphicProgrammingActivity.class, null).get();
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GraphicHintDialog).count());
        Dialog hint = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GraphicHintDialog).findFirst().get();
        assertTrue(shows(hint, "Fly in an open space, away from people and obstacles."));
        hint.findViewById(R.id.btn_single).performClick();
        assertFalse(hint.isShowing());

        ViewGroup categories = activity.findViewById(R.id.blockly_categories);
        ViewGroup flyout = activity.findViewById(R.id.blockly_flyout);
        ViewGroup workspace = activity.findViewById(R.id.blockly_workspace);
        categories.getChildAt(1).performClick();
        flyout.getChildAt(0).performClick();
        ((ViewGroup) workspace.getChildAt(0)).getChildAt(1).performClick();
        NumberDialog number = (NumberDialog) ShadowDialog.getLatestDialog();
        number.findViewById(R.id.btn_3).performClick();
        // Pressing 3 and then the right button commits the value into the row's label.
        number.findViewById(R.id.btn_right).performClick();
        assertEquals("flip left 3 times", label((ViewGroup) workspace.getChildAt(0)));

        categories.getChildAt(2).performClick();
        flyout.getChildAt(5).performClick();
        ((ViewGroup) workspace.getChildAt(1)).getChildAt(1).performClick();
        RockerDialog rocker = (RockerDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(rocker, "Forward"));
        View scale = rocker.findViewById(R.id.scale_value);
        // The scale gets explicit 200 by 40 bounds, so a touch at x 200 lands on its right end;
        // the row then reads pitch 10.
        scale.layout(0, 0, 200, 40);
        scale.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 20, 0));
        rocker.findViewById(R.id.btn_right).performClick();
        assertEquals("sticks: pitch 10 roll 0 yaw 0 throttle 0 for 1 s", label((ViewGroup) workspace.getChildAt(1)));
    }

    @Test
    public void flipsAreRefusedOnTheGround() throws Exception {
        connect();
        X9GraphicProgrammingActivity activity = open("x9_flip_pitch_up:a:TIMES=1");
        // Read before the attempt, so an unchanged value shows that no flip reached the drone.
        int flips = drone.state.flips[3];
        GraphJsBridge page = run(activity, "x9Callback.pitchUpFlipCount('a', 1);\n");
        // On the ground the bridge call itself throws, which ends the replayed script.
        assertNotNull(execute(page, () -> page.pitchUpFlipCount("a", 1)));
        assertEquals(flips, drone.state.flips[3]);
        waitFor(() -> shows(ShadowDialog.getLatestDialog(), "Not flying"));
    }

    @Test
    public void scriptIsAbortedAfterItsResult() throws Exception {
        connect();
        X9GraphicProgrammingActivity activity = open("x9_move_forward:a:DISTANCE=100");
        GraphJsBridge page = run(activity, "x9Callback.controlBeforeAndAfterValue('a', 100);\n");
        // Moving on the ground ends in a NullPointerException from the bridge call, and the test
        // requires exactly that type.
        RuntimeException abort = execute(page, () -> page.controlBeforeAndAfterValue("a", 100));
        assertTrue(abort instanceof NullPointerException);
        waitFor(() -> shows(ShadowDialog.getLatestDialog(), "Not flying"));
        assertTrue(activity.isGraphInvokerIdle());
    }

    @Test
    public void takeOffWaitGivesUpWhenTheDroneStaysDown() throws Exception {
        connect();
        // With the battery at 5 the drone stays down, so the take-off call's wait runs out and a
        // Timed out dialog follows; the after-step restores 100.
        drone.state.battery = 5;
        X9GraphicProgrammingActivity activity = open("x9_takeoff:a");
        GraphJsBridge page = run(activity, "if (x9Callback.allowTakeoff()) x9Callback.takeoff('a');\n");
        execute(page, () -> page.takeoff("a"));
        assertFalse(drone.state.isFlying());
        waitFor(() -> shows(ShadowDialog.getLatestDialog(), "Timed out"));
    }
}
