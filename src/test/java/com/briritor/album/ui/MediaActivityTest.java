/*
 * Tests the album screen MediaActivity and its AlbumAdapter against files on disk. setUp resets
 * SelectionManager and writes three 3-byte files into PathUtils.getLocalMediaDir: two photos dated
 * three days back, one minute apart, a video dated now, and a c.jpg thumbnail in a subfolder named
 * by R.string.Thumbnail. open() starts the activity on that folder and waits for five grid rows.
 * For example: today's header, c.mp4, the older day's header, b.jpg, a.jpg. The tests check how
 * rows are grouped by day and how selecting, deleting and the detail screen keep the grid and the
 * files in step.
 */
package com.briritor.album.ui;

import static com.briritor.standin.AlbumRows.names;
import static com.briritor.standin.AlbumRows.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briritor.album.entity.MediaModel;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.standin.AlbumRows;
import com.briritor.standin.Waiting;
import com.example.album.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import app.album.ui.AlbumAdapter;
import app.media.data.SelectionManager;

/**
 * The album library screen on a folder of three files taken on two days.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {
    /**
     * 86,400,000 milliseconds.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private File folder;
    private File first;
    private File second;
    private File video;

    @Before
    public void setUp() throws IOException {
        SelectionManager.getInstance().reset();
        folder = new File(PathUtils.getLocalMediaDir()); // as the host opens the album
        long now = System.currentTimeMillis();
        first = file("a.jpg", now - 3 * DAY);
        // Sixty seconds after a.jpg, so b.jpg is the newer of the two photos.
        second = file("b.jpg", now - 3 * DAY + 60000);
        video = file("c.mp4", now);
        // file() creates the Thumbnail subfolder this needs.
        file(RuntimeEnvironment.getApplication().getString(R.string.Thumbnail) + "/c.jpg", now);
    }

    /**
     * Creates any missing parent folders, writes three bytes and sets the modification time, which
     * the screen uses as the file's date.
     */
    private File file(String name, long time) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Set after the stream closes, because writing would move the time to now.
        file.setLastModified(time);
        return file;
    }

    private MediaActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class)
                .putExtra("mediaPath", folder.getAbsolutePath());
        final MediaActivity activity = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
        // Five rows: two day headers and the three files.
        Waiting.waitFor(() -> grid(activity).getChildCount() == 5, 5000, Duration.ofMillis(100), 50);
        return activity;
    }

    private static RecyclerView grid(MediaActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycleview);
    }

    /** Runs what the main thread has to do now, its next frames included. */
    static void settle() {
        // Idles 100 ms of main-looper time, so work posted with a short delay runs as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void filesAddedAndDeletedKeepTheGridByDayAndInStepWithItsView() {
        // An adapter with no activity behind it. Its rows are the shared
        // SelectionManager.getLocalModelList.
        AlbumAdapter<MediaModel> adapter = new AlbumAdapter<>(RuntimeEnvironment.getApplication(), null);
        // Records the adapter's change notices and keeps a count of the rows it was told about.
        AlbumRows notices = new AlbumRows(adapter);
        MediaModel second = photo("w.jpg", "2000.01.05");
        MediaModel only = photo("b.jpg", "2000.01.03");
        MediaModel last = photo("c.jpg", "2000.01.01");
        // The null goes to addMedia as well, and the expected rows show no entry for it.
        for (MediaModel media : new MediaModel[]{photo("a.jpg", "2000.01.05"), second, only, last, null}) {
            adapter.addMedia(media);
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<MediaModel> rows = SelectionManager.getInstance().getLocalModelList();
        // Newer days come first, and within a day the later addition comes first: w.jpg is ahead
        // of a.jpg.
        assertEquals("2000.01.05 w.jpg a.jpg 2000.01.03 b.jpg 2000.01.01 c.jpg", names(rows));
        // One notice per added photo. a.jpg arrives with its new 2000.01.05 header at 0, w.jpg
        // lands at 1, b.jpg with its header at 3, and c.jpg with its header at 5.
        assertEquals("0 1 3 5", notices.inserts.toString().trim());
        // The notices add up to the real row count, so the view and the list agree.
        assertEquals(rows.size(), notices.count);

        // Deleting w.jpg keeps its header, because a.jpg is left under it. Deleting b.jpg, the
        // only photo of its day, must take the header too and still keep the count in step.
        adapter.deleteItem(rows.indexOf(second));
        assertEquals(rows.size(), notices.count);
        adapter.deleteItem(rows.indexOf(only));
        assertEquals(rows.size(), notices.count);
        adapter.removeItem(rows.indexOf(last));
        // b2.jpg and c2.jpg go to days whose headers went with their last photos, so each gets its
        // header back.
        adapter.addMedia(photo("b2.jpg", "2000.01.03"));
        adapter.addMedia(photo("c2.jpg", "2000.01.01"));
        assertEquals("2000.01.05 a.jpg 2000.01.03 b2.jpg 2000.01.01 c2.jpg", names(rows));
        // d.jpg makes a new day between existing ones, and e.jpg a day ahead of all of them.
        adapter.addMedia(photo("d.jpg", "2000.01.04"));
        adapter.addMedia(photo("e.jpg", "2000.01.06"));
        assertEquals("2000.01.06 e.jpg 2000.01.05 a.jpg 2000.01.04 d.jpg 2000.01.03 b2.jpg 2000.01.01 c2.jpg", names(rows));
    }

    @Test
    public void showsTheFolderByDayAndDeletesTheSelectedFiles() throws Exception {
        MediaActivity activity = open();
        RecyclerView grid = grid(activity);
        // The same yyyy.MM.dd form the header uses. The video's date is today, the first header.
        String today = new java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.US).format(video.lastModified());
        assertEquals(today, ((TextView) grid.getChildAt(0).findViewById(R.id.title_description)).getText().toString());

        activity.findViewById(R.id.media_select_btn).performClick();
        activity.findViewById(R.id.all_select_btn).performClick();
        // Only the three files count, not the two headers.
        assertEquals("3 selected", ((TextView) activity.findViewById(R.id.select_n_tv)).getText().toString());
        activity.findViewById(R.id.ibtn_delete).performClick();
        // Lets the deletion finish on the main thread before the checks.
        settle();

        assertFalse(first.exists() || second.exists() || video.exists());
        assertEquals(0, grid.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.x9_media_no_data_tip).getVisibility());
    }

    @Test
    public void opensAFileFullScreenAndDeletesIt() throws Exception {
        MediaActivity activity = open();
        // Row 3 is b.jpg, the newer photo of the older day.
        grid(activity).getChildAt(3).findViewById(R.id.simpledraweeview).performClick();
        // Robolectric records the intent without starting the activity, so the test builds the
        // detail screen from it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaDetailActivity.class.getName(), started.getComponent().getClassName());

        MediaDetailActivity detail = Robolectric.buildActivity(MediaDetailActivity.class, started).setup().get();
        assertEquals("b.jpg", detail.getTitleView().getText().toString());
        detail.findViewById(R.id.ibtn_delete).performClick();
        settle();

        assertFalse(second.exists());
        // Five rows less b.jpg. The older day's header stays because a.jpg is still under it.
        assertEquals(4, grid(activity).getAdapter().getItemCount());
    }

    @Test
    public void aFileAlreadyGoneStillLeavesTheGrid() throws Exception {
        MediaActivity activity = open();
        // The video is gone from disk before the screen deletes it.
        assertTrue(video.delete());
        // A long click on row 1, the video, selects it.
        grid(activity).getChildAt(1).findViewById(R.id.simpledraweeview).performLongClick();
        activity.findViewById(R.id.ibtn_delete).performClick();
        settle();

        // The video and today's header leave the grid, while the two photos and their header
        // remain, both on screen and on disk.
        assertEquals(3, grid(activity).getChildCount());
        assertTrue(first.exists() && second.exists());
    }
}
