package com.briritor.kernel.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

/**
 * Facts about video files.
 */
public class VideoUtil {

    /** The video's length in milliseconds, or 0 when the file can't be read. */
    public static long getDuration(Context context, String path) {
        String duration = readMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION);
        return duration == null ? 0 : Long.parseLong(duration);
    }

    /** One metadata value of the file (MediaMetadataRetriever.METADATA_KEY_*), or null when it can't be read. */
    static String readMetadata(String path, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Null when the file has no value for the key.
            return retriever.extractMetadata(key);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Released even after a failure; an error from release itself is ignored.
                retriever.release();
            } catch (Exception ignored) {
                // nothing more to free
            }
        }
    }
}
