package com.briritor.x9.ui.activity;

import static com.briritor.standin.AlbumRows.names;
import static com.briritor.standin.AlbumRows.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.album.entity.MediaModel;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.standin.AlbumRows;
import com.briritor.standin.DroneConnection;
import com.briritor.standin.DroneStandIn;
import com.briritor.standin.Waiting;
import com.briritor.x9.R;
import com.briritor.x9.adapter.MediaGridAdapter;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.media.data.SelectionManager;
import app.media.listener.EditModeListener;

/**
 * The X9 album on the drone's card (the stand-in's) and on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class X9MediaActivityTest {
    /**
     * One day in milliseconds, 86,400,000, used to date P1 two days before V1.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private static DroneStandIn drone;
    private ActivityController<X9MediaActivity> screen;
    private X9MediaActivity activity;

    @BeforeClass
    public static void startDrone() throws Exception {
        drone = DroneStandIn.start();
    }

    @AfterClass
    public static void stopDrone() {
        drone.stop();
    }

    @Before
    public void connect() {
        DroneConnection.connect(RuntimeEnvironment.getApplication(), drone);
        // Clears selection left over from an earlier test, since the manager is shared and tiles
        // are selected by long click.
        SelectionManager.getInstance().reset();
        long now = System.currentTimeMillis();
        drone.card.addPhoto("P1.jpg", now - 2 * DAY);
        drone.card.addVideo("V1.mp4", 30000, now);
    }

    @After
    public void disconnect() {
        DroneConnection.disconnect();
        drone.card.delete("P1.jpg");
        drone.card.delete("V1.mp4");
    }

    /**
     * Every wait in this class goes through Waiting.waitFor with the same fixed arguments.
     */
    private static void waitFor(BooleanSupplier condition) {
        Waiting.waitFor(condition, 10000, Duration.ofMillis(50), 20);
    }

    private RecyclerView grid(int page) {
        Fragment fragment = activity.getFragments().get(page);
        // Each page is a fragment whose view holds the grid; page 0 is the card and page 1 is the
        // phone.
        return (RecyclerView) fragment.getView().findViewById(R.id.recycleview);
    }

    private String rows(int page) {
        StringBuilder text = new StringBuilder();
        RecyclerView grid = grid(page);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.title_description);
            // A child with a title_description view is a day row, and one with tv_head is the
            // head; any other child is a tile named by its image view's tag, which for the video
            // is a .jpg thumbnail path.
            text.append(title != null ? "day" : grid.getChildAt(i).findViewById(R.id.tv_head) != null ? "head"
                    : (String) grid.getChildAt(i).findViewById(R.id.simpledraweeview).getTag()).append(' ');
        }
        return text.toString().trim();
    }

    private void open() {
        screen = DroneConnection.open(X9MediaActivity.class, null);
        activity = screen.get();
        // Five children: head, day, V1, day, P1, since the photo is two days older than the video.
        waitFor(() -> grid(0).getChildCount() == 5);
    }

    @Test
    public void filesAddedAndRemovedKeepThePhoneGridByDayAndInStepWithItsView() {
        // Builds the adapter on its own, with no screen or drone, and attaches an AlbumRows
        // observer that tracks the row count from the adapter's notices.
        MediaGridAdapter<MediaModel> adapter = new MediaGridAdapter<>(RuntimeEnvironment.getApplication(), true,
                new EditModeListener() {
                    @Override public void onEmptyChanged(boolean empty) { }
                    @Override public void onMediaItemClick(MediaModel item) { }
                });
        AlbumRows notices = new AlbumRows(adapter);
        MediaModel second = photo("w.jpg", "2000.01.03");
        MediaModel only = photo("z.jpg", "2000.01.02");
        // The photos are inserted out of day order (05, 01, 03, 02, 03). The expected list puts
        // days newest first with one day row each, and w.jpg, inserted after y.jpg on the same
        // day, comes before it.
        for (MediaModel media : new MediaModel[]{photo("a.jpg", "2000.01.05"), photo("x.jpg", "2000.01.01"),
                photo("y.jpg", "2000.01.03"), only, second}) {
            adapter.insertModel(media);
        }
        // This list is read again after the later edits, so the expected text relies on it being
        // the very list the adapter changes.
        List<MediaModel> rows = SelectionManager.getInstance().getLocalModelList();
        assertEquals("head 2000.01.05 a.jpg 2000.01.03 w.jpg y.jpg 2000.01.02 z.jpg 2000.01.01 x.jpg", names(rows));

        // Drains queued main-thread work before the removals are compared with the notice count.
        shadowOf(Looper.getMainLooper()).idle();
        // w.jpg shares 2000.01.03 with y.jpg, so that day keeps a photo; the notices must still
        // add up to the adapter's count.
        adapter.removeAt(rows.indexOf(second));
        assertEquals(adapter.getItemCount(), notices.count);
        // z.jpg was the only photo of 2000.01.02; whatever rows this removes, the notices must
        // still match the adapter's count.
        adapter.removeAt(rows.indexOf(only));
        assertEquals(adapter.getItemCount(), notices.count);
        // A new photo of that day puts 2000.01.02 back between 2000.01.03 and 2000.01.01, with
        // z2.jpg under it.
        adapter.insertModel(photo("z2.jpg", "2000.01.02"));
        assertEquals("head 2000.01.05 a.jpg 2000.01.03 y.jpg 2000.01.02 z2.jpg 2000.01.01 x.jpg", names(rows));
        // The no-head list keeps only the photos, without the head row or the day rows.
        assertEquals("a.jpg y.jpg z2.jpg x.jpg", names(SelectionManager.getInstance().getLocalModelNoHeadList()));
    }

    @Test
    public void showsTheCardByDayAndAnEmptyPhone() {
        open();
        String rows = rows(0);
        assertTrue(rows, rows.matches("head day \\S*V1\\.jpg day \\S*P1\\.jpg"));
        // The card page has files, so its empty tip is hidden; the phone page has none, so its tip
        // shows.
        assertEquals(View.GONE, activity.getFragments().get(0).getView().findViewById(R.id.x9_media_no_data_tip).getVisibility());
        assertEquals(View.VISIBLE, activity.getFragments().get(1).getView().findViewById(R.id.x9_media_no_data_tip).getVisibility());
    }

    @Test
    public void downloadsTheSelectedFileToThePhoneTab() {
        open();
        // Position 4 is P1; a long click selects it, and the title then counts one selected file.
        grid(0).getChildAt(4).findViewById(R.id.simpledraweeview).performLongClick();
        assertTrue(((TextView) activity.findViewById(R.id.tv_select_title)).getText().toString().startsWith("1 selected"));
        activity.getFragments().get(0).getView().findViewById(R.id.ibtn_download).performClick();

        // Phone copies go to the media directory for page 1, and the phone grid then holds head,
        // day and P1.
        File copy = new File(PathUtils.getMediaDir(activity, 1), "P1.jpg");
        waitFor(() -> copy.exists() && grid(1).getChildCount() == 3);
        assertEquals(drone.card.getFile("P1.jpg").length, copy.length());

        // Deletes the phone copy through the confirm dialog's right button, then downloads P1
        // again to show that a deleted copy can be fetched anew.
        grid(1).getChildAt(2).findViewById(R.id.simpledraweeview).performLongClick();
        activity.getFragments().get(1).getView().findViewById(R.id.ibtn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        waitFor(() -> !copy.exists());
        grid(0).getChildAt(4).findViewById(R.id.simpledraweeview).performLongClick();
        activity.getFragments().get(0).getView().findViewById(R.id.ibtn_download).performClick();
        waitFor(copy::exists);

        // Position 2 is V1; after it is downloaded, the card grid must still show it by its .jpg
        // thumbnail.
        grid(0).getChildAt(2).findViewById(R.id.simpledraweeview).performLongClick();
        activity.getFragments().get(0).getView().findViewById(R.id.ibtn_download).performClick();
        waitFor(() -> new File(PathUtils.getMediaDir(activity, 1), "V1.mp4").exists());
        String rows = rows(0);
        assertTrue("a downloaded video's tile shows its thumbnail: " + rows, rows.matches("head day \\S*V1\\.jpg day \\S*P1\\.jpg"));
    }

    /**
     * Native graphics lets Bitmap.compress write real JPEG data, so the tiles can decode it and
     * show a drawable.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsThePhonesFilesByTheirThumbnails() throws IOException {
        long now = System.currentTimeMillis();
        // Writes a 64×36 JPEG for each image and thumbnail of C1, a photo, and C2, a video, under
        // the phone's local media directory.
        for (String name : new String[]{"Image/C1.jpg", "Thumbnail/C1.jpg", "Image/C2.mp4", "Thumbnail/C2.jpg"}) {
            File file = new File(PathUtils.getLocalMediaDir(), name);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // C1 is dated one minute before C2, so C2 comes first under the single day row.
            file.setLastModified(name.contains("C1") ? now - 60000 : now);
        }
        open();
        ((ViewGroup) activity.getTabLayout().getChildAt(0)).getChildAt(1).performClick();
        // After switching to the phone tab there are four rows: head, day and two tiles, each
        // named by its Thumbnail file, the video's included.
        waitFor(() -> grid(1).getChildCount() >= 4);
        String rows = rows(1);
        assertTrue(rows, rows.matches("head day \\S*/Thumbnail/C2\\.jpg \\S*/Thumbnail/C1\\.jpg"));
        // Position 3 is C1's tile, and its image must finish loading.
        waitFor(() -> ((ImageView) grid(1).getChildAt(3).findViewById(R.id.simpledraweeview)).getDrawable() != null);
    }

    @Test
    public void deletesTheSelectedFileOnTheDrone() {
        open();
        // Deletes V1 on the drone; the card grid then drops to head, day and P1.
        grid(0).getChildAt(2).findViewById(R.id.simpledraweeview).performLongClick();
        activity.getFragments().get(0).getView().findViewById(R.id.ibtn_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.right_btn).performClick();

        waitFor(() -> drone.card.getFile("V1.mp4") == null && grid(0).getChildCount() == 3);
    }

    @Test
    public void opensAFileInTheDetailPagesAndPlaysTheVideo() {
        open();
        // A plain click on V1 starts the detail pages; selectPosition counts only files, not head
        // or day rows, so V1 as the first file is 0.
        grid(0).getChildAt(2).findViewById(R.id.simpledraweeview).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, detail.getIntExtra("selectPosition", -1));

        // The detail intent is opened on the connected drone, and its play button must start the
        // player screen.
        X9MediaDetailActivity pages = DroneConnection.open(X9MediaDetailActivity.class, detail).get();
        assertEquals("V1.mp4", pages.getTitleView().getText().toString());
        pages.getPlayButton().performClick();
        Intent player = shadowOf(pages).getNextStartedActivity();
        assertEquals(X9FimiPlayerActivity.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void downloadsAndDeletesTheShownFileFromTheDetailPages() {
        open();
        // Position 4 is P1; the detail pages are set up from the intent that the click started.
        grid(0).getChildAt(4).findViewById(R.id.simpledraweeview).performClick();
        X9MediaDetailActivity pages = Robolectric.buildActivity(X9MediaDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("P1.jpg", pages.getTitleView().getText().toString());

        pages.findViewById(R.id.ibtn_download).performClick();
        File copy = new File(PathUtils.getMediaDir(activity, 1), "P1.jpg");
        waitFor(copy::exists);

        pages.findViewById(R.id.ibtn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        // Deleting on the detail page removes P1 from the card and leaves one page, V1, so the
        // card grid holds head, day and V1.
        waitFor(() -> drone.card.getFile("P1.jpg") == null && pages.getPagerAdapter().getCount() == 1);
        assertEquals(3, grid(0).getAdapter().getItemCount());
    }
}
