package com.briritor.x9.media.fragment;

import com.briritor.x9.settings.CameraFragment;

/**
 * The X9 album's first page, the drone's card, as the album screen and its presenter drive it.
 */
public class PhotoFragment extends CameraFragment {

    /** Shows the card's list as loaded, and starts fetching its thumbnails. */
    public void refreshData() {
        // Nothing is shown before the presenter exists. The list is reloaded first so that the
        // thumbnails fetched match it.
        if (presenter != null) {
            reloadMedia();
            startPresenter();
        }
    }

    /**
     * Closes any dialog the card page has open.
     */
    public void resetView() {
        dismissDialogs();
    }

    public void release() {
        if (presenter != null) {
            stopPresenter();
        }
    }
}
