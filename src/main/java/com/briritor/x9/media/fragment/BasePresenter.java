package com.briritor.x9.media.fragment;

import com.briritor.x9.settings.LocalMediaFragment;

/**
 * The X9 album's second page, the media kept on the phone, as the album screen and its presenter
 * drive it.
 */
public class BasePresenter extends LocalMediaFragment {

    public void showNoData(boolean noData) {
        onEditMode(noData);
    }

    public void showLoading(boolean loading) {
        setLoadingVisible(loading);
    }

    public void refreshData() {
        refreshMedia();
    }

    public boolean isNoData() {
        return presenter == null || presenter.isEmpty();
    }

    public void updateSelectState(boolean editMode, boolean refresh) {
        updateBottomBarState(editMode, refresh);
    }

    /** Marks every file. */
    public void startPlaying() {
        presenter.selectAll();
    }

    /** Unmarks every file. */
    public void stopPlaying() {
        presenter.deselectAll();
    }

    /** The marked count decides whether delete can be pressed. */
    public void scrollToPage(int selectedCount) {
        updateBottomButtons(selectedCount);
    }

    public void refreshView(boolean refresh) {
        resetAdapter();
    }

    public void onRelease() {
        if (presenter != null) {
            stopPresenter();
        }
    }
}
