/*
 * Shows one media item per ViewPager page and drives the detail screen's controls. At construction
 * it takes the remote list when opened for video and the local list otherwise, both from
 * SelectionManager. Each page loads the local file when it exists and falls back to a URL
 * otherwise. currentPosition is set only by updateItem; onPhotoTap, deleteItem and playVideo read
 * it. deleteItem removes the item from the pager adapter, deletes the file and its thumbnail,
 * broadcasts the deleted model, then moves to a neighbouring page or finishes the activity when
 * nothing is left.
 */
package com.briritor.gh2.ui.media;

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
import com.briritor.gh2.R;
import com.briritor.gh2.adapter.MediaPagerAdapter;
import com.briritor.gh2.util.CameraPhotoHelper;
import com.briritor.kernel.utils.ImageLoader;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.kernel.utils.FileUtils;

import app.media.data.SelectionManager;
import app.album.ui.PreviewViewHolder;
import app.media.data.ImageLoadListener;
import lib.media.album.core.AlbumState;
import app.media.listener.PagerItemFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import me.relex.photodraweeview.OnPhotoTapListener;

public class MediaDetailAdapter<T extends Gh2MediaDetailActivity> implements PagerItemFactory, OnPhotoTapListener {

    /**
     * Strong reference taken once from activityRef in the constructor; every method goes through
     * this field.
     */
    private Gh2MediaDetailActivity activity;
    private ViewPager viewPager;
    private WeakReference<T> activityRef;
    //支持file://格式图片
    protected String filePrefix = "file://";
    //当前的位置
    private int currentPosition;
    /**
     * Passed to ImageLoader as the target decode size for each page.
     */
    private int screenWidth, screenHeight;
    private boolean fromVideo;

    public MediaDetailAdapter(T activity, ViewPager viewPager, boolean video) {
        SelectionManager.getInstance();
        activityRef = new WeakReference<>(activity);
        this.activity = activityRef.get();
        screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
        this.viewPager = viewPager;
        this.fromVideo = video;
        loadMediaList();
    }

    /**
     * After the pager adapter's removeItem, deleteItem checks this list's size to choose between
     * finishing, staying on the same index, or stepping back one page.
     */
    private CopyOnWriteArrayList<? extends MediaModel> mediaList;

    private void loadMediaList() {
        if (fromVideo) {
            mediaList = SelectionManager.getInstance().getRemoteModelNoHeadList();
            return;
        }

        mediaList = SelectionManager.getInstance().getLocalModelNoHeadList();
    }

    private void bindImage(final PreviewViewHolder holder, int position, MediaModel media) {
        String str = media.getFileLocalPath();
        boolean exist = new File(str).exists();
        String str2;
        if (exist) {
            str2 = filePrefix + str;
        } else {
            if (media.isVideo())
                str = media.getThumFileUrl();
            else
                str = media.getFileUrl();

            str2 = str;
        }

        // The spinner stays visible until the listener hides it on either success or failure, so
        // neither outcome leaves it spinning.
        holder.loadingBar.setVisibility(View.VISIBLE);
        holder.photoView.setOnPhotoTapListener(this);
        holder.setItemBackground(R.color.gh2_media_bg);

        ImageLoader.loadImage(holder.photoView, str2, screenWidth, screenHeight, new ImageLoadListener() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                holder.loadingBar.setVisibility(View.GONE);
                // Resizes the zoomable view to the decoded image's real dimensions.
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
     * Sends a process-local broadcast, with the action "deleteItemAction" and the Serializable
     * extra "deleteItem".
     */
    private void broadcastDelete(MediaModel item) {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putSerializable("deleteItem", item);
        intent.putExtras(bundle);
        intent.setAction("deleteItemAction");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // Toggles the controls based on whether the top tab is shown. When showing them,
        // updateItem also refreshes the name, the bottom bar and the play button for the current
        // page.
        if (activity.getTopTabLayout().isShown()) {
            activity.setControlsVisible(false);
        } else {
            activity.setControlsVisible(true);
            updateItem(currentPosition);
        }
    }

    @Override
    public Object createItemView(ViewGroup container, int position) {
        MediaModel item = mediaList.get(position);
        // Inflated with attachToRoot false and then added by hand, so the view can also be
        // returned as the page key. The container tag is overwritten by each page created, so it
        // holds the most recently built holder.
        View itemView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.album_adapter_detail_item, container, false);
        PreviewViewHolder holder = new PreviewViewHolder(itemView);
        container.setTag(holder);
        bindImage(holder, position, item);
        container.addView(itemView);
        return itemView;
    }

    public void deleteItem(int paramInt) {
        // An index at or beyond the list size finishes the activity without deleting anything.
        if (paramInt < mediaList.size()) {
            MediaModel mediaModel = mediaList.get(paramInt);
            MediaPagerAdapter mediaPagerAdapter = (MediaPagerAdapter) viewPager.getAdapter();
            mediaPagerAdapter.removeItem(paramInt);

            String str = mediaModel.getFileLocalPath();
            // String.replace swaps every occurrence of the Image resource text for the Thumbnail
            // text, then any ".mp4" for ".jpg". For example, ".../<Image>/v.mp4" becomes
            // ".../<Thumbnail>/v.jpg".
            String thumbPath = str.replace(activity.getString(R.string.Image), activity.getString(R.string.Thumbnail)).replace(".mp4", ".jpg");

            FileUtils.deleteFile(str);
            FileUtils.deleteFile(thumbPath);

            CameraPhotoHelper.getInstance().scanMediaFile(str, activity);
            broadcastDelete(mediaModel);

            // Uses currentPosition, not the deleted index. With three items and page 2 deleted,
            // the size drops to 2, so 2 < 2 fails and page 1 is shown.
            if (mediaList.size() == 0) {
                activity.finish();
            } else if (currentPosition < mediaList.size()) {
                updateItem(currentPosition);
            } else {
                updateItem(currentPosition - 1);

            }
        } else {
            activity.finish();
        }
    }

    public void checkAndFinish() {
        // Refreshes the activity's own adapter before finishing when AlbumState reports empty.
        if (AlbumState.isEmpty()) {
            activity.getAdapter().notifyDataSetChanged();
            activity.finish();
        }
    }

    /**
     * Only a null list is guarded; currentPosition must still index a valid item.
     */
    public void playVideo() {
        if (mediaList == null) {
            return;
        }
        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putExtra("video_url", filePrefix + mediaList.get(currentPosition).getFileLocalPath());
        activity.startActivity(intent);
    }

    public void updateName(int paramInt) {
        // Out-of-range indexes are ignored here, but negative ones are not checked.
        if (paramInt < mediaList.size())
            activity.getPhotoNameText().setText(mediaList.get(paramInt).getName());
    }

    /**
     * The only setter of currentPosition. An index outside the list throws from get before any
     * view changes.
     */
    public void updateItem(int paramInt) {
        currentPosition = paramInt;

        LogUtil.info("devtag", "updateItem: mCurrentPosition:" + currentPosition);
        MediaModel mediaModel = mediaList.get(currentPosition);
        activity.getPhotoNameText().setText(mediaModel.getName());
        // The bottom bar follows the top tab's visibility, and the play button shows only for
        // video items.
        if (activity.isTopTabVisible())
            activity.getBottomLayout().setVisibility(View.VISIBLE);
        else {
            activity.getBottomLayout().setVisibility(View.GONE);
        }
        if (mediaModel.isVideo()) {
            activity.getPlayMaxButton().setVisibility(View.VISIBLE);
            return;
        }
        activity.getPlayMaxButton().setVisibility(View.GONE);
    }
}
