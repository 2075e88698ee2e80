package com.briritor.x9.media.fragment;

import com.briritor.x9.settings.LocalMediaFragment;

/**
 * The X9 album's second page, the media kept on the phone, as the album screen and its presenter
 * drive it.
 */
public class BasePresenter extends LocalMediaFragment {

    /**
     * Re-reads the media kept on the phone.
     */
    public void refreshData() {
        refreshMedia();
    }

    /**
     * Stops the presenter only when one has been made.
     */
    public void onRelease() {
        if (presenter != null) {
            stopPresenter();
        }
    }
}
