/*
 * Drives a full-screen media pager: it builds each page's image view, tracks which list index is
 * shown, and keeps the title, download panel, progress, action bar and play button in step with
 * that item. The list comes from SelectionManager, either the camera's remote list or the local
 * one, chosen by MediaMode when the presenter is built. Camera downloads report back through a
 * DownloadStateListener handed to DownloadManager, and a camera delete is sent as a command whose
 * reply removes the page. showItem is the only method that sets currentPosition, so download
 * actions, deletes and taps end by calling it.
 */
package com.briritor.x9.presenter;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.imagepipeline.image.ImageInfo;
import com.briritor.album.entity.MediaModel;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.connect.interfaces.Device;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.utils.FileUtils;
import com.briritor.kernel.utils.ImageLoader;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.x9.R;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.command.CommandBuilder;
import com.briritor.x9.player.MediaInfo;
import com.briritor.x9.ui.activity.X9FimiPlayerActivity;
import com.briritor.x9.ui.activity.X9MediaDetailActivity;

import app.album.ui.PreviewViewHolder;
import app.album.ui.MediaPagerAdapter;
import app.media.listener.PagerItemFactory;
import app.download.manager.DownloadManager;
import app.media.source.DownloadStateListener;
import media.album.core.manager.MediaMode;
import app.media.data.ImageLoadListener;
import app.media.data.SelectionManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import me.relex.photodraweeview.OnPhotoTapListener;

/**
 * Presenter for X9MediaDetailActivity; as OnPhotoTapListener it toggles the controls on a tap, and
 * as PagerItemFactory it supplies the pager's page views.
 */
public class MediaDetailPresenter<T extends X9MediaDetailActivity> implements OnPhotoTapListener, PagerItemFactory {
    private SelectionManager<MediaModel> mediaManager;
    private WeakReference<T> activityRef;
    private X9MediaDetailActivity activity;
    /**
     * Either the remote or the local no-head list from SelectionManager, picked once in
     * loadMediaList; pager positions index straight into it.
     */
    private CopyOnWriteArrayList<? extends MediaModel> mediaList;
    protected String filePrefix = "file://";
    /**
     * Screen size in pixels, passed to ImageLoader as the target size for every page.
     */
    private int screenWidth;
    private int screenHeight;
    private ViewPager viewPager;
    private DownloadStateListener downloadListener;
    /**
     * Index into mediaList of the page last passed to showItem; the download callbacks compare
     * against it.
     */
    private int currentPosition;
    /**
     * Model whose camera delete command is in flight; set by deleteItem and cleared when the
     * camera replies.
     */
    private MediaModel pendingDeleteModel;

