package com.briritor.x9.media.fragment;

import com.briritor.x9.settings.CameraFragment;

/**
 * The X9 album's first page, the drone's card, as the album screen and its presenter drive it.
 */
public class PhotoFragment extends CameraFragment {

    public void showNoData(boolean noData) {
        onEditMode(noData);
    }

    public void showLoading(boolean loading) {
        setLoadingVisible(loading);
    }

    /** Shows the card's list as loaded, and starts fetching its thumbnails. */
    public void refreshData() {
        if (presenter != null) {
            reloadMedia();
            startPresenter();
        }
    }

    public boolean isNoData() {
        return presenter == null || presenter.isEmpty();
    }

    public void updateSelectState(boolean editMode, boolean refresh) {
        updateBottomBarState(editMode, refresh);
    }

    public void resetView() {
        dismissDialogs();
    }

    /** Marks every file. */
    public void startPlaying() {
        presenter.selectAll();
    }

    /** Unmarks every file. */
    public void stopPlaying() {
        presenter.deselectAll();
    }

    /** The marked count decides whether delete and download can be pressed. */
    public void scrollToPage(int selectedCount) {
        updateBottomButtons(selectedCount);
    }

    public void refreshView(boolean refresh) {
        resetAdapter();
    }

    public void release() {
        if (presenter != null) {
            stopPresenter();
        }
    }
}
