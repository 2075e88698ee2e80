/*
 * Coordinates the media gallery's two tabs, camera media and local media, with SelectionManager.
 * MediaMode.currentSource, a shared static, decides which tab calls such as refreshCurrentTab act
 * on. It is set from the connection state when the presenter is built and from the selected tab in
 * onPageChanged. Loads are started through SelectionManager, which reports back in onMediaChanged;
 * that refreshes the matching tab, clears its spinner and sets its empty state. loadCurrentPage
 * uses the connection and loaded flags to choose between loading, dropping and redisplaying camera
 * media.
 */
package com.briritor.x9.presenter;

import android.app.Activity;
import android.view.View;

import com.briritor.album.entity.MediaModel;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.ui.activity.X9MediaActivity;

import media.album.core.callback.MediaChangeListener;
import app.handler.ItemEventBus;
import media.album.core.listener.MediaCallback;
import media.album.core.manager.DefaultMediaCallback;
import media.album.core.manager.MediaMode;
import app.media.data.SelectionManager;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Holds the activity in a WeakReference and also as a cast X9MediaActivity field, which the
 * methods use.
 */
public class MediaPresenter<T extends Activity> implements MediaChangeListener {
    private SelectionManager<MediaModel> mediaManager;
    private WeakReference<T> activityRef;
    private X9MediaActivity activity;
    private MediaCallback mediaCallback;

    /**
     * Registers a DefaultMediaCallback and this presenter with the SelectionManager singleton
     * before choosing the starting source.
     */
    public MediaPresenter(T activity) {
        mediaManager = SelectionManager.getInstance();
        this.activityRef = new WeakReference<T>(activity);
        this.activity = (X9MediaActivity) activityRef.get();
        mediaCallback= new DefaultMediaCallback<>();
        mediaManager.setMediaCallback(mediaCallback);
        mediaManager.setMediaChangeListener(this);

        // Starts on the camera source when a connection exists, otherwise on the local library.
        if(HandshakeContext.isConnected()){
            MediaMode.currentSource = MediaMode.Source.CAMERA;
        }else{
            MediaMode.currentSource = MediaMode.Source.LOCAL_MEDIA_LIB;
        }
    }

