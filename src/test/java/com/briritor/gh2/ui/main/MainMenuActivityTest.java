/*
 * Exercises the main camera screen: linking the gimbal from the device list, logging linked use,
 * photos and videos in the media folders, zoom, follow, the gimbal's keys and pitch, fault
 * messages and the navigation buttons. setUp opens the screen without a link. Tests that need the
 * gimbal call connect(), which waits for exactly one device in the list, taps it and waits for the
 * connected text. Checks poll with waitFor because the screen does its work on other threads. The
 * numbered media folders hold photos (1), video thumbnails (2) and videos (3).
 */
package com.briritor.gh2.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.gh2.GimbalScreens;
import com.briritor.gh2.R;
import com.briritor.gh2.camera.CameraContainer;
import com.briritor.gh2.teacher.TeacherActivity;
import com.briritor.gh2.ui.media.Gh2MediaActivity;
import com.briritor.gh2.ui.setting.SettingActivity;
import com.briritor.host.HostConstants;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.kernel.store.sqlite.helper.GH2DataStasicInfoHelper;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.standin.GimbalBle;

import org.junit.Before;
import org.junit.Test;

import java.io.File;

public class MainMenuActivityTest extends GimbalScreens {
    private MainMenuActivity activity;

    @Before
    public void setUp() {
        // No gimbal is linked here, so the screen starts by scanning, which the first test checks.
        activity = open(MainMenuActivity.class);
    }

