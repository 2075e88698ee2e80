/*
 * Tests the GH2 settings pages with the GimbalScreens helpers: open starts an activity,
 * connectGimbal links the gimbal, waitFor polls a condition, and gimbal reports what the gimbal
 * holds. Each test changes a choice on a page, checks that it reached the gimbal, AppPreferences
 * or an AppConstants static field, and often opens the page again to see the value shown. The
 * private helpers tap list rows, read check marks and toasts, count drawn lines and confirm
 * dialogs.
 */
package com.briritor.gh2.ui.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.gh2.GimbalScreens;
import com.briritor.gh2.R;
import com.briritor.gh2.adapter.SettingListAdapter.SettingType;
import com.briritor.gh2.base.AppConstants;
import com.briritor.gh2.command.CommandFactory;
import com.briritor.gh2.model.ObservableState;
import com.briritor.gh2.ui.main.MainMenuActivity;
import com.briritor.host.HostConstants;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.store.preference.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The GH2 settings pages with the stand-in gimbal linked. */
public class SettingScreensTest extends GimbalScreens {

    private static void click(ListView list, int position) {
        // Taps closer than half a second apart count as one.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The row view is built fresh from the adapter, and the position also serves as the item
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The row whose check mark shows, or -1. */
    private static int checkedRow(ListView list) {
        // Each row is built anew from the adapter with no recycled view, so the result reflects
        // the adapter's state rather than what is on screen. The first checked row wins.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getView(i, null, list).findViewById(R.id.iv_checked).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    private static String toastText() {
        // Null when no toast has shown. Otherwise it reads the custom toast view's tx_toast text.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tx_toast)).getText().toString();
    }

    /** How many lines the view draws. */
    private static int linesDrawn(View view) {
        // A one-element array, so the anonymous Canvas can increment it. Only drawLine calls are
        // counted.
        int[] lines = {0};
        view.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines[0]++;
            }
        });
        return lines[0];
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirm click posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aRowsObserversReadItsNewEnabledState() {
        ObservableState row = new ObservableState();
        List<Boolean> seen = new ArrayList<>();
        // The observer reads the state inside its callback, so seeing true and then false shows
        // that the value is set before observers are told.
        row.addObserver((observable, arg) -> seen.add(row.isEnabled()));
        row.setEnabled(true);
        row.setEnabled(false);
        assertEquals(Arrays.asList(true, false), seen);
    }

    @Test
    public void silentFilmAndTheResetsAskFirstAndReachTheGimbal() {
        open(MainMenuActivity.class);
        connectGimbal();
        // Moving the turn speed to 60 first makes the reset below visible.
        SessionManager.getInstance().sendPacket(new CommandFactory().buildDirection(0, (byte) 60));
        waitFor("the changed turn speed", () -> gimbal.getTurnSpeed() == 60);
        SettingActivity settings = open(SettingActivity.class);
        ListView list = settings.findViewById(R.id.lv_setting);

        boolean silent = AppConstants.isSilentFilm;
        // The silent-film row only toggles the flag.
        click(list, SettingType.ENUM_SILENT_FILM.ordinal());
        assertEquals(!silent, AppConstants.isSilentFilm);

        click(list, SettingType.ENUM_RESET_CLOUD_DECK_PARAMETER.ordinal());
        // The reset row only opens the dialog, so the gimbal keeps 60 until the user confirms.
        assertEquals(60, gimbal.getTurnSpeed());
        confirm();
        // After confirming, the turn speed is back at 30 and the success toast shows.
        waitFor("the gimbal's reset", () -> gimbal.getTurnSpeed() == 30
                && settings.getString(R.string.gh2_reset_succeed).equals(toastText()));

        // Setting the grid to 2 first makes the camera reset to 0 visible.
        AppPreferences.getInstance().putInt("grid_line_key", 2);
        click(list, SettingType.ENUM_RESET_CAMERA_PARAMETERS.ordinal());
        confirm();
        assertEquals(0, AppPreferences.getInstance().getInt("grid_line_key"));
        assertEquals(settings.getString(R.string.video_resolution_one), AppPreferences.getInstance().getString("video_resolution_key"));
    }

    @Test
    public void gimbalSpeedIsSentAndShownWhenThePageOpensAgain() {
        connectGimbal();
        CloudTurnActivity page = open(CloudTurnActivity.class);
        SeekBar tilt = page.findViewById(R.id.sbar_updown_speed);
        tilt.setProgress(40);
        // setProgress does not call this, so the test ends the drag itself. Progress 40 reaches
        // the gimbal as 50.
        page.onStopTrackingTouch(tilt);
        waitFor("the tilt speed on the gimbal", () -> gimbal.getTiltSpeed() == 50);

        CloudTurnActivity again = open(CloudTurnActivity.class);
        // The reopened page shows the speed that the gimbal reports: progress 40 with the label
        // "50".
        waitFor("the speed the gimbal reports", () -> ((SeekBar) again.findViewById(R.id.sbar_updown_speed)).getProgress() == 40);
        assertEquals("50", ((TextView) again.findViewById(R.id.tv_updown_speed)).getText().toString());
    }

    @Test
    public void mKeyChoiceIsSentAndShownWhenThePageOpensAgain() {
        connectGimbal();
        MkeyCustomActivity page = open(MkeyCustomActivity.class);
        click(page.findViewById(R.id.lv_checke), 3);
        // The check mark moves to row 3 only after the gimbal takes the choice, and the choice is
        // also stored under AppConstants.stateKey.
        waitFor("the M key's choice on the gimbal", () -> checkedRow(page.findViewById(R.id.lv_checke)) == 3);
        assertEquals(3, AppPreferences.getInstance().getInt(AppConstants.stateKey));

        MkeyCustomActivity again = open(MkeyCustomActivity.class);
        ListView keys = again.findViewById(R.id.lv_checke);
        waitFor("the choice the gimbal reports", () -> checkedRow(keys) == 3);
    }

    /** The grid chosen also shows over the camera's preview: the stored one, then the one picked. */
    @Test
    public void gridLinesAndResolutionAreStoredAndShownWhenThePagesOpenAgain() {
        // The stored grid 1 draws 6 lines on the preview.
        AppPreferences.getInstance().putInt("grid_line_key", 1);
        View preview = open(MainMenuActivity.class).findViewById(R.id.grl_grid);
        waitFor("the stored grid and diagonals", () -> linesDrawn(preview) == 6);
        open(SettingActivity.class);
        Activity grid = open(GridLineSettingActivity.class);
        click(grid.findViewById(R.id.lv_checke_grid), 2);
        assertEquals(2, AppPreferences.getInstance().getInt("grid_line_key"));
        // Picking grid 2 redraws the preview right away, with 4 lines.
        assertEquals(4, linesDrawn(preview));
        Activity gridAgain = open(GridLineSettingActivity.class);
        assertEquals(2, checkedRow(gridAgain.findViewById(R.id.lv_checke_grid)));

        Activity resolution = open(VideoResolutionSettingActivity.class);
        ListView resolutions = resolution.findViewById(R.id.lv_checke);
        click(resolutions, 1);
        // The stored value is the row's adapter item, the resolution string itself.
        String chosen = (String) resolutions.getAdapter().getItem(1);
        assertEquals(chosen, AppPreferences.getInstance().getString("video_resolution_key"));
        Activity resolutionAgain = open(VideoResolutionSettingActivity.class);
        assertEquals(1, checkedRow(resolutionAgain.findViewById(R.id.lv_checke)));
    }

    @Test
    public void usageScenarioIsSentAndShownWhenThePageOpensAgain() {
        connectGimbal();
        Activity page = open(UsageScenarioActivity.class);
        click(page.findViewById(R.id.lv_scenario), 2);
        waitFor("the scenario on the gimbal", () -> gimbal.getScenario() == 2);

        // The preference is set to 0, so the reopened page can only check row 2 from what the
        // gimbal reports.
        AppPreferences.getInstance().putInt("usage_scenario_key", 0);
        Activity again = open(UsageScenarioActivity.class);
        waitFor("the scenario the gimbal reports", () -> checkedRow(again.findViewById(R.id.lv_scenario)) == 2);
    }

    @Test
    public void versionsShowThoseReadFromTheGimbalAndThePhone() {
        openMainScreenLinked();
        // The hand version is read from the linked gimbal, here 100.
        waitFor("the gimbal's versions", () -> HostConstants.getHandVersion() == 100);
        SettingActivity settings = open(SettingActivity.class);
        click(settings.findViewById(R.id.lv_setting), SettingType.ENUM_FIRMWARE_UPGRADE.ordinal());
        assertEquals(VersionsInformationActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        Activity versions = open(VersionsInformationActivity.class);
        String gimbalText = ((TextView) versions.findViewById(R.id.tv_gimbal_version)).getText().toString();
        assertEquals(versions.getString(R.string.gh2_gimbal_version, 100), gimbalText);
        // The phone's version is shown as "1.0.0".
        assertEquals(versions.getString(R.string.gh2_app_version, "1.0.0"),
                ((TextView) versions.findViewById(R.id.tv_app_version)).getText().toString());
    }
}