    /**
     * @param cameraMode 相机模式, {@code true}相机模式, {@code false}本地模式
     */
    @Override
    public void onMediaChanged(final boolean cameraMode, boolean success) {
        // The UI work is posted to the handler, so it runs later than refreshCurrentTab below,
        // which runs at once on the calling thread.
        ItemEventBus.getInstance().newMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The tab's view and empty state are refreshed only when the event's source is the
                // current one; the spinner of the event's tab is cleared either way.
                if (cameraMode && MediaMode.isCamera()) {
                    activity.refreshView();
                    activity.getPhotoController().showNoData(hasMediaFor(true));

                } else if (!cameraMode && !MediaMode.isCamera()) {
                    activity.refreshView();
                    activity.getVideoFragment().showNoData(hasMediaFor(false));
                }

                if (cameraMode) {
                    activity.getPhotoController().showLoading(false);
                } else {
                    activity.getVideoFragment().showLoading(false);
                }
            }
        });

        refreshCurrentTab();
    }

    /**
     * Returns early without an activity or fragment list; otherwise the camera source is chosen
     * only when the selected tab's fragment is the photo controller itself.
     */
    public void onPageChanged(){
        if(activity==null||activity.getFragments()==null){
            return;
        }
        int currentItem= activity.getTabLayout().getSelectedTabPosition();
        if(activity.getPhotoController()==activity.getFragments().get(currentItem)){
            MediaMode.currentSource = MediaMode.Source.CAMERA;
        }else{
            MediaMode.currentSource = MediaMode.Source.LOCAL_MEDIA_LIB;
        }
    }

    public void setSelectMode(boolean cameraMode, boolean toSelected) {
        if (MediaMode.isCamera()) {
            activity.getPhotoController().updateSelectState(cameraMode, toSelected);
        } else {
            activity.getVideoFragment().updateSelectState(cameraMode, toSelected);
        }
    }

    public void startLoading() {
        activity.getPhotoController().showLoading(true);
        mediaManager.loadCameraMedia();
    }

    /**
     * A missing directory skips loading and shows the local tab as empty.
     */
    public void loadLocalFile(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            activity.getVideoFragment().showLoading(true);
            mediaManager.loadLocalMedia(dir.getAbsolutePath());
        } else {
            activity.getVideoFragment().showLoading(false);
            activity.getVideoFragment().showNoData(true);
            activity.refreshView();
        }
    }

    public boolean isEmpty() {
        if (MediaMode.isCamera()) {
            // isNoData() is true when the current source is empty.
            return activity.getPhotoController().isNoData();
        } else {
            return activity.getVideoFragment().isNoData();
        }
    }

    /**
     * Returns the chosen tab's isNoData() flag, which callers pass straight to showNoData.
     */
    public boolean hasMediaFor(boolean camera) {
        if (camera) {
            return activity.getPhotoController().isNoData();
        } else {
            return activity.getVideoFragment().isNoData();
        }
    }

    /**
     * Drops remote media through pauseMedia, then shows the camera tab as empty and hides the top
     * bar.
     */
    public void resetMedia() {
        pauseMedia();
        activity.getPhotoController().showNoData(true);

        activity.getPhotoController().refreshData();
        activity.refreshView();
        activity.getTopBar().setVisibility(View.GONE);
        activity.getPhotoController().resetView();
    }

    public void refreshCurrentTab() {
        if (MediaMode.isCamera()) {
            activity.getPhotoController().refreshData();
        } else {
            activity.getVideoFragment().refreshData();
        }
    }

    /**
     * resumeMedia resets the local set and pauseMedia the remote set; both clear the selection.
     */
    public void resumeMedia() {
        mediaManager.resetLocal();
        mediaManager.clearSelection();
    }

    public void pauseMedia() {
        mediaManager.resetRemote();
        mediaManager.clearSelection();
    }

    public void selectAll(boolean playing) {
        if (MediaMode.isCamera()) {
            if (playing) {
                activity.getPhotoController().startPlaying();
            } else {
                activity.getPhotoController().stopPlaying();
            }
        } else {
            if (playing) {
                activity.getVideoFragment().startPlaying();
            } else {
                activity.getVideoFragment().stopPlaying();
            }
        }
    }

    public void setCurrentPage(int page) {
        if (MediaMode.isCamera()) {
            activity.getPhotoController().scrollToPage(page);
        } else {
            activity.getVideoFragment().scrollToPage(page);
        }
    }

    /**
     * Camera tab: connected but not loaded starts a load, disconnected but loaded drops the remote
     * media, and otherwise it redisplays what is held. Local tab: loads from the local media
     * directory the first time, then only redisplays.
     */
    public void loadCurrentPage() {
        if (MediaMode.isCamera()) {
            if (HandshakeContext.isConnected() && !mediaManager.isCameraLoaded()) {
                startLoading();
                activity.getPhotoController().showNoData(false);
            } else if (!HandshakeContext.isConnected() && mediaManager.isCameraLoaded()) {
                pauseMedia();
                activity.getPhotoController().refreshData();
                activity.getPhotoController().showNoData(hasMediaFor(true));
                activity.refreshView();
            } else {
                activity.getPhotoController().refreshData();
                activity.getPhotoController().showNoData(hasMediaFor(true));
                activity.refreshView();
                activity.getPhotoController().showLoading(false);
            }
        } else {
            if (!mediaManager.isLocalLoaded()) {
                loadLocalFile(PathUtils.getLocalMediaDir());
            } else {
                activity.getVideoFragment().refreshData();
                activity.getVideoFragment().showNoData(hasMediaFor(false));
                LogUtil.debug("X9MediaPresenter", "switchLoadMedia: 3");
                activity.refreshView();
            }
        }
    }

}
