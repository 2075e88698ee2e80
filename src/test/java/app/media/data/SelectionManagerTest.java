/*
 * Runs SelectionManager's loads on files written into the phone's media folder and on
 * DroneStandIn's card, then checks the rows the lists hold. Each load reports to a listener that
 * records "remote success" strings. The tests wait until the expected number of reports has
 * arrived before asserting. The manager is a singleton shared by every test, so setUp resets it
 * and installs a fresh listener each time.
 */
package app.media.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briritor.album.entity.MediaModel;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.standin.DroneStandIn;
import com.briritor.standin.Waiting;
import com.briritor.x9.core.DroneAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * How the album's loads fill the lists: by day, newest first, videos apart from photos, and the
 * drone's card from its media server.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionManagerTest {
    private static final long DAY = 24 * 3600 * 1000L;
    private final SelectionManager<MediaModel> manager = SelectionManager.getInstance();
    private final List<String> finished = new ArrayList<>();
    /**
     * Taken when the test instance is built; JUnit builds a new instance for each test, so each
     * test gets its own time.
     */
    private final long now = System.currentTimeMillis();
    private File folder;

    @Before
    public void setUp() {
        // Without this reset, rows and the old listener from an earlier test would stay in the
        // shared singleton.
        manager.reset();
        // A successful local load is recorded as "false true"; a successful remote load as "true
        // true".
        manager.setMediaChangeListener((remote, success) -> finished.add(remote + " " + success));
        folder = new File(PathUtils.getLocalMediaDir());
    }

    private void file(String path, long time) throws IOException {
        File file = new File(folder, path);
        // Creates the Image or Thumbnail subfolder that the path names.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The loads group and order files by this time, so each test sets it explicitly.
        file.setLastModified(time);
    }

    private void waitForLoads(int loads) {
        Waiting.waitFor(() -> finished.size() >= loads, 5000, Duration.ofMillis(50), 50);
        // Checks that the count matches exactly, not just that enough reports arrived.
        assertEquals(loads, finished.size());
    }

    private static String names(List<MediaModel> rows) {
        StringBuilder text = new StringBuilder();
        for (MediaModel row : rows) {
            // Head rows print as "head" and day rows as "day", so a row list reads like "head day
            // c.mp4".
            text.append(row.isHeadView() ? "head" : row.isCategory() ? "day" : row.getName()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void thePhonesMediaAreGroupedByDayNewestFirstUnderAHeadRow() throws Exception {
        // a and b fall on the same day, three days back; b is one minute newer, so it comes before
        // a. c is today, so there are two day groups.
        file("Image/a.jpg", now - 3 * DAY);
        file("Image/b.jpg", now - 3 * DAY + 60000);
        file("Image/c.mp4", now);
        manager.loadLocalMedia(folder.getAbsolutePath());
        waitForLoads(1);

        assertEquals("false true", finished.get(0));
        assertEquals("head day c.mp4 day b.jpg a.jpg", names(manager.getLocalModelList()));
        assertEquals("c.mp4 b.jpg a.jpg", names(manager.getLocalModelNoHeadList()));
        // Two entries, matching the two days these files fall on.
        assertEquals(2, manager.getLocalStateMap().size());
        assertEquals(2, manager.getLocalPhotoCount());
        assertEquals(1, manager.getLocalVideoCount());
    }

    @Test
    public void videosAndPhotosGoToTheirOwnListsWithoutTheThumbnails() throws Exception {
        file("Image/a.jpg", now - DAY);
        file("Image/c.mp4", now);
        // A thumbnail kept for c.mp4; it must not appear as a photo, and it must be attached to
        // the video.
        file("Thumbnail/c.jpg", now);
        String thumbnails = PathUtils.getMediaDir(RuntimeEnvironment.getApplication(), 2);
        manager.loadVideo(folder.getAbsolutePath(), thumbnails);
        manager.loadPhoto(folder.getAbsolutePath(), thumbnails);
        waitForLoads(2);

        // Videos fill the remote list and photos the local one; the thumbnail folder adds nothing
        // to the photo list.
        assertEquals("c.mp4", names(manager.getRemoteModelNoHeadList()));
        assertEquals("a.jpg", names(manager.getLocalModelNoHeadList()));
        assertEquals(new File(thumbnails, "c.jpg").getAbsolutePath(),
                manager.getRemoteModelNoHeadList().get(0).getThumLocalFilePath());
    }

    @Test
    public void theDronesCardIsListedWithTheAddressesOfItsFiles() throws Exception {
        DroneStandIn drone = DroneStandIn.start();
        try {
            // Points the card's addresses at the running DroneStandIn.
            DroneAddress.host = drone.getHost();
            drone.card.addPhoto("P1.jpg", now - DAY);
            drone.card.addVideo("V1.mp4", 4096, now);
            manager.loadCameraMedia();
            waitForLoads(1);
        } finally {
            // Stops the drone even when the wait or the load fails.
            drone.stop();
        }

        assertEquals("true true", finished.get(0));
        assertEquals("head day V1.mp4 day P1.jpg", names(manager.getRemoteModelList()));
        MediaModel video = manager.getRemoteModelNoHeadList().get(0);
        // Files are served from DCIM and thumbnails from THUMB on port 8080; a video's thumbnail
        // name ends in .jpg.
        String base = "http://" + DroneAddress.host + ":8080";
        assertEquals(base + "/DCIM/V1.mp4", video.getFileUrl());
        assertEquals(base + "/THUMB/V1.jpg", video.getThumFileUrl());
        assertEquals(4096, video.getFileSize());
        // V1.mp4 was never downloaded, so its local path falls back to its thumbnail.
        assertTrue(video.getFileLocalPath().endsWith("Thumbnail" + File.separator + "V1.jpg"));
    }
}
