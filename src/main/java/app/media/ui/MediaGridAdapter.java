/*
 * Binds the rows of a date-grouped media grid. Item rows get a thumbnail, a video duration label
 * and a selection icon; header rows get a date and a per-group select-all button. A click opens
 * the detail screen or, in edit mode, toggles selection, and a long press enters edit mode. Video
 * durations are filled in lazily. Scroll events post message 1 to a background handler, which
 * reads durations for the visible rows until fast scrolling resumes. For each changed row it posts
 * message 2 to the main handler, which redraws that row.
 */
package app.media.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.example.album.R;
import com.briritor.album.entity.MediaModel;
import com.briritor.kernel.utils.ImageLoader;
import com.briritor.kernel.utils.TimeUtil;
import com.briritor.kernel.utils.VideoUtil;

import app.album.ui.AlbumAdapter;
import app.album.ui.MediaViewHolder;
import app.album.ui.PanelViewHolder;
import app.handler.ItemEventBus;
import app.media.listener.BasePhotoPresenter;

import java.util.concurrent.CopyOnWriteArrayList;

public class MediaGridAdapter<T extends MediaModel>
		extends BaseMediaAdapter
		implements Handler.Callback {

	/**
	 * Scroll step in pixels per callback. A step of at most this counts as slow and starts
	 * duration loading, while a larger one marks the list as scrolling.
	 */
	private int scrollRy = 50;
	/**
	 * Runs handleMessage on its own background thread, so duration reads stay off the main thread.
	 */
	private Handler scrollHandler = ItemEventBus.getInstance().newThreadHandler(this);
	/**
	 * Same callback on the main looper; the code here sends it only message 2, which touches the
	 * adapter.
	 */
	private Handler thumbHandler = ItemEventBus.getInstance().newMainHandlerWithCallback(this);
	private GridLayoutManager gridLayoutManager;

	public MediaGridAdapter(
			RecyclerView recyclerView,
			AlbumAdapter adapter,
			final BasePhotoPresenter listener,
			Context context) {
		super(recyclerView, adapter, listener, context);
		setupScrollListener();
		RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
		// Any other layout manager leaves gridLayoutManager null, yet setGroupSelected and
		// handleMessage both use it.
		if (layoutManager instanceof GridLayoutManager) {
			gridLayoutManager = (GridLayoutManager) layoutManager;
		}
	}

	private void setupScrollListener() {
		recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {

			@Override
			public void onViewRecycled(RecyclerView.ViewHolder holder) {
				// Hides the duration label and selection icon of a recycled row, so a reused
				// holder shows neither until it is bound again.
				if (holder instanceof MediaViewHolder) {
					MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
					mediaViewHolder.dateText.setVisibility(View.GONE);
					mediaViewHolder.selectedIcon.setVisibility(View.GONE);
				}
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Any change of scroll state clears the flag and asks for a duration pass.
				isScrolling = false;
				scrollHandler.sendEmptyMessage(1);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Example with scrollRy 50: a dy of -30 posts a duration pass, while a dy of 80
				// sets isScrolling, which stops a pass already running.
				if (Math.abs(dy) <= scrollRy) {
					isScrolling = false;
					scrollHandler.sendEmptyMessage(1);
					return;
				}
				isScrolling = true;
			}
		});
	}

	@Override
	public void onBindItem(final RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof MediaViewHolder) {
			bindMediaItem((MediaViewHolder) holder, position);
		} else {
			bindCategory((PanelViewHolder) holder, position);
		}
	}

	/**
	 * A thumbnail is loaded the first time a model is bound. Later it is loaded again only when
	 * the holder's tag shows the holder last displayed another file. The tag is set only on the
	 * first load.
	 */
	private void bindMediaItem(final MediaViewHolder holder, final int position) {
		final MediaModel model = getItem(position);
		model.setItemPosition(position);
		if (model == null) {
			return;
		}
		final String filePath = model.getFileLocalPath();
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		if (!filePath.equals(holder.image.getTag()) && !model.isLoadThulm()) {
			holder.image.setTag(filePath);
			ImageLoader.loadImage(holder.image, filePrefix + filePath, thumbWidth, thumbHeight);
			model.setLoadThulm(true);
		} else {
			if (!filePath.equals(holder.image.getTag())) {
				ImageLoader.loadImage(holder.image, filePrefix + filePath, thumbWidth, thumbHeight);
			}
		}
		//载入缩略图片

		if (model.isVideo()) {
			// The duration label appears only once a duration string exists; handleMessage fills
			// it in and then redraws the row.
			holder.dateText.setTag(filePath);
			if (!TextUtils.isEmpty(model.getVideoDuration())) {
				holder.dateText.setVisibility(View.VISIBLE);
				holder.dateText.setText(model.getVideoDuration());
			}
		} else {
			holder.dateText.setVisibility(View.GONE);
		}
		// In edit mode the icon is always visible, either active or normal. Outside edit mode,
		// only selected items keep a visible active icon.
		if (editMode) {
			if (model.isSelect()) {
				setItemViewState(
						holder.selectedIcon,
						View.VISIBLE,
						R.drawable.album_icon_share_media_active);
			} else {
				setItemViewState(
						holder.selectedIcon,
						View.VISIBLE,
						R.drawable.album_icon_share_media_nomal);
			}
		} else {
			if (model.isSelect()) {
				setItemViewState(
						holder.selectedIcon,
						View.VISIBLE,
						R.drawable.album_icon_share_media_active);
			} else {
				setItemViewState(
						holder.selectedIcon,
						View.GONE,
						R.drawable.album_icon_share_media_nomal);
			}
		}

		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Uses the position captured at bind time, not one read again at click time.
				onItemClick(holder, view, position);
			}
		});
		holder.image.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				onItemLongPress(holder, view, position);
				return true;
			}
		});
	}

	/**
	 * The header's select flag picks the icon and button text. That button text later decides
	 * whether a tap selects or clears the group.
	 */
	private void bindCategory(final PanelViewHolder holder, final int position) {
		final MediaModel model = getItem(position);
		if (model != null) {
			holder.titleView.setText(getItem(position).getFormatDate());
			if (model.isSelect()) {
				holder.selectIcon.setImageResource(R.drawable.album_btn_category_select_press);
				holder.allSelectView.setText(R.string.media_select_all_no);
			} else {
				holder.selectIcon.setImageResource(R.drawable.album_btn_category_select_normal);
				holder.allSelectView.setText(R.string.media_select_all);
			}
		}
		holder.selectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCategorySelectAll(holder, position, model);
			}
		});
	}

	private void onCategorySelectAll(final PanelViewHolder holder, final int position, final MediaModel model) {
		if (model != null) {
			String formatDate = model.getFormatDate();
			// The header's date is the map key for that group's items.
			CopyOnWriteArrayList<MediaModel> children = (CopyOnWriteArrayList<MediaModel>) groupedItems.get(formatDate);
			CharSequence buttonText = holder.allSelectView.getText();
			// Compares against the localized select-all label: a match selects the group, and
			// anything else clears it.
			if (context.getString(R.string.media_select_all).equals(buttonText)) {
				setGroupSelected(children, true);
			} else {
				setGroupSelected(children, false);
			}
		}
	}

	/**
	 * The first long press turns on edit mode and tells the presenter before the pressed item is
	 * toggled; later presses only toggle.
	 */
	private void onItemLongPress(final MediaViewHolder holder, final View view, final int position) {
		if (!editMode) {
			editMode = true;
			notifyEditStarted();
		}
		toggleSelection(getItem(position),
				holder.selectedIcon,
				View.VISIBLE,
				R.drawable.album_icon_share_media_active,
				R.drawable.album_icon_share_media_nomal);
		notifySelectionCount(selectedItems.size());
	}

	private void setGroupSelected(final CopyOnWriteArrayList<MediaModel> children, final boolean selected) {
		for (MediaModel model : children) {
			if (selected) {
				model.setSelect(true);
				addSelected((T) model);
			} else {
				model.setSelect(false);
				removeSelected((T) model);
			}
		}
		// The redraw range is taken from the grid layout manager's visible positions.
		int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
		int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
		adapter.notifyItemRangeChanged(firstVisibleItemPosition, lastVisibleItemPosition);

	}

	public void onItemClick(final MediaViewHolder holder, final View view, final int position) {
		MediaModel item = getItem(position);
		if (editMode) {
			toggleSelection((T) item,
					holder.selectedIcon,
					View.VISIBLE,
					R.drawable.album_icon_share_media_active,
					R.drawable.album_icon_share_media_nomal);
			notifySelectionCount(selectedItems.size());
		} else {
			// Passes the item's index in the full list, headers included, which openDetail turns
			// into a detail index.
			openDetail(items.indexOf(item));
		}
	}

	// 1: fill in missing video durations of the visible items until scrolling starts; 2: refresh one item
	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the background thread. For each visible non-header row without a duration, it
		// stores the formatted length on the model and posts the row's position as message 2.
		// After each row it checks isScrolling, so a fast scroll stops the pass and drops any
		// queued passes.
		if (msg.what == 1) {
			int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
			int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
			for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
				MediaModel item = getItem(i);
				if (null != item && !item.isCategory()) {
					if (TextUtils.isEmpty(item.getVideoDuration())) {
						item.setVideoDuration(TimeUtil.formatDuration(VideoUtil.getDuration(context, item.getFileLocalPath())));

						Message message = new Message();
						message.what = 2;
						message.arg1 = i;
						thumbHandler.sendMessage(message);
					}
				}
				if (isScrolling) {
					scrollHandler.removeMessages(1);
					break;
				}
			}
		} else if (msg.what == 2) {
			// Main-thread side: redraws the single row whose duration was just set.
			int pos = msg.arg1;
			adapter.notifyItemChanged(pos);
		}
		return true;
	}
}
