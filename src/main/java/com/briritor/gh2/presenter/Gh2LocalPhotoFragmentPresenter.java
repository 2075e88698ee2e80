/*
 * Binds a grid of local media that mixes header rows, date panel rows and photo or video cells,
 * and drives their selection. The constructor hands itself to the item event bus, installs a
 * recycle listener, caches the grid layout manager and registers a local broadcast receiver, which
 * unregisterReceiverCallbacks removes again. A tap toggles selection in edit mode and opens the
 * detail view otherwise; a long press first switches edit mode on. Selection is kept both as a
 * flag on each MediaModel and in the inherited selectedMedia list, and a date panel selects or
 * clears every item in its groupedMedia list. Broadcasts with the update action append the model
 * they carry to the adapter.
 */
package com.briritor.gh2.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.briritor.album.entity.MediaModel;
import com.briritor.gh2.R;
import com.briritor.gh2.adapter.HeaderViewHolder;
import com.briritor.gh2.adapter.MediaAdapter;
import com.briritor.gh2.adapter.MediaViewHolder;
import com.briritor.gh2.adapter.PanelViewHolder;
import com.briritor.kernel.utils.ImageLoader;
import app.media.data.SelectionManager;
import app.handler.ItemEventBus;
import app.media.listener.BasePhotoPresenter;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * T is the type models are cast to before they are added to or removed from the inherited
 * selection.
 */
public class Gh2LocalPhotoFragmentPresenter<T extends MediaModel> extends BaseLocalMediaPresenter {
    /**
     * Kept so unregisterReceiverCallbacks removes the same instance that registerUpdateReceiver
     * registered.
     */
    private UpdateLocalItemReceiver updateReceiver;

    public Gh2LocalPhotoFragmentPresenter(RecyclerView recyclerView, MediaAdapter adapter,
                                          BasePhotoPresenter basePhotoPresenter, Context context) {
        super(recyclerView, adapter, basePhotoPresenter, context, true);

        // Handlers on a worker thread and on the main thread deliver to handleMessage, which has
        // nothing to do for photos.
        ItemEventBus.getInstance().newThreadHandler(this);
        ItemEventBus.getInstance().newMainHandlerWithCallback(this);

        setupRecyclerListener();
        // The inherited layoutManager is replaced only when the view uses a GridLayoutManager;
        // refreshCategories reads it for the visible range.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager)
            this.layoutManager = (GridLayoutManager) layoutManager;
        registerUpdateReceiver();

    }

