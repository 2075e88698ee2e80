/*
 * Checks which page the calibration screen shows as a run succeeds, fails, meets a gimbal that is
 * not level, or loses its link. Before each test the gimbal is linked and the activity opened.
 * Each test then calls start, which requires the start page, and polls page() until the expected
 * fragment fills the page container. Gimbal flags such as failing or level must be set before
 * start so the run sees them.
 */
package com.briritor.gh2.ui.main;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.briritor.gh2.GimbalScreens;
import com.briritor.gh2.R;
import com.briritor.gh2.ui.calibration.CaliFailFragment;
import com.briritor.gh2.ui.calibration.CaliMainFragment;
import com.briritor.gh2.ui.calibration.CaliNoActionFragment;
import com.briritor.gh2.ui.calibration.CaliReconnectFragment;
import com.briritor.gh2.ui.calibration.CaliRunningFragment;
import com.briritor.gh2.ui.calibration.CaliSuccessFragment;

import org.junit.Before;
import org.junit.Test;

/** Gimbal calibration: which page follows on success, failure, a gimbal that is not level and a lost link. */
public class CaliGimbalActivityTest extends GimbalScreens {
    private CaliGimbalActivity activity;

    /**
     * The gimbal is linked before the screen opens, so the screen starts with a live link.
     */
    @Before
    public void openCalibration() {
        connectGimbal();
        activity = open(CaliGimbalActivity.class);
    }

    /**
     * The page is looked up on every call, because the fragment in the container is replaced as
     * calibration advances.
     */
    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_cali_page);
    }

    /**
     * Failing here stops a test from tapping start while some other page is showing.
     */
    private void start() {
        assertEquals(CaliMainFragment.class, page().getClass());
        activity.findViewById(R.id.start_cali).performClick();
    }

    @Test
    public void progressRunsToTheSuccessPage() {
        start();
        waitFor("the running page", () -> page() instanceof CaliRunningFragment);
        waitFor("the success page", () -> page() instanceof CaliSuccessFragment);
        // The gimbal's reported progress must read 100 once the success page shows.
        assertEquals(100, gimbal.getCalibrationProgress());
    }

    @Test
    public void aFailedCalibrationShowsTheFailurePage() {
        gimbal.setCalibrationFails(true);
        start();
        waitFor("the failure page", () -> page() instanceof CaliFailFragment);
    }

    @Test
    public void aGimbalThatIsNotLevelShowsTheNoActionPage() {
        gimbal.setLevel(false);
        start();
        // The wait also requires the fragment's view, because the hint is read from that view and
        // a fragment can be attached before its view exists.
        waitFor("the no-action page", () -> page() instanceof CaliNoActionFragment && page().getView() != null);
        TextView hint = page().getView().findViewById(R.id.show_hint_error);
        assertEquals(activity.getString(R.string.gh2_cali_horizon), hint.getText().toString());
    }

    @Test
    public void aLostLinkLeadsToTheReconnectPageThenBackToTheStart() {
        start();
        waitFor("the running page", () -> page() instanceof CaliRunningFragment);
        // Turning Bluetooth off cuts the link while calibration is running.
        ble.powerOff();
        waitFor("the reconnect page", () -> page() instanceof CaliReconnectFragment);
        // Once Bluetooth is back on, the screen is expected to return to its start page with no
        // further taps.
        ble.powerOn();
        waitFor("the start page again", () -> page() instanceof CaliMainFragment);
    }
}
