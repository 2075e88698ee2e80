/*
 * Supplies the pages of a full-screen media viewer. Each page is an inflated layout whose photo
 * view loads the local file when it exists, and otherwise a remote URL, with a loading bar shown
 * until the load ends. Items come from the manager's header-less list, remote or local by storage
 * mode, so positions are counted without date headers. Tapping a photo toggles the activity's top
 * and bottom bars. Deleting broadcasts the removed item so the grid can drop its row, then removes
 * the page and the file.
 */
package app.media.ui;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.album.R;
import com.facebook.imagepipeline.image.ImageInfo;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.ui.MediaDetailActivity;
import com.briritor.kernel.utils.FileUtils;
import com.briritor.kernel.utils.ImageLoader;

import app.album.ui.MediaPagerAdapter;
import app.album.ui.PreviewViewHolder;
import app.media.data.ImageLoadListener;
import app.media.data.SelectionManager;
import app.media.data.StorageUtils;
import app.media.listener.PagerItemFactory;

import me.relex.photodraweeview.OnPhotoTapListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaDetailPagerAdapter<T extends MediaDetailActivity>
		implements PagerItemFactory, OnPhotoTapListener {
	private WeakReference<T> activityRef;
	/**
	 * Full screen size in pixels, requested as the decode size for each page image.
	 */
	private int screenWidth, screenHeight;
	private CopyOnWriteArrayList<? extends MediaModel> items;
	private MediaDetailActivity activity;
	private ViewPager viewPager;
	protected String fileScheme = "file://";
	private SelectionManager<MediaModel> manager = SelectionManager.getInstance();

	public MediaDetailPagerAdapter(final T activity, final ViewPager viewPager) {
		this.activityRef = new WeakReference<T>(activity);
		this.activity = activityRef.get();
		this.screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
		this.screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
		this.viewPager = viewPager;
		resolveItems();
	}

	/**
	 * The list is chosen once, when the adapter is built.
	 */
	private void resolveItems() {
		if (StorageUtils.isAlternateStorage()) {
			items = manager.getRemoteModelNoHeadList();
		} else {
			items = manager.getLocalModelNoHeadList();
		}
	}

	private void bindDetailItem(final PreviewViewHolder holder, final int position, final MediaModel item) {
		String filePath = item.getFileLocalPath();
		File file = new File(filePath);
		String cacheUrl = !file.exists()
				? item.isVideo() ? item.getThumFileUrl() : item.getFileUrl()
				: fileScheme + filePath;
		//当视频文件不存在的时候，加载缩率图

		holder.loadingBar.setVisibility(View.VISIBLE);
		holder.photoView.setOnPhotoTapListener(this);
		ImageLoader.loadImage(holder.photoView, cacheUrl, screenWidth, screenHeight, new ImageLoadListener() {

			@Override
			public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
				super.onFinalImageSet(id, imageInfo, animatable);
				holder.loadingBar.setVisibility(View.GONE);
				// Passes the decoded size to the zoomable view so its scaling matches the image.
				holder.photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
			}

			@Override
			public void onFailure(String id, Throwable throwable) {
				super.onFailure(id, throwable);
				holder.loadingBar.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		if (activity.getTopBar().isShown()) {
			activity.getTopBar().setVisibility(View.GONE);
		} else {
			activity.getTopBar().setVisibility(View.VISIBLE);
		}
		if (activity.getBottomBar().isShown()) {
			activity.getBottomBar().setVisibility(View.GONE);
		} else {
			activity.getBottomBar().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public Object createItemView(ViewGroup container, int position) {
		MediaModel item = items.get(position);
		View itemView = LayoutInflater.from(activity.getApplicationContext())
				.inflate(R.layout.album_adapter_detail_item, container, false);
		final PreviewViewHolder holder = new PreviewViewHolder(itemView);
		container.setTag(holder);
		bindDetailItem(holder, position, item);
		container.addView(itemView);
		return itemView;
	}

	/**
	 * An out-of-range index closes the viewer without deleting anything. Otherwise the broadcast
	 * goes out before the page is removed, so receivers get the model while it is still listed,
	 * and the file is deleted last.
	 */
	public void deleteItem(int itemIndex) {
		if (itemIndex < items.size()) {
			MediaModel model = items.get(itemIndex);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("deleteItem", model);
			intent.putExtras(bundle);
			// BaseMediaAdapter.onReceive reads the model back under the same "deleteItem" key.
			intent.setAction("deleteItemAction");

			LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
			((MediaPagerAdapter) viewPager.getAdapter()).removeItem(itemIndex);
			FileUtils.deleteFile(model.getFileLocalPath());
			if (items.size() == 0) {
				activity.finish();
			}
		} else {
			activity.finish();
		}
	}

	/**
	 * Unlike setTitleAt, it ignores positions past the end instead of throwing.
	 */
	public void updateTitle(int position) {
		if (position < items.size()) {
			MediaModel model = items.get(position);
			activity.getTitleView().setText(model.getName());
		}
	}

	public void setTitleAt(int position) {
		MediaModel model = items.get(position);
		activity.getTitleView().setText(model.getName());
	}
}