    /**
     * Re-caches the grid layout manager on every bind, then dispatches by holder type; any holder
     * that is neither header nor media is cast to PanelViewHolder, so a new view type needs its
     * own branch before that cast.
     */
    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, final int position) {

        RecyclerView.LayoutManager  layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager)
            this.layoutManager = (GridLayoutManager) layoutManager;

        if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder, position);
        } else if (holder instanceof MediaViewHolder) {
            bindMediaItem((MediaViewHolder) holder, position);
        } else {
            bindPanel((PanelViewHolder) holder, position);
        }
    }

    /**
     * Resolves the thumbnail path, sets a loading background, loads the image only when needed,
     * then sets video badges, the check mark and click handlers.
     */
    private void bindMediaItem(final MediaViewHolder holder, final int position) {
        // 1. 获取媒体模型
        final MediaModel model = getMedia(position);
        if (model == null) return;
        model.setItemPosition(position);

        String url = model.getFileLocalPath();

        String thum = url;
        // When a thumbnail path is set but the file is gone, thum stays on the full file.
        if (!TextUtils.isEmpty(model.getThumLocalFilePath())) {
            if (new File(model.getThumLocalFilePath()).exists())
                thum = model.getThumLocalFilePath();
        } else {
            thum = url;
        }

        // An empty file path returns here even when a thumbnail exists, so the cell keeps the
        // image and listeners of whatever it showed before.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (TextUtils.isEmpty(thum)) {
            return;
        }

        if (model.isVideo()) {
            holder.photoView.setBackgroundResource(R.drawable.album_video_loading);
        } else {
            holder.photoView.setBackgroundResource(R.drawable.album_photo_loading);
        }
        // The view's tag holds the file path of the image it shows, so rebinding the same item
        // skips a reload. Both branches load the same way; the first also marks the model as
        // having loaded its thumbnail.
        if (!url.equals(holder.photoView.getTag()) && !model.isLoadThulm()) {
            holder.photoView.setTag(url);
            // 2. 加载图片
            ImageLoader.loadImage(holder.photoView, fileUrlPrefix + thum, thumbHeight, thumbWidth);
            model.setLoadThulm(true);
        } else if (!url.equals(holder.photoView.getTag())) {
            holder.photoView.setTag(url);
            ImageLoader.loadImage(holder.photoView, fileUrlPrefix + thum, thumbHeight, thumbWidth);
        }
        // 3. 这里判断文件是否为视频
        if (model.isVideo()) {
            holder.videoFlag.setVisibility(View.VISIBLE);
            holder.durationView.setTag(url);
            holder.videoFlag.setTag(url);
            if (!TextUtils.isEmpty(model.getVideoDuration())) {
                holder.durationView.setVisibility(View.VISIBLE);
                //设置时间
                holder.durationView.setText(model.getVideoDuration());
            }
        } else {
            holder.videoFlag.setVisibility(View.GONE);
            holder.durationView.setVisibility(View.INVISIBLE);
        }
        // 4. 判断是否处于编辑模式
        if (isEditMode) {
            // 4.1 判断是否是选中的数据
            if (model.isSelect()) {//选中状态,设置显示
                setCheckVisibility(model, holder, View.VISIBLE);
            } else {
                setCheckVisibility(model, holder, View.GONE);
            }
        } else {
            if (model.isSelect()) {//选中状态,设置显示
                setCheckVisibility(model, holder, View.VISIBLE);
            } else {
                setCheckVisibility(model, holder, View.GONE);
            }
        }
        // 5. 设置监听器
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(holder, v, position);
            }
        });
        holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClick(holder, v, position);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * A local count of 0 or 1 uses media_photo_num_two and 2 or more uses media_photo_num; the
     * count fills the string's format argument.
     */
    private void bindHeader(HeaderViewHolder holder, int i) {
        if (SelectionManager.getInstance().getLocalCount() < 2) {
            holder.titleView.setText(context.getString(R.string.media_photo_num_two, SelectionManager.getInstance().getLocalCount()));
        } else {
            holder.titleView.setText(context.getString(R.string.media_photo_num, SelectionManager.getInstance().getLocalCount()));
        }
    }

    /**
     * The panel's own model carries the group's select flag, which sets the toggle button's label
     * and colour; the title is the part of getFormatDate before the first space. The listener is
     * attached even when model is null, and onSelectAllClick then does nothing.
     */
    private void bindPanel(final PanelViewHolder holder, final int position) {
        // 1. 获取模型
        final MediaModel model = getMedia(position);
        if (model != null) {
            //日期
            holder.titleView.setText(getMedia(position).getFormatDate().split(" ")[0]);
            //判断为是全选状体
            if (model.isSelect()) {
                holder.allSelectButton.setText(com.example.album.R.string.media_select_all_no);
                holder.allSelectButton.setTextColor(context.getResources().getColor(R.color.media_all_select));
            } else {
                holder.allSelectButton.setText(com.example.album.R.string.media_select_all);
                holder.allSelectButton.setTextColor(context.getResources().getColor(R.color.media_all_no_select));
            }
        }

        // 2. 设置选择全部监听器
        holder.allSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAllClick(holder, position, model);
            }
        });

        // 3. 如果处于编辑模式,显示  否则关闭
        if (isEditMode) {
            holder.allSelectButton.setVisibility(View.VISIBLE);
        } else {
            holder.allSelectButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置回收监听器,回收时隐藏视频时间和选中标记
     */
    private void setupRecyclerListener() {
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder instanceof MediaViewHolder) {
                    MediaViewHolder mediaHolder = (MediaViewHolder) holder;
                    mediaHolder.durationView.setVisibility(View.INVISIBLE);
                    mediaHolder.selectedIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Uses the same date key as the panel title. Precondition: groupedMedia holds a
     * CopyOnWriteArrayList under that key, as the cast and the loop in selectAllInList rely on it.
     */
    private void onSelectAllClick(PanelViewHolder holder, int position, MediaModel model) {
        if (model != null) {
            //得到日期
            String date = model.getFormatDate().split(" ")[0];
            //通过日期 相同日期对图片分组
            CopyOnWriteArrayList<MediaModel> mediaItems = (CopyOnWriteArrayList<MediaModel>) groupedMedia.get(date);
            //如果该日期的图片属于选中状态
            if (model.isSelect()) {
                //清除该日期下所有图片的选中状态
                selectAllInList(mediaItems, false);
            } else {
                //选中该日期下所有图片
                selectAllInList(mediaItems, true);
            }
        }
    }

    /**
     * The first long press outside edit mode turns it on and calls notifyStart once; every long
     * press, that first one included, toggles the pressed item and reports the new count.
     */
    private void onItemLongClick(MediaViewHolder holder, View v, int position) {
        if (!isEditMode) {
            isEditMode = true;
            notifyStart();
        }
        // 切换选中的状态
        toggleSelect(getMedia(position), holder);

        //更新选中的第几张
        notifySelection(selectedMedia.size());
    }

    /**
     * addToSelected and removeFromSelected are called only for items whose flag actually changes,
     * so items already in the wanted state are left alone.
     */
    private void selectAllInList(CopyOnWriteArrayList<MediaModel> mediaList, boolean isSelect) {
        //遍历集合日期下所有的图片
        for (MediaModel model : mediaList) {
            //如果参数传true
            if (isSelect) {
                if (!model.isSelect()) {
                    //设置标志位true
                    model.setSelect(true);
                    //把选中的图片加入集合
                    addToSelected((T) model);
                }
            } else {
                if (model.isSelect()) {
                    model.setSelect(false);
                    //把有选中的图片,从集合中移除
                    removeFromSelected((T) model);
                }
            }
        }
        //遍历刷新所有的图片
        refreshVisibleRange();
        //刷新当前选中在第几张图片
        notifySelection(selectedMedia.size());

        //选中数量等于总数减去组头数量再减一时,即为全选
        if (selectedMedia.size() == this.mediaList.size() - groupedMedia.size() - 1) {
            notifyAllSelected(true);
        } else {
            notifyAllSelected(false);
        }
    }

    /**
     * Rebinds only category models between the first and last visible positions; onCardChanged is
     * not read.
     */
    @Override
    public void refreshCategories(boolean onCardChanged) {
        int startSel = layoutManager.findFirstVisibleItemPosition();
        int endSel = layoutManager.findLastVisibleItemPosition();
        // -1 means no item is laid out yet, so there is nothing visible to rebind.
        if (startSel == -1)
            return;

        for (int i = startSel; i <= endSel; i++) {
            MediaModel model = getMedia(i);
            if (model != null && model.isCategory()) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void unregisterReceiverCallbacks() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning true marks every message as handled.
        return true;
    }

    /**
     * Detail is opened by the model's index in mediaList rather than by the adapter position; a
     * model not in mediaList gives -1.
     */
    public void onItemClick(MediaViewHolder holder, View v, final int position) {
        MediaModel model = getMedia(position);

        if (isEditMode) {
            //取反
            toggleSelect((T) model, holder);
            //刷新ActionBar 显示几张图片被选中
            notifySelection(selectedMedia.size());
        } else {
            openDetail(mediaList.indexOf(model));

        }
    }


    /**
     * Called from the constructor; each call registers a fresh receiver and keeps only the newest
     * one in updateReceiver for unregisterReceiverCallbacks.
     */
    public void registerUpdateReceiver() {
        updateReceiver = new UpdateLocalItemReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("UPDATELOCALITEMRECEIVER");
        LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, filter);
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so the adapter is changed on the UI
     * thread; a broadcast without the model extra changes nothing.
     */
    public class UpdateLocalItemReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("UPDATELOCALITEMRECEIVER")) {
                MediaModel model = (MediaModel) intent.getSerializableExtra("UPDATELOCALITEM");
                if (model != null)
                    adapter.addItem(model);

            }
        }
    }

}
