/*
 * Tests the GH2 firmware update, from the main screen's prompt through the details screen to
 * Gh2UpdatingActivity, against FirmwareServer and the gimbal. promptFor has the server offer
 * version 101 with its notes and image, opens the main screen linked and waits for the prompt. The
 * updating screen shows progress, then the success or the failure text on btn_reconnect. The
 * gimbal is on version 100 before an update, and FeatureSwitch.updating must be false once the
 * details or the failure screen are left.
 */
package com.briritor.gh2.ui.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.gh2.GimbalScreens;
import com.briritor.gh2.R;
import com.briritor.gh2.ui.main.MainMenuActivity;
import com.briritor.host.HostConstants;
import com.briritor.kernel.FeatureSwitch;
import com.briritor.standin.FirmwareServer;
import com.briritor.standin.GimbalStandIn;

import org.junit.Test;

/** The GH2 firmware update from the main screen's prompt, against the firmware server and the gimbal. */
public class Gh2UpgradeScreensTest extends GimbalScreens {
    /**
     * Set by promptFor or directly by a test, and read inside waitFor conditions.
     */
    private MainMenuActivity main;

    /** The main screen linked to the gimbal, once its update prompt shows. */
    private void promptFor(byte[] image) throws Exception {
        // Offers version 101 for the GimbalStandIn.GIMBAL part, with "Smoother pans" as its notes.
        new FirmwareServer(web).offer("GH2-GIMBAL", GimbalStandIn.GIMBAL, 5, 101, "Smoother pans", image);
        main = openMainScreenLinked();
        waitFor("the update prompt", () -> main.findViewById(R.id.dialog_view).getVisibility() == View.VISIBLE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void thePromptOpensTheDetailsWithWhatIsNew() throws Exception {
        promptFor(GimbalStandIn.buildImage(101, 1000));
        main.findViewById(R.id.right_btn).performClick();
        // The prompt's right button opens the update details.
        assertEquals(Gh2UpdateDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Activity detail = open(Gh2UpdateDetailActivity.class);
        ListView content = detail.findViewById(R.id.listview_update_content);
        // One offered part gives one row, with its name and notes.
        assertEquals(1, content.getCount());
        View row = content.getAdapter().getView(0, null, content);
        assertEquals("GH2-GIMBAL", ((TextView) row.findViewById(R.id.tv_sysname)).getText().toString());
        assertEquals("Smoother pans", ((TextView) row.findViewById(R.id.tv_sys_content)).getText().toString());
        detail.findViewById(R.id.iv_return).performClick();
        // Leaving the details must clear the updating flag.
        assertFalse(FeatureSwitch.updating);
    }

    @Test
    public void theFirmwareButtonOffersTheHandlesUpdateKnownAfterTheFirstVersion() throws Exception {
        new FirmwareServer(web).offer("GH2-HANDLE", GimbalStandIn.HANDLE, 5, 101, "Longer battery life", GimbalStandIn.buildImage(101, 1000));
        main = openMainScreenLinked();
        // The gimbal's version comes first, with nothing for it; the button asks again once the handle's is in.
        waitFor("the update prompt from the button", () -> {
            // Tapped on every poll, so that a tap after the handle's version arrives finds the
            // update.
            main.findViewById(R.id.btn_firmware).performClick();
            return main.findViewById(R.id.dialog_view).getVisibility() == View.VISIBLE;
        });
        main.findViewById(R.id.right_btn).performClick();
        Activity detail = open(Gh2UpdateDetailActivity.class);
        assertEquals(1, ((ListView) detail.findViewById(R.id.listview_update_content)).getCount());
        detail.findViewById(R.id.iv_return).performClick();
    }

    @Test
    public void theUpgradeShowsProgressThenTheGimbalsNewVersion() throws Exception {
        promptFor(GimbalStandIn.buildImage(101, 4000));
        Activity updating = open(Gh2UpdatingActivity.class);
        // Progress with a percent sign shows before the result.
        waitFor("the progress", () -> text(updating, R.id.tv_updating_progress).contains("%"));
        waitFor("the success", () -> text(updating, R.id.btn_reconnect).equals(updating.getString(R.string.fimi_sdk_update_success)));
        assertEquals(101, gimbal.getVersion(GimbalStandIn.GIMBAL));
        // After the update the app reads the gimbal version again and gets 101.
        waitFor("the version read again", () -> HostConstants.getCloudVersion() == 101);
    }

    @Test
    public void anImageUnderAHundredBytesIsUpgradedToo() throws Exception {
        promptFor(GimbalStandIn.buildImage(101, 50));
        Activity updating = open(Gh2UpdatingActivity.class);
        waitFor("the success", () -> text(updating, R.id.btn_reconnect).equals(updating.getString(R.string.fimi_sdk_update_success)));
        assertEquals(101, gimbal.getVersion(GimbalStandIn.GIMBAL));
    }

    @Test
    public void aBadChecksumEndsInTheFailureScreen() throws Exception {
        byte[] image = GimbalStandIn.buildImage(101, 1000);
        // Flipping one bit of byte 500 breaks the checksum, so the gimbal keeps version 100.
        image[500] ^= 1;
        promptFor(image);
        Activity updating = open(Gh2UpdatingActivity.class);
        waitFor("the failure", () -> text(updating, R.id.btn_reconnect).equals(updating.getString(R.string.fimi_sdk_update_connect)));
        assertEquals(100, gimbal.getVersion(GimbalStandIn.GIMBAL));
        updating.findViewById(R.id.btn_reconnect).performClick();
        // Tapping the failure button closes the screen and clears the updating flag.
        assertTrue(updating.isFinishing());
        assertFalse(FeatureSwitch.updating);
    }
}
