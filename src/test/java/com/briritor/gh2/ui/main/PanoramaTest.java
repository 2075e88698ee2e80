/*
 * Runs panoramas on the main screen while the test gimbal turns the phone. One test shoots a
 * stepped 1x3 panorama and joins its photos. Another checks the stitcher's message for an empty
 * photo list. The rest build tracked panoramas from points the user adds. frame() feeds the
 * preview's texture listener so work waiting for a camera frame can go on. addPoint() turns the
 * gimbal, taps the strip's last cell and keeps feeding frames until the strip grows by one.
 */
package com.briritor.gh2.ui.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briritor.gh2.GimbalScreens;
import com.briritor.gh2.R;
import com.briritor.gh2.presenter.AttitudeData;
import com.briritor.gh2.widget.PanoramaHudView;
import com.briritor.kernel.utils.PathUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Panoramas from the main screen with the stand-in gimbal turning the phone. */
public class PanoramaTest extends GimbalScreens {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSteppedPanoramaTakesAPhotoAtEachStepAndJoinsThem() {
        MainMenuActivity main = openMainScreenLinked();
        File photos = new File(PathUtils.getMediaDir(main, 1));
        main.findViewById(R.id.btn_panorama).performClick();
        RadioGroup kinds = main.findViewById(R.id.gh2_rg_panorama);
        ((RadioButton) kinds.getChildAt(3)).setChecked(true);
        assertEquals("1x3", main.getString(R.string.gh2_panorama_one));
        main.findViewById(R.id.btn_panorama_start).performClick();

        // Waits for the gimbal to reach the third step's yaw.
        waitFor("the third step", () -> gimbal.getYaw() == 13107);
        ImageView preview = main.findViewById(R.id.iv_album);
        waitFor("the third photo", () -> photos.list().length == 3);
        Drawable third = preview.getDrawable();
        waitFor("the joined image", () -> {
            // This assertion runs on every poll, so the gimbal moving off the last step while the
            // photos are joined fails the test at once.
            assertEquals("the gimbal stays at the last step", 13107, gimbal.getYaw());
            return main.findViewById(R.id.gh2_prl_show_image).isShown();
        });
        // The fourth file in the photo folder is the joined image.
        assertEquals(4, photos.list().length);
        assertNotSame("the joined image's preview", third, preview.getDrawable());
        // Three of the camera's 1280x960 photos side by side.
        Bitmap joined = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.gh2_zoom_iview)).getDrawable()).getBitmap();
        // Joining three photos gives 3 × 1280 = 3840 pixels of width and keeps the height of 960.
        assertEquals("3840x960", joined.getWidth() + "x" + joined.getHeight());
    }

    @Test
    public void photosThatCannotBeJoinedAreToldOf() {
        MainMenuActivity main = open(MainMenuActivity.class);
        // The stitcher is given an empty list and a null second argument directly, with no photos
        // taken.
        main.stitcher.startStitch(new ArrayList<String>(), null);
        waitFor("the message", () -> ShadowToast.getLatestToast() != null);
        // The toast uses its own layout, so its text is read from tx_toast.
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.tx_toast);
        assertEquals("Too few photos to join: 0", message.getText().toString());
    }

    /** The camera's preview shows a frame. */
    private static void frame(MainMenuActivity main) {
        TextureView preview = main.findViewById(R.id.cameraView);
        // Under Robolectric the TextureView has no surface until one is set; it is set once, and
        // each later call only reports an update.
        if (!preview.isAvailable()) {
            preview.setSurfaceTexture(new SurfaceTexture(0));
        }
        preview.getSurfaceTextureListener().onSurfaceTextureUpdated(preview.getSurfaceTexture());
    }

    /** The user turns the gimbal to a position and taps the strip's last cell. */
    private void addPoint(MainMenuActivity main, int pitch, int yaw) {
        gimbal.turnTo(pitch, yaw);
        RecyclerView strip = main.findViewById(R.id.rv_track_points);
        // The cell count is read before the tap; the wait makes sure every cell is a laid-out
        // child so the last one can be tapped.
        int cells = strip.getAdapter().getItemCount();
        waitFor("the strip", () -> strip.getChildCount() == cells);
        strip.getChildAt(cells - 1).findViewById(R.id.point_item).performClick();
        waitFor("the point", () -> {
            // Frames are fed inside the wait because a point is kept together with a frame.
            frame(main);
            return strip.getAdapter().getItemCount() == cells + 1;
        });
    }

    @Test
    public void aTrackedPanoramaKeepsEachPositionWithItsFrameAndRunsThroughThem() {
        MainMenuActivity main = openMainScreenLinked();
        main.findViewById(R.id.btn_track).performClick();
        addPoint(main, 0, 0);
        addPoint(main, 0, 4096);
        assertEquals(2, gimbal.getTrackPoints().size());
        // The second point is stored as pitch 0, yaw 4096.
        assertArrayEquals(new short[]{0, 4096}, gimbal.getTrackPoints().get(1));
        // 22.5 degrees of the 720 a track can cover.
        assertEquals(3, ((ProgressBar) main.findViewById(R.id.pb_track_angle)).getProgress());

        main.findViewById(R.id.btn_track_start).performClick();
        TextView level = main.findViewById(R.id.tv_track_level);
        // The level text reaches 100% for point 2 once the run arrives there.
        waitFor("the run to the second point", () -> level.getText().toString().equals("Point 2: 100%"));
        assertEquals(4096, gimbal.getYaw());
        // A second tap stops the run, and the gimbal's points are cleared.
        main.findViewById(R.id.btn_track_start).performClick();
        waitFor("the run to stop", () -> !gimbal.isTrackRunning() && gimbal.getTrackPoints().isEmpty());

        // The stop's writes are answered, so none is sent again to end the next run.
        addPoint(main, 0, 2048);
        main.findViewById(R.id.btn_track_start).performClick();
        // Six seconds gives a write time to time out and be resent; the new run must still be
        // going with its single point.
        long resent = System.currentTimeMillis() + 6000;
        waitFor("a write's timeout", () -> System.currentTimeMillis() > resent);
        assertTrue(gimbal.isTrackRunning());
        assertEquals(1, gimbal.getTrackPoints().size());
    }

    @Test
    public void aTrackTakesAtMostTwentyPoints() throws InterruptedException {
        MainMenuActivity main = openMainScreenLinked();
        main.findViewById(R.id.btn_track).performClick();
        // The screen's own item list is filled with twenty points and then handed to the HUD.
        ArrayList<AttitudeData> twenty = main.trackPanorama.getItems();
        for (int i = 0; i < 20; i++) {
            twenty.add(new AttitudeData());
        }
        PanoramaHudView hud = main.findViewById(R.id.track_panorama);
        hud.setItems(twenty);
        RecyclerView strip = main.findViewById(R.id.rv_track_points);
        // Twenty point cells plus the adding cell give 21 children, and the adding cell is hidden
        // once twenty points exist.
        waitFor("the strip", () -> strip.getChildCount() == 21);
        assertEquals(View.GONE, strip.getChildAt(20).getVisibility());

        main.trackPanorama.onStart();
        // Each round feeds a frame, runs the main looper for 100 ms and sleeps 50 ms for other
        // threads; the list must still hold twenty points afterwards.
        for (int i = 0; i < 20; i++) {
            frame(main);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(20, main.trackPanorama.getItems().size());
    }
}
