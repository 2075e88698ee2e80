/*
 * Tests Gh2MediaActivity on the folder from PathUtils.getMediaDir(app, 1), whose fragments hold
 * the video grid at index 0 and the photo grid at index 1. setUp resets SelectionManager and
 * writes a.jpg two days back, plus b.jpg and v.mp4 dated now. open() builds the activity and waits
 * until the video grid has 3 rows and the photo grid 5. Each grid has one row ahead of its first
 * day header: row 1 of the photo grid is the first header, and row 2 of the video grid is the
 * video. Tests add and delete rows through MediaAdapter, select and delete through the page
 * buttons and a confirm dialog, and open files in Gh2MediaDetailActivity.
 */
package com.briritor.gh2.ui.media;

import static com.briritor.standin.AlbumRows.names;
import static com.briritor.standin.AlbumRows.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briritor.album.entity.MediaModel;
import com.briritor.gh2.R;
import com.briritor.gh2.adapter.MediaAdapter;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.standin.AlbumRows;
import com.briritor.standin.Waiting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.media.data.SelectionManager;

/**
 * The GH2 album on the phone's media folder: videos on the first page, photos on the second.
 */
@RunWith(RobolectricTestRunner.class)
public class Gh2MediaActivityTest {
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Set by open(), which every test calls first, because tearDown destroys it.
     */
    private ActivityController<Gh2MediaActivity> screen;
    private Gh2MediaActivity activity;
    private File older;
    private File newer;
    private File video;

    @Before
    public void setUp() throws IOException {
        SelectionManager.getInstance().reset();
        long now = System.currentTimeMillis();
        older = file("a.jpg", now - 2 * DAY);
        newer = file("b.jpg", now);
        video = file("v.mp4", now);
    }

    @After
    public void tearDown() {
        screen.destroy();
    }

    /**
     * Three bytes in the media folder, dated by the modification time set after the stream closes.
     */
    private static File file(String name, long time) throws IOException {
        File file = new File(PathUtils.getMediaDir(RuntimeEnvironment.getApplication(), 1), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        file.setLastModified(time);
        return file;
    }

    private static void waitFor(BooleanSupplier condition) {
        Waiting.waitFor(condition, 10000, Duration.ofMillis(100), 20);
    }

    private View page(int index) {
        // Index 0 is the video page and index 1 the photo page, in the order that getFragmentList
        // returns.
        Fragment fragment = activity.getFragmentList().get(index);
        return fragment.getView();
    }

    private RecyclerView grid(int index) {
        return (RecyclerView) page(index).findViewById(R.id.recycleview);
    }

    /** Taps the photo tab. */
    private void showPhotos() {
        ((android.view.ViewGroup) activity.getTabLayout().getChildAt(0)).getChildAt(1).performClick();
    }

    private void open() {
        screen = Robolectric.buildActivity(Gh2MediaActivity.class).setup();
        activity = screen.get();
        // Video grid: leading row, today's header and v.mp4. Photo grid: leading row, two day
        // headers and two photos.
        waitFor(() -> grid(0).getAdapter().getItemCount() == 3 && grid(1).getAdapter().getItemCount() == 5);
    }

    /** The photo rows after the first four, as AlbumRows.names gives them. */
    private static String laterPhotoRows() {
        // The rows come from the shared SelectionManager list. Skipping the first four starts the
        // string at a.jpg, so the checks show the older folder photo followed by the added 2000
        // dates.
        List<MediaModel> rows = SelectionManager.getInstance().getLocalModelList();
        return names(rows.subList(4, rows.size()));
    }

    @Test
    public void photosAddedAndDeletedKeepTheGridByDayAndInStepWithItsView() throws InterruptedException {
        open();
        MediaAdapter<MediaModel> adapter = (MediaAdapter<MediaModel>) grid(1).getAdapter();
        AlbumRows notices = new AlbumRows(adapter);
        MediaModel second = photo("w.jpg", "2000.01.03");
        MediaModel only = photo("z.jpg", "2000.01.02");
        // Added out of date order: the 2000.01.03 photos come out with the later one, w.jpg,
        // first. All these dates sort after the folder's own files.
        for (MediaModel media : new MediaModel[]{photo("x.jpg", "2000.01.01"), photo("y.jpg", "2000.01.03"), only, second}) {
            adapter.addItemReally(media);
        }
        // Runs anything the adds posted to the main thread before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a.jpg 2000.01.03 w.jpg y.jpg 2000.01.02 z.jpg 2000.01.01 x.jpg", laterPhotoRows());

        // Deleting w.jpg keeps its header because y.jpg shares the day. Deleting z.jpg, alone on
        // 2000.01.02, must also drop its header, and the notice count must still equal the
        // adapter's count.
        adapter.updateDeleteItem(SelectionManager.getInstance().getLocalModelList().indexOf(second), second);
        assertEquals(adapter.getItemCount(), notices.count);
        adapter.updateDeleteItem(SelectionManager.getInstance().getLocalModelList().indexOf(only), only);
        assertEquals(adapter.getItemCount(), notices.count);
        // z2.jpg brings the 2000.01.02 header back.
        adapter.addItemReally(photo("z2.jpg", "2000.01.02"));
        assertEquals("a.jpg 2000.01.03 y.jpg 2000.01.02 z2.jpg 2000.01.01 x.jpg", laterPhotoRows());

        int rows = adapter.getItemCount();
        // Unlike addItemReally, addItem leaves the rows alone until the main looper runs. The
        // sleep gives any other thread time to change them early.
        adapter.addItem(photo("v.jpg", "2000.01.04"));
        Thread.sleep(300);
        assertEquals("the rows change on the main thread only", rows, adapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper idles, v.jpg shows under a new 2000.01.04 header above 2000.01.03.
        assertEquals("a.jpg 2000.01.04 v.jpg 2000.01.03 y.jpg 2000.01.02 z2.jpg 2000.01.01 x.jpg", laterPhotoRows());
    }

    @Test
    public void showsTheVideosAndThePhotosByDayOnTheirOwnPages() {
        open();
        // The video page has a file, so its empty tip is hidden.
        assertEquals(View.GONE, page(0).findViewById(R.id.x9_media_no_data_tip).getVisibility());
        showPhotos();
        // The photo grid's rows are checked only after they are laid out.
        waitFor(() -> grid(1).getChildCount() == 5);
        // Row 1 is the first day header, the newest date, which is b.jpg's today.
        TextView firstDay = grid(1).getChildAt(1).findViewById(R.id.title_description);
        assertEquals(new java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.US).format(newer.lastModified()),
                firstDay.getText().toString());
    }

    @Test
    public void selectsAllPhotosAndDeletesThem() {
        open();
        showPhotos();
        waitFor(() -> grid(1).getChildCount() == 5);
        activity.findViewById(R.id.tv_media_select1).performClick();
        // Cancelling the selection hides the top bar again.
        activity.findViewById(R.id.tv_cancle).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_top_bar).getVisibility());
        activity.findViewById(R.id.tv_media_select1).performClick();
        // Selects all, which on the photo page is just the two photos.
        activity.findViewById(R.id.tv_is_select).performClick();
        assertEquals("2 selected", ((TextView) activity.findViewById(R.id.tv_select_title)).getText().toString());

