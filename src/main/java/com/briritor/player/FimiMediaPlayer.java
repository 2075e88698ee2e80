package com.briritor.player;

import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.os.PersistableBundle;
import android.os.Process;
import android.os.SystemClock;

import com.briritor.kernel.utils.LogUtil;

/**
 * The video player, on Android's MediaPlayer. Besides playing it keeps a profile of the play:
 * frames shown and bytes received, read as a frame rate and bit rate each time the quality is
 * asked for, and summed up in the log when the profile ends.
 */
public class FimiMediaPlayer extends MediaPlayer implements IMediaPlayer {

    private static final String TAG = "FimiMediaPlayer";
    /**
     * The player made last. It is written under the class lock, which getIntance also holds as a
     * static synchronized method.
     */
    private static FimiMediaPlayer current;

    /**
     * -1 means no profile is running. start() opens one only then, so a start after a pause keeps
     * the first start's counts.
     */
    private long profileStartMillis = -1;
    private int profileStartFrames;
    private long profileStartBytes;
    private long lastSampleMillis;
    private int lastFrames;
    private long lastBytes;

    public FimiMediaPlayer() {
        synchronized (FimiMediaPlayer.class) {
            current = this;
        }
    }

    /**
     * The player made last, which is the one that plays now; one is made if there is none.
     */
    public static synchronized FimiMediaPlayer getIntance() {
        if (current == null) {
            new FimiMediaPlayer();
        }
        return current;
    }

    private int framesShown() {
        PersistableBundle metrics = getMetrics();
        // With no metrics the count reads 0.
        return metrics == null ? 0 : metrics.getInt(MetricsConstants.FRAMES, 0);
    }

    private static long bytesReceived() {
        long bytes = TrafficStats.getUidRxBytes(Process.myUid());
        // getUidRxBytes returns a negative value when the count is not available, so that value is
        // read as 0.
        return bytes < 0 ? 0 : bytes;
    }

    @Override
    public void start() throws IllegalStateException {
        super.start();
        if (profileStartMillis < 0) {
            profileStartMillis = lastSampleMillis = SystemClock.elapsedRealtime();
            profileStartFrames = lastFrames = framesShown();
            profileStartBytes = lastBytes = bytesReceived();
        }
    }

    /**
     * Tells the listener the frame rate and bit rate since the last call (or since the start).
     */
    public void reportQuality(MediaQualityListener listener) {
        if (profileStartMillis < 0) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastSampleMillis;
        // Two calls in the same millisecond would divide by zero. They are skipped, and the sample
        // point does not move.
        if (elapsed <= 0) {
            return;
        }
        int frames = framesShown();
        long bytes = bytesReceived();
        // 30 frames over 1000 ms gives 30 fps. Bytes times 8 per millisecond is kilobits per
        // second, so 250000 bytes in 1000 ms gives 2000 kbps.
        listener.showMediaQuality((int) ((frames - lastFrames) * 1000L / elapsed),
                (int) ((bytes - lastBytes) * 8 / elapsed));
        lastSampleMillis = now;
        lastFrames = frames;
        lastBytes = bytes;
    }

    /**
     * Ends the profile: logs the average frame rate and bit rate of the whole play and starts a
     * new profile at the next start.
     */
    public void native_profileEnd() {
        if (profileStartMillis < 0) {
            return;
        }
        // At least 1 ms, so an end right after start cannot divide by zero. The counts are those
        // of the last reportQuality, not read again here.
        long elapsed = Math.max(1, SystemClock.elapsedRealtime() - profileStartMillis);
        LogUtil.log(TAG, "profile: " + elapsed + " ms, "
                + (lastFrames - profileStartFrames) * 1000L / elapsed + " fps, "
                + (lastBytes - profileStartBytes) * 8 / elapsed + " kbps");
        // The next start() opens a fresh profile.
        profileStartMillis = -1;
    }
}