    /**
     * The list is loaded before the listener is registered, since each download callback reads
     * mediaList through isCurrentModel.
     */
    public MediaDetailPresenter(T activity, final ViewPager viewPager) {
        mediaManager = SelectionManager.getInstance();
        this.activityRef = new WeakReference<T>(activity);
        this.activity = activityRef.get();
        screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
        this.viewPager = viewPager;
        loadMediaList();
        downloadListener = new DownloadStateListener() {
            @Override
            public void onDownloadStop(MediaModel model) {
                LogUtil.debug("download", "onStop: name:" + model.getName());

                // Callbacks arrive for any model being downloaded; the UI is touched only in
                // camera mode and only when the model is the page now shown.
                if (MediaMode.isCamera() && isCurrentModel(model)) {
                    MediaDetailPresenter.this.activity.getDownloadButton().setText(R.string.media_detail_start);
                }
            }

            @Override
            public void onDownloadProgress(MediaModel model, int progress) {
                if (MediaMode.isCamera() && isCurrentModel(model)) {
                    // Progress is stored on the model so showItem can draw it again when the user
                    // pages back to this item.
                    model.setProgress(progress);

                    // With the controls hidden, both the action and downloading layouts stay
                    // hidden; otherwise the downloading layout takes the place of the action bar.
                    if (MediaDetailPresenter.this.activity.isControlsVisible()) {
                        MediaDetailPresenter.this.activity.getActionLayout().setVisibility(View.GONE);
                        MediaDetailPresenter.this.activity.getDownloadingLayout().setVisibility(View.VISIBLE);
                    } else {
                        MediaDetailPresenter.this.activity.getActionLayout().setVisibility(View.GONE);
                        MediaDetailPresenter.this.activity.getDownloadingLayout().setVisibility(View.GONE);
                    }

                    MediaDetailPresenter.this.activity.getDownloadButton().setText(R.string.media_detail_cancle);
                    MediaDetailPresenter.this.activity.getProgressText().setText(model.getProgress() + "%");
                    MediaDetailPresenter.this.activity.getProgressView().setCurrentCount(model.getProgress());
                }
            }

            @Override
            public void onDownloadSuccess(MediaModel model) {
                LogUtil.debug("download", "onSuccess: name:" + model.getName());


                // The local-item update is broadcast for every finished download, whatever the
                // mode or the shown page, and carries a clone of the model.
                Intent intent = new Intent();
                intent.setAction("UPDATELOCALITEMRECEIVER");
                intent.putExtra("UPDATELOCALITEM", model.clone());
                LocalBroadcastManager.getInstance(MediaDetailPresenter.this.activity).sendBroadcast(intent);

                if (MediaMode.isCamera() && isCurrentModel(model)) {
                    LogUtil.debug("download", "onSuccess2: ");
                    // Resetting progress to 0 and hiding the download panel leaves only the action
                    // layout for the item that is now downloaded.
                    model.setProgress(0);
                    MediaDetailPresenter.this.activity.getDownloadingLayout().setVisibility(View.GONE);

                    MediaDetailPresenter.this.activity.getActionLayout().setVisibility(View.VISIBLE);

                    MediaDetailPresenter.this.activity.getDownloadPanel().setVisibility(View.GONE);
                }
            }

            @Override
            public void onDownloadFailure(MediaModel model) {
                LogUtil.debug("download", "onFailure: name:" + model.getName());

                if (MediaMode.isCamera() && isCurrentModel(model)) {
                    MediaDetailPresenter.this.activity.getDownloadButton().setText(R.string.media_detail_start);

                }
            }
        };
        // Hands the listener to the DownloadManager singleton so its download events reach this
        // presenter.
        DownloadManager.getInstance().setListener(downloadListener);
    }

    /**
     * Reads MediaMode once; a later mode change does not swap the list this presenter uses.
     */
    private void loadMediaList() {
        if (MediaMode.isCamera()) {
            mediaList = mediaManager.getRemoteModelNoHeadList();
        } else {
            mediaList = mediaManager.getLocalModelNoHeadList();
        }
    }

    /**
     * Sets the progress view from the model and, for a stopped download, puts the start label back
     * on the button.
     */
    private void refreshProgress(MediaModel model) {
        activity.getProgressView().setCurrentCount(model.getProgress());
        if (model.isStop()) {
            activity.getDownloadButton().setText(R.string.media_detail_start);
        }
    }