        page(1).findViewById(R.id.tv_bottom_delete).performClick();
        // Deletion runs only after the dialog is confirmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> grid(1).getAdapter().getItemCount() == 0);
        assertFalse(older.exists() || newer.exists());
        // The video on the other page is untouched.
        assertTrue(video.exists());
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.x9_media_no_data_tip).getVisibility());
    }

    @Test
    public void aVideoAlreadyGoneIsStillTakenOffTheGrid() {
        open();
        // Removed from disk before the screen deletes it.
        assertTrue(video.delete());
        waitFor(() -> grid(0).getChildCount() == 3);
        // Row 2 is the video, and a long click selects it.
        grid(0).getChildAt(2).findViewById(R.id.simpledraweeview).performLongClick();
        page(0).findViewById(R.id.tv_bottom_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The grid ends with no rows at all, headers and leading row included.
        waitFor(() -> grid(0).getAdapter().getItemCount() == 0);
    }

    @Test
    public void opensAPhotoInTheDetailPagesAndSwipesToTheNext() {
        open();
        showPhotos();
        waitFor(() -> grid(1).getChildCount() == 5);
        // Row 2 of the photo grid is b.jpg, the newest photo.
        grid(1).getChildAt(2).findViewById(R.id.simpledraweeview).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        Gh2MediaDetailActivity pages = Robolectric.buildActivity(Gh2MediaDetailActivity.class, detail).setup().get();
        assertEquals("b.jpg", pages.getPhotoNameText().getText().toString());

        ((ViewPager) pages.findViewById(R.id.viewpaper)).setCurrentItem(1);
        // Page 1 of the detail pager is a.jpg, the next photo in grid order.
        assertEquals("a.jpg", pages.getPhotoNameText().getText().toString());
    }

    @Test
    public void opensAVideoInTheDetailPagesPlaysAndDeletesIt() {
        open();
        waitFor(() -> grid(0).getChildCount() == 3);
        // Row 2 is the video.
        grid(0).getChildAt(2).findViewById(R.id.simpledraweeview).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        Gh2MediaDetailActivity pages = Robolectric.buildActivity(Gh2MediaDetailActivity.class, detail).setup().get();
        assertEquals("v.mp4", pages.getPhotoNameText().getText().toString());

        pages.getPlayMaxButton().performClick();
        Intent player = shadowOf(pages).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("file://" + video.getAbsolutePath(), player.getStringExtra("video_url"));

        pages.findViewById(R.id.tv_bottom_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted deletion, after which the file is gone and the detail screen is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertTrue(pages.isFinishing());
    }
}
