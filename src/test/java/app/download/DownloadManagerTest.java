/*
 * Tests that DownloadManager copies files from the card served by DroneStandIn to the phone, with
 * progress, small files and resumed downloads. setUp starts the drone, points the static
 * DroneAddress.host at it, puts a 50000-byte and a 50-byte video on its card, and has the
 * SelectionManager singleton list the camera media until both show up. Two tests go through
 * DownloadManager.download and read the events that listen() records. The others run
 * OriginalFileDownloadTask or ThumbDownloadTask directly on the test thread with the QUIET
 * listener, so the task has finished when run returns.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briritor.album.entity.MediaModel;
import com.briritor.kernel.store.sqlite.entity.MediaDownloadInfo;
import com.briritor.kernel.store.sqlite.helper.MediaDownloadInfoHelper;
import com.briritor.standin.DroneStandIn;
import com.briritor.standin.Waiting;
import com.briritor.x9.core.DroneAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.download.listener.DownloadListener;
import app.download.manager.DownloadManager;
import app.download.task.OriginalFileDownloadTask;
import app.download.task.ThumbDownloadTask;
import app.media.data.SelectionManager;
import app.media.source.DownloadStateListener;

/**
 * Downloads of the drone card's files to the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * A new drone per test, stopped again in tearDown.
     */
    private DroneStandIn drone;
    private MediaModel video;

    @Before
    public void setUp() throws Exception {
        drone = DroneStandIn.start();
        // The host is static, so it must be set before loadCameraMedia for the list to come from
        // this drone.
        DroneAddress.host = drone.getHost();
        drone.card.addVideo("V1.mp4", 50000, System.currentTimeMillis());
        // Fifty bytes puts this file under a hundred bytes, the case
        // aFileUnderAHundredBytesIsCopiedToo checks.
        drone.card.addVideo("S1.mp4", 50, System.currentTimeMillis() - 60000);
        SelectionManager<MediaModel> manager = SelectionManager.getInstance();
        // SelectionManager is a singleton, so the reset drops rows that earlier tests left in it.
        manager.reset();
        manager.loadCameraMedia();
        // Blocks until both card files are listed, because the tests look them up by name.
        Waiting.waitFor(() -> manager.getRemoteModelNoHeadList().size() == 2, 5000, Duration.ofMillis(50), 50);
        video = card("V1.mp4");
    }

    /**
     * Searches the listed card models by exact name and fails with an AssertionError that carries
     * the name when none matches.
     */
    private static MediaModel card(String name) {
        SelectionManager<MediaModel> manager = SelectionManager.getInstance();
        for (MediaModel model : manager.getRemoteModelNoHeadList()) {
            if (model.getName().equals(name)) {
                return model;
            }
        }
        throw new AssertionError(name);
    }

    @After
    public void tearDown() {
        drone.stop();
    }

    /**
     * Ignores every callback, for tasks that the tests run directly and then check by their files.
     */
    private static final DownloadListener QUIET = new DownloadListener() {
        @Override
        public void onStop(MediaModel model) {
        }

        @Override
        public void onProgress(Object obj, long currentSize, long totalSize) {
        }

        @Override
        public void onFailure(Object obj) {
        }

        @Override
        public void onSuccess(Object obj) {
        }
    };

    /**
     * Installs a DownloadStateListener on the DownloadManager singleton that turns each event into
     * a string: "done", "failed", "stopped", or the percent in decimal. The returned list fills as
     * events arrive, so callers poll it.
     */
    private static List<String> listen() {
        final List<String> heard = new ArrayList<>();
        DownloadManager.getInstance().setListener(new DownloadStateListener() {
            @Override
            public void onDownloadSuccess(MediaModel media) {
                heard.add("done");
            }

            @Override
            public void onDownloadFailure(MediaModel media) {
                heard.add("failed");
            }

            @Override
            public void onDownloadProgress(MediaModel media, int percent) {
                // A percent of 100 is recorded as "100", which is the entry a successful download
                // leaves just before "done".
                heard.add(String.valueOf(percent));
            }

            @Override
            public void onDownloadStop(MediaModel media) {
                heard.add("stopped");
            }
        });
        return heard;
    }

    @Test
    public void aCardFileIsCopiedToThePhoneWithItsProgress() throws Exception {
        List<String> heard = listen();
        DownloadManager.getInstance().download(video);
        Waiting.waitFor(() -> heard.contains("done"), 5000, Duration.ofMillis(50), 50);

        // Success has to be the last event, and it must come right after full progress.
        assertEquals("done", heard.get(heard.size() - 1));
        assertEquals("100", heard.get(heard.size() - 2));
        File copy = new File(video.getLocalFileDir(), "V1.mp4");
        // The phone's copy must match the card file byte for byte.
        assertArrayEquals(drone.card.getFile("V1.mp4"), Files.readAllBytes(copy.toPath()));
        assertTrue(video.isDownLoadOriginalFile());

        // Runs on the test thread, so the thumbnail exists once run returns.
        new ThumbDownloadTask(video, QUIET).run();
        assertTrue(new File(video.getThumLocalFilePath()).exists());
        // The thumbnail download must not change the recorded path of the original.
        assertEquals(copy.getAbsolutePath(), video.getFileLocalPath());
    }

    @Test
    public void aFileUnderAHundredBytesIsCopiedToo() throws Exception {
        List<String> heard = listen();
        MediaModel small = card("S1.mp4");
        DownloadManager.getInstance().download(small);
        // Waiting for "failed" as well ends the wait as soon as the download fails, so the
        // assertion below reports it right away and the wait does not run out its time.
        Waiting.waitFor(() -> heard.contains("done") || heard.contains("failed"), 5000, Duration.ofMillis(50), 50);

        assertEquals("done", heard.get(heard.size() - 1));
        assertArrayEquals(drone.card.getFile("S1.mp4"), Files.readAllBytes(new File(small.getLocalFileDir(), "S1.mp4").toPath()));
    }

    @Test
    public void aResumedDownloadGoesOnFromItsSavedLength() throws Exception {
        // The partial file is named after the hash code of the file URL, in the same folder that
        // the finished copy goes to.
        File partial = new File(video.getLocalFileDir(), String.valueOf(video.getFileUrl().hashCode()));
        partial.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(partial)) {
            // Zeros, so the test can tell kept bytes apart from bytes that were downloaded again.
            out.write(new byte[20000]);
        }
        MediaDownloadInfo saved = new MediaDownloadInfo();
        saved.setUrl(video.getFileUrl());
        // The saved length, 20000, matches the size of the partial file.
        saved.setCompeleteZize(20000);
        MediaDownloadInfoHelper.getIntance().addMediaDownloadInfo(saved);

        new OriginalFileDownloadTask(video, QUIET).run();

        byte[] copy = Files.readAllBytes(new File(video.getLocalFileDir(), "V1.mp4").toPath());
        byte[] card = drone.card.getFile("V1.mp4");
        // The first 20000 bytes are still the zeros, so the task kept them. From offset 20000 on,
        // the copy matches the card.
        assertArrayEquals(new byte[20000], Arrays.copyOf(copy, 20000));
        assertArrayEquals(Arrays.copyOfRange(card, 20000, card.length), Arrays.copyOfRange(copy, 20000, copy.length));
        // A finished download removes its saved record.
        assertNull(MediaDownloadInfoHelper.getIntance().queryMediaDownloadInfo(video.getFileUrl()));
    }
}