    private void loadImage(final PreviewViewHolder holder, int position, final MediaModel model) {
        String fileLocalPath = model.getFileLocalPath();
        String img;
        File file = new File(fileLocalPath);
        if (file.exists()) {
            img = filePrefix + fileLocalPath;
        } else if (model.isVideo()) {
            img = model.getThumFileUrl();
        } else {
            img = model.getFileUrl();
        }

        // The loading bar is shown here and hidden again in both the success and the failure
        // callback.
        holder.loadingBar.setVisibility(View.VISIBLE);
        // Each page view sends its taps to this presenter's onPhotoTap.
        holder.photoView.setOnPhotoTapListener(MediaDetailPresenter.this);
        ImageLoader.loadImage(holder.photoView, img, screenWidth, screenHeight, new ImageLoadListener() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                holder.loadingBar.setVisibility(View.GONE);
                // Passes the decoded width and height to the photo view once the final image is
                // set.
                holder.photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                holder.loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Matches by file URL rather than by object, so a clone or a reloaded model with the same URL
     * still counts as the shown page.
     */
    private boolean isCurrentModel(MediaModel model) {
        LogUtil.debug("zhej", "isCurrentModel: modelNoList:" + mediaList.size() + ",position:" +
                currentPosition);

        // Guards the index after the list shrinks, e.g. a list of 3 with currentPosition 3 returns
        // false instead of throwing.
        if (currentPosition >= mediaList.size()) {
            return false;
        }

        if (mediaList.get(currentPosition).getFileUrl().equals(model.getFileUrl())) {

            return true;
        }
        return false;
    }

    /**
     * This runs when the camera answers a delete command. The page that was sent for deletion is
     * removed from the adapter and then a neighbour is shown, or the activity closes when nothing is left.
     */
    private Device personalDataListener = new Device() {
        // The pending model is found again by file URL rather than by an old index, because pages
        // may have moved since the command was sent; if it is gone, the activity closes. Example:
        // while index 3 is shown, a reply that removes index 1 moves the shown page to index 2.
        @Override
        public void onPersonalDataCallBack(int seq, int cmdId, BasePacket basePacket) {
            LogUtil.debug("media", "onPersonalDataCallBack: ");
            int deletePosition = indexOfModel(pendingDeleteModel);
            // Cleared at once, so any further reply finds no pending model and takes the finish
            // branch below.
            pendingDeleteModel = null;
            if (deletePosition >= 0) {
                MediaModel model = mediaList.get(deletePosition);
                // Taken before removeItem: the pager may call showItem while it refreshes.
                int shownPosition = deletePosition < currentPosition ? currentPosition - 1 : currentPosition;
                ((MediaPagerAdapter) viewPager.getAdapter()).removeItem(deletePosition);
                sendDeleteBroadcast(model);

                // These checks read mediaList after removeItem; they see the shorter size only if
                // the adapter removes from this same list.
                if (mediaList.size() == 0) {
                    activity.finish();
                    clearListener();
                } else if (shownPosition < mediaList.size()) {
                    viewPager.setCurrentItem(shownPosition, false);
                    showItem(shownPosition);
                } else {
                    // The deleted page was the last one: with 3 items and index 2 shown, deleting
                    // index 2 leaves size 2, so index 1 is shown.
                    showItem(shownPosition - 1);
                }

            } else {
                activity.finish();
                clearListener();
            }
        }

        // A timeout is only logged; pendingDeleteModel stays set and the page stays in the pager.
        @Override
        public void onPersonalSendTimeOut(int seq, int cmdId, BaseResponse baseResponse) {
            LogUtil.debug("media", "onPersonalSendTimeOut: ");
        }
    };


    /**
     * Linear scan by file URL that returns the first match, or -1 for a null target or when
     * nothing matches.
     */
    private int indexOfModel(MediaModel target) {
        if (target == null) {
            return -1;
        }
        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i).getFileUrl().equals(target.getFileUrl())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tells other screens through LocalBroadcastManager, using the application context, which
     * model was deleted; the model travels as a Serializable extra.
     */
    private void sendDeleteBroadcast(MediaModel model) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("deleteItem", model);
        intent.putExtras(bundle);
        intent.setAction("deleteItemAction");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
    }

    public void onPageStateChanged(int state) {

    }

    /**
     * The top bar's visibility decides the toggle; when the controls come back, showItem runs
     * again so the download panel and action layout match the shown item.
     */
    @Override
    public void onPhotoTap(View view, float x, float y) {
        if (activity.getTopBar().isShown()) {
            activity.setControlsVisible(false);
        } else {
            activity.setControlsVisible(true);
            showItem(currentPosition);
        }
    }


    /**
     * Builds one pager page: inflates the item layout, wraps it in a PreviewViewHolder, starts the
     * image load, adds the view to the container and returns it as the page object.
     */
    @Override
    public Object createItemView(ViewGroup container, int position) {
        MediaModel model = mediaList.get(position);
        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        View view = inflater.inflate(R.layout.album_adapter_detail_item, container, false);
        PreviewViewHolder holder = new PreviewViewHolder(view);
        container.setTag(holder);

        loadImage(holder, position, model);
        container.addView(view);
        return view;
    }


    /**
     * In camera mode the page is removed only when the camera replies to the name command (see
     * personalDataListener); a local delete happens at once, removing the page and the file and
     * sending both delete broadcasts.
     */
    public void deleteItem(int currentItem) {
        if (MediaMode.isCamera()) {
            MediaModel model = mediaList.get(currentItem);
            pendingDeleteModel = model;
            CommandBuilder builder = new CommandBuilder(personalDataListener);
            sendRequest(builder.buildNameCommand(model.getName()));
        } else {
            if (currentItem < mediaList.size()) {
                MediaModel model = mediaList.get(currentItem);
                ((MediaPagerAdapter) viewPager.getAdapter()).removeItem(currentItem);
                FileUtils.deleteFile(model.getFileLocalPath());
                sendDeleteBroadcast(model);
                sendLocalDeleteBroadcast(model);

                // currentPosition is not changed here, so showItem keeps the same index, which
                // then holds the next item; if the last item went, e.g. index 4 of 5, a list
                // shrunk to 4 shows index 3.
                if (mediaList.size() == 0) {
                    activity.finish();
                    clearListener();
                } else if (MediaDetailPresenter.this.currentPosition < mediaList.size()) {
                    showItem(MediaDetailPresenter.this.currentPosition);

                } else {
                    showItem(MediaDetailPresenter.this.currentPosition - 1);
                }
            } else {
                // An index past the end closes the activity instead of deleting anything.
                activity.finish();
                clearListener();
            }
        }
    }

    /**
     * Refreshes the pager and closes the activity only in camera mode; in local mode it does
     * nothing.
     */
    public void notifyAndFinish() {
        if (MediaMode.isCamera()) {
            activity.getPagerAdapter().notifyDataSetChanged();
            activity.finish();
        }
    }

    /**
     * A downloading model is stopped and its task halted, a stopped one is started again with the
     * cancel label shown, and any other model starts a new download. showItem then redraws the
     * panel for this position, which also makes it the current position.
     */
    public void toggleDownload(int position) {
        MediaModel model = mediaList.get(position);
        if (model.isDownloading() || model.isStop()) {
            if (model.isDownloading()) {
                LogUtil.debug("download", "downloadFile2: ");

                model.setStop(true);
                model.setDownloading(false);

                model.stopTask();
            } else if (model.isStop() || model.isDownloadFail()) {
                LogUtil.debug("download", "downloadFile3: ");

                activity.getDownloadButton().setText(R.string.media_detail_cancle);
                DownloadManager.getInstance().download(model);

            }
        } else {
            LogUtil.debug("download", "downloadFile1: ");

            DownloadManager.getInstance().download(model);
        }
        showItem(position);
    }


    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Returns null when the list is missing or empty; otherwise the name at currentPosition.
     */
    public String getCurrentName() {

        CopyOnWriteArrayList<? extends MediaModel> list = mediaList;
        if (list != null && list.size() > 0) {
            return mediaList.get(currentPosition).getName();
        }

        return null;
    }

    /**
     * Out-of-range positions are ignored rather than throwing.
     */
    public void updateTitle(int position) {
        if (position < mediaList.size()) {
            activity.getTitleView().setText(mediaList.get(position).getName());
        }
    }


    /**
     * Hides the overlay fragment; commitAllowingStateLoss lets the transaction commit even after
     * the activity has saved its state.
     */
    public void showControls() {
        activity.getDetailFragmentManager().beginTransaction().hide(activity.getOverlayFragment()).commitAllowingStateLoss();
        activity.getTopBar().setVisibility(View.VISIBLE);
        activity.getActionLayout().setVisibility(View.VISIBLE);
        showItem(MediaDetailPresenter.this.currentPosition);
    }

    /**
     * The caller must pass a valid index, or mediaList.get throws. In camera mode an item whose
     * original is downloaded shows no download UI, while one not yet downloaded shows the download
     * panel when the controls are visible, with progress if a download is running.
     */
    public void showItem(int position) {
        currentPosition = position;
        LogUtil.debug("zhej", "updateItem: mCurrentPosition:" + currentPosition);

        MediaModel model = mediaList.get(position);

        activity.getTitleView().setText(model.getName());

        if (MediaMode.isCamera()) {
            if (model.isDownLoadOriginalFile()) {
                activity.getDownloadingLayout().setVisibility(View.GONE);
                activity.getDownloadPanel().setVisibility(View.GONE);
                if (activity.isControlsVisible()) {
                    activity.getActionLayout().setVisibility(View.VISIBLE);
                } else {
                    activity.getActionLayout().setVisibility(View.GONE);
                }
            } else {
                if (activity.isControlsVisible()) {
                    activity.getDownloadPanel().setVisibility(View.VISIBLE);
                    activity.getDownloadNameView().setText(model.getName());

                    if (model.isDownloading()) {
                        activity.getActionLayout().setVisibility(View.GONE);
                        activity.getDownloadingLayout().setVisibility(View.VISIBLE);
                        activity.getProgressText().setText(model.getProgress() + "%");
                        activity.getDownloadButton().setText(R.string.media_detail_cancle);
                    } else {
                        activity.getActionLayout().setVisibility(View.VISIBLE);
                        activity.getDownloadingLayout().setVisibility(View.GONE);
                    }
                } else {
                    activity.getActionLayout().setVisibility(View.GONE);
                    activity.getDownloadingLayout().setVisibility(View.GONE);
                }
            }
            // Runs for every camera item so the progress view always reflects the shown model.
            refreshProgress(model);
        } else {
            activity.getDownloadPanel().setVisibility(View.GONE);
            activity.getDownloadingLayout().setVisibility(View.GONE);
            if (activity.isControlsVisible()) {
                activity.getActionLayout().setVisibility(View.VISIBLE);
            } else {
                activity.getActionLayout().setVisibility(View.GONE);
            }

        }
        // The play button appears only for videos, in either mode.
        if (model.isVideo()) {
            activity.getPlayButton().setVisibility(View.VISIBLE);
        } else {
            activity.getPlayButton().setVisibility(View.GONE);
        }
    }

    /**
     * Sent only while HandshakeContext reports a connection; the deleted model goes as a
     * one-element list extra.
     */
    public void sendLocalDeleteBroadcast(MediaModel model) {
        if (!HandshakeContext.isConnected()) {
            return;
        }
        Intent intent = new Intent();
        ArrayList<MediaModel> localFile = new ArrayList<>();
        localFile.add(model);
        intent.setAction("LOCALFILEDELETEEIVER");
        intent.putExtra("LOCLAFILEDELETEITEM", localFile);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Hands the packet to the SessionManager singleton to send.
     */
    public void sendRequest(BaseResponse packet) {
        SessionManager.getInstance().sendPacket(packet);
    }


    /**
     * Drops only this presenter's own field; DownloadManager is not called here.
     */
    public void clearListener() {
        if (downloadListener != null) {
            downloadListener = null;
        }
    }

    public void startPlayer() {
        if (null != mediaList) {
            MediaInfo mediaInfo = new MediaInfo();
            Intent intent = new Intent(activity, X9FimiPlayerActivity.class);
            mediaInfo.setName(mediaList.get(currentPosition).getName());
            if (MediaMode.isCamera()) {
                mediaInfo.setUrl(mediaList.get(currentPosition).getFileUrl());
            } else {
                mediaInfo.setUrl(filePrefix + mediaList.get(currentPosition).getFileLocalPath());
            }
            mediaInfo.setDuration(mediaList.get(currentPosition).getVideoDuration());

            intent.putExtra("FmMediaPlayer_FmMediaInfo", mediaInfo);
            activity.startActivity(intent);
        }
    }

}