    /**
     * The id must belong to a TextView, or the cast fails.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void connect() {
        ListView devices = activity.findViewById(R.id.lv_devices);
        // Exactly one entry is required, so the tap on position 0 can only pick the test gimbal.
        waitFor("the gimbal in the device list", () -> devices.getVisibility() == View.VISIBLE && devices.getCount() == 1);
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        waitFor("the link", () -> text(R.id.tv_link_state).equals(activity.getString(R.string.gh2_link_connected)));
    }

    @Test
    public void connectsToThePickedGimbalAndScansAgainWhenItIsLost() {
        assertEquals(activity.getString(R.string.gh2_link_scanning), text(R.id.tv_link_state));
        connect();
        // Both versions are read through HostConstants after linking and must reach 100.
        waitFor("the gimbal's versions", () -> HostConstants.getCloudVersion() == 100 && HostConstants.getHandVersion() == 100);
        // The picked gimbal's address is saved under this preference key.
        assertEquals(GimbalBle.ADDRESS, AppPreferences.getInstance().getString("ble_device_last_connection_key"));

        ble.powerOff();
        // Losing the link sends the screen back to scanning.
        waitFor("the lost link", () -> text(R.id.tv_link_state).equals(activity.getString(R.string.gh2_link_scanning)));
        ble.powerOn();
        // When Bluetooth returns, the screen must relink with no new tap in the list.
        waitFor("the link again", () -> text(R.id.tv_link_state).equals(activity.getString(R.string.gh2_link_connected)));
        assertTrue(ble.isConnected());
    }

    @Test
    public void linkedUseIsRecordedWhenTheLinkEnds() {
        connect();
        // An 1100 ms margin ensures more than a second of linked use before the link ends.
        long used = System.currentTimeMillis() + 1100;
        waitFor("a second of use", () -> System.currentTimeMillis() > used);
        ble.powerOff();
        // Ending the link must write exactly one use record.
        waitFor("the use record", () -> GH2DataStasicInfoHelper.getInstance().queryGH2UseTime().size() == 1);
    }

    @Test
    public void shutterTakesAPhotoIntoTheMediaFolder() {
        File photos = new File(PathUtils.getMediaDir(activity, 1));
        activity.findViewById(R.id.btn_photo).performClick();
        // list() returns null while the folder does not exist yet, hence the null check.
        waitFor("the photo", () -> photos.list() != null && photos.list().length == 1);
        assertTrue(photos.list()[0].endsWith(".jpg"));
    }

    @Test
    public void recordStartsAndStopsWithItsTimeShownIntoAVideoWithItsThumbnail() {
        View time = activity.findViewById(R.id.ll_time);
        activity.findViewById(R.id.btn_record).performClick();
        // The timer reads 00:01 after one second of recording.
        waitFor("the record time", () -> time.getVisibility() == View.VISIBLE && text(R.id.tv_timer).equals("00:01"));
        activity.findViewById(R.id.btn_record).performClick();
        waitFor("the record to stop", () -> time.getVisibility() == View.GONE);
        File videos = new File(PathUtils.getMediaDir(activity, 3));
        waitFor("the video", () -> videos.list().length == 1 && videos.list()[0].matches("video.*\\.mp4"));
        // The thumbnail shares the video's name with .jpg in folder 2, so video1.mp4 pairs with
        // video1.jpg.
        File thumbnail = new File(PathUtils.getMediaDir(activity, 2), videos.list()[0].replace(".mp4", ".jpg"));
        waitFor("its thumbnail", thumbnail::exists);
        ImageView preview = activity.findViewById(R.id.iv_album);
        // Matching the preview bitmap's width to the decoded thumbnail's width shows that the
        // preview holds this thumbnail.
        waitFor("the thumbnail in the preview", () -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == BitmapFactory.decodeFile(thumbnail.getPath()).getWidth());

        Gh2MediaActivity album = open(Gh2MediaActivity.class);
        // The grid of the album's first fragment must reach three children, and the third child's
        // image must have a drawable.
        waitFor("the video in the album with its thumbnail", () -> {
            RecyclerView videoGrid = album.getFragmentList().get(0).getView().findViewById(R.id.recycleview);
            return videoGrid.getChildCount() == 3
                    && ((ImageView) videoGrid.getChildAt(2).findViewById(R.id.simpledraweeview)).getDrawable() != null;
        });
    }

    @Test
    public void zoomViewZoomsTheCamera() {
        CameraContainer container = activity.findViewById(R.id.camera_container);
        activity.findViewById(R.id.btn_zoom).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_zoom_view).getVisibility());
        ((SeekBar) activity.findViewById(R.id.startSeekBar)).setProgress(990);
        ((SeekBar) activity.findViewById(R.id.endSeekBar)).setProgress(1000);
        // The zoom view's button applies the two bars, and the camera container's zoom must then
        // reach 29.
        activity.findViewById(R.id.record_btn).performClick();
        waitFor("the camera to zoom", () -> container.getZoom() == 29);
    }

    @Test
    public void followStartsAndStopsOnTheGimbal() {
        connect();
        // The same button starts and stops following; the v_following marker turns VISIBLE, then
        // INVISIBLE.
        activity.findViewById(R.id.iv_follow).performClick();
        waitFor("the gimbal to follow", gimbal::isFollowing);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_following).getVisibility());
        activity.findViewById(R.id.iv_follow).performClick();
        waitFor("the gimbal to stop following", () -> !gimbal.isFollowing());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.v_following).getVisibility());
    }

    @Test
    public void theGimbalsKeysAndPitchReachTheScreen() {
        connect();
        File photos = new File(PathUtils.getMediaDir(activity, 1));
        // As the waits below show, key bit 0x01 takes a photo and bit 0x10 starts recording.
        gimbal.pressKeys(0x01, 0);
        waitFor("the photo the shutter key took", () -> photos.list() != null && photos.list().length == 1);
        gimbal.pressKeys(0x10, 0);
        waitFor("the recording the record key started", () -> activity.findViewById(R.id.ll_time).getVisibility() == View.VISIBLE);
        gimbal.reportPitch(12.5f);
        // The expected text is built from the same string resource and value, so the check holds
        // whatever that format is.
        waitFor("the gimbal's pitch", () -> text(R.id.tv_gimbal_state).equals(activity.getString(R.string.gh2_gimbal_pitch, 12.5f)));
    }

    @Test
    public void aGimbalFaultShowsAsAMessage() {
        connect();
        // Fault bit 4 must show two fault strings joined by a comma and open the dialog view;
        // clearing the bits hides the message.
        gimbal.setFaultBits(1 << 4);
        waitFor("the fault message", () -> activity.findViewById(R.id.tv_fault).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.gh1_faultcode6) + "," + activity.getString(R.string.gh1_faultcode2_2), text(R.id.tv_fault));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialog_view).getVisibility());
        gimbal.setFaultBits(0);
        waitFor("the fault to clear", () -> activity.findViewById(R.id.tv_fault).getVisibility() == View.GONE);
    }

    @Test
    public void buttonsOpenSettingsAlbumAndTutorialsButNoFirmwareUpdateWithNoneOffered() {
        activity.findViewById(R.id.btn_settings).performClick();
        // getNextStartedActivity takes the started intent off the queue, so each assertion sees
        // only the latest tap.
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.iv_album).performClick();
        assertEquals(Gh2MediaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_teacher).performClick();
        assertEquals(TeacherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_firmware).performClick();
        // With no update offered, the firmware button starts nothing and leaves the dialog view
        // hidden.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.dialog_view).getVisibility());
    }
}
