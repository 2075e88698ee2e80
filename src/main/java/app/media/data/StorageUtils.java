package app.media.data;

import media.album.core.manager.MediaMode;

/**
 * Where the album's pages come from: the phone's storage, or the alternate storage, the drone's
 * card, while the album shows the drone's media.
 */
public class StorageUtils {

    /**
     * Reads MediaMode on every call, so it follows the source as soon as that changes.
     */
    public static boolean isAlternateStorage() {
        return MediaMode.isCamera();
    }
}
