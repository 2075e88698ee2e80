package lib.media.album.core;

import app.media.data.SelectionManager;

/**
 * Whether the GH2 album has anything left to show; an empty album closes its detail screen.
 */
public class AlbumState {

    public static boolean isEmpty() {
        SelectionManager manager = SelectionManager.getInstance();
        // Head and day rows are not counted: only the no-head lists are checked.
        return manager.getLocalModelNoHeadList().isEmpty() && manager.getRemoteModelNoHeadList().isEmpty();
    }
}
