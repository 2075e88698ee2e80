/*
 * Connects a shared selection manager to the GH2 media screen, which shows a video list and a
 * photo list in tabs. A global media type flag decides which list each routed call touches. The
 * constructor sets that flag to video, and updateMediaType works it out again from the selected
 * tab. Load calls pass an existing file's path to the manager and show the loading view. The
 * manager's change callback then runs on the main thread after a delay, hides the loading view,
 * refreshes the matching list and reports whether it is empty.
 */
package com.briritor.gh2.presenter;

import android.app.Activity;
import android.view.View;

import com.briritor.album.entity.MediaModel;
import com.briritor.gh2.ui.media.Gh2MediaActivity;
import com.briritor.kernel.utils.LogUtil;

import app.handler.ItemEventBus;
import media.album.core.callback.MediaChangeListener;
import album.library.media.loader.MediaTypeHolder;
import app.media.data.SelectionManager;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * GH2 媒体页面的 Presenter
 */
public class Gh2MediaPresenter<T extends Activity> implements MediaChangeListener {

    private SelectionManager<MediaModel> mediaLoader;
    private WeakReference<T> activityRef;
    private Gh2MediaActivity mediaActivity;

    /**
     * The activity is cast to Gh2MediaActivity, so any other Activity type throws
     * ClassCastException here. Registering as the manager's listener routes later load results
     * into onMediaChanged.
     */
    public Gh2MediaPresenter(T activity) {
        mediaLoader = SelectionManager.getInstance();
        activityRef= new WeakReference<>(activity);
        mediaActivity= (Gh2MediaActivity) activityRef.get();
        mediaLoader.setMediaChangeListener(this);
        MediaTypeHolder.mediaType = MediaTypeHolder.MediaType.VIDEO;
    }


    @Override
    public void onMediaChanged(final boolean remote, boolean success) {
        // The type flag is read when the runnable runs, 500 ms later, not when the callback
        // arrives, so a tab switch in between changes which branch applies.
        ItemEventBus.getInstance().newMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean videoMedia = MediaTypeHolder.isVideo();
                //视频
                if (remote && videoMedia) {
                    mediaActivity.getLoadingView().setVisibility(View.GONE);
                    mediaActivity.onSelectAllClick();
                    mediaActivity.getVideoFragment().onEmptyChanged(isListEmpty(true));
                }
                //图片
                else if (!remote && !videoMedia) {
                    mediaActivity.getLoadingView().setVisibility(View.GONE);
                    mediaActivity.onSelectAllClick();
                    mediaActivity.getPhotoFragment().onEmptyChanged(isListEmpty(false));
                }
            }
        }, 500);
        {
            // Runs at once, before the delayed runnable, and refreshes whichever list the flag
            // selects.
            notifyListChanged();
        }
    }

    public void updateMediaType() {
        if (mediaActivity == null || mediaActivity.getFragmentList() == null)
            return;
        int position = mediaActivity.getTabLayout().getSelectedTabPosition();
        // Example: with the photo fragment at index 1 and tab 1 selected, the flag becomes PHOTO;
        // any other fragment at that position yields VIDEO.
        MediaTypeHolder.mediaType = mediaActivity.getPhotoFragment() == mediaActivity.getFragmentList().get(position) ? MediaTypeHolder.MediaType.PHOTO : MediaTypeHolder.MediaType.VIDEO;
    }


    public void updateListState(boolean editMode, boolean applyToPresenter) {
        if (MediaTypeHolder.isVideo()) {
            mediaActivity.getVideoFragment().updateState(editMode, applyToPresenter);
        } else {
            mediaActivity.getPhotoFragment().updateState(editMode, applyToPresenter);
        }
    }

    public void loadVideo(String uri, String fileName) {
        File file = new File(uri);
        // The loading view shown here is hidden by onMediaChanged. A missing file skips the
        // manager and marks the video list empty straight away.
        if (file.exists()) {
            mediaActivity.getLoadingView().setVisibility(View.VISIBLE);
            mediaLoader.loadVideo(file.getAbsolutePath(), fileName);
        } else {
            mediaActivity.getVideoFragment().onEmptyChanged(true);
            mediaActivity.onSelectAllClick();
            mediaActivity.getLoadingView().setVisibility(View.GONE);
        }
    }


    public void loadPhoto(String uri, String fileName) {
        File file = new File(uri);
        // Same flow as loadVideo, but it uses the manager's photo load and updates the photo list.
        if (file.exists()) {
            mediaActivity.getLoadingView().setVisibility(View.VISIBLE);
            mediaLoader.loadPhoto(file.getAbsolutePath(), fileName);
        } else {
            mediaActivity.getPhotoFragment().onEmptyChanged(true);
            mediaActivity.onSelectAllClick();
            mediaActivity.getLoadingView().setVisibility(View.GONE);
        }
    }


    /**
     * 判断当前列表数据是否为空
     */
    public boolean isCurrentListEmpty() {
        return MediaTypeHolder.isVideo() ? mediaActivity.getVideoFragment().isEmpty()
                : mediaActivity.getPhotoFragment().isEmpty();
    }

    /**
     * Unlike isCurrentListEmpty, the argument picks the list rather than the global flag.
     */
    public boolean isListEmpty(boolean isVideo) {
        return isVideo ? mediaActivity.getVideoFragment().isEmpty()
                : mediaActivity.getPhotoFragment().isEmpty();
    }

    public void notifyListChanged() {
        if (MediaTypeHolder.isVideo()) {
            mediaActivity.getVideoFragment().notifyDataChanged();
        } else {
            mediaActivity.getPhotoFragment().notifyDataChanged();
        }
    }

    public void resetVideoList() {
        // refresh follows both resets, so the list is rebuilt in both cases.
        mediaLoader.resetRemote();
        mediaLoader.clearSelection();
    }

    public void resetPhotoList() {
        mediaLoader.resetLocal();
        mediaLoader.clearSelection();
    }

    /**
     * Selects or deselects every item in the current list.
     */
    public void setAllSelected(boolean selected) {
        if (MediaTypeHolder.isVideo()) {
            if (selected)
                mediaActivity.getVideoFragment().selectAll();
            else
                mediaActivity.getVideoFragment().deselectAll();
        } else {
            if (selected)
                mediaActivity.getPhotoFragment().selectAll();
            else
                mediaActivity.getPhotoFragment().deselectAll();
        }
    }


    /**
     * Routed by the global flag, like updateListState and notifyListChanged, so the count goes to
     * whichever list the last flag update chose.
     */
    public void updateDeleteButtons(int selectedCount) {
        if (MediaTypeHolder.isVideo()) {
            mediaActivity.getVideoFragment().updateDeleteButtons(selectedCount);
        } else {
            mediaActivity.getPhotoFragment().updateDeleteButtons(selectedCount);
        }
    }

    public void switchLoadMedia() {
        // Does what the delayed callback does for the current type, but at once, without touching
        // the loading view or checking remote versus local.
        if (MediaTypeHolder.isVideo()) {
            mediaActivity.getVideoFragment().notifyDataChanged();
            mediaActivity.getVideoFragment().onEmptyChanged(isListEmpty(true));
            LogUtil.log("Gh2MediaPresenter", "switchLoadMedia: 2");
            mediaActivity.onSelectAllClick();
        } else {
            mediaActivity.getPhotoFragment().notifyDataChanged();
            mediaActivity.getPhotoFragment().onEmptyChanged(isListEmpty(false));
            LogUtil.log("Gh2MediaPresenter", "switchLoadMedia: 3");
            mediaActivity.onSelectAllClick();
        }
    }

}
