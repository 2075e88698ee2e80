package com.briritor.kernel.utils;

import android.content.Context;

import com.briritor.kernel.base.AppContextHolder;
import com.briritor.sdk.R;

import java.io.File;
import java.io.IOException;

/**
 * The app's folders on the phone, under its own storage: the media it takes or downloads, and
 * the firmware files it downloads for the devices.
 */
public class PathUtils {
    /** Kind of media folder for getMediaDir: thumbnails. Any other kind (1 photos, 3 videos) is the Image folder. */
    private static final int KIND_THUMBNAIL = 2;

    /** The folder of the media kept on the phone. */
    public static String getLocalMediaDir() {
        // The parent of the folders getMediaDir returns; uses the app-wide context.
        return new File(getBaseDir(AppContextHolder.getContext()), "media").getAbsolutePath();
    }

    /**
     * A folder inside the media folder, ending with a separator. Photos and videos share the Image
     * folder; a file's thumbnail has the same name (.jpg for a video) in the Thumbnail folder.
     */
    public static String getMediaDir(Context context, int kind) {
        // The folder names come from string resources, so changing those strings moves where media
        // is looked for.
        String name = context.getString(kind == KIND_THUMBNAIL ? R.string.Thumbnail : R.string.Image);
        // Ends with a separator, so callers append a file name directly.
        return new File(new File(getBaseDir(context), "media"), name).getAbsolutePath() + File.separator;
    }

    /** Where the firmware file of the given name is downloaded to. */
    public static String getFirmwarePath(String sysName) {
        return new File(new File(getBaseDir(AppContextHolder.getContext()), "firmware"), sysName).getAbsolutePath();
    }

    /** The MD5 of the file's content in lower-case hex, or null when it can't be read (e.g. missing). */
    public static String getFileMd5(File file) {
        try {
            return FileHashUtils.getFileMd5(file);
        } catch (IOException e) {
            // A missing or unreadable file gives null, so callers must check before comparing.
            return null;
        }
    }

    private static File getBaseDir(Context context) {
        // Null when shared storage is unavailable; the internal files folder is used instead, so
        // the base folder can differ between calls.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }
}
