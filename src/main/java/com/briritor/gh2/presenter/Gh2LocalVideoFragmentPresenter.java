/*
 * Concrete presenter for the video grid, built with isPhoto false so it reads the remote lists
 * from SelectionManager. onBindItem sends each row to a header, media or category binder; clicks
 * open details or toggle selection, long clicks enter edit mode, and category buttons select or
 * clear a whole date group. Video durations are filled lazily: the scroll listener posts message 1
 * when scrolling stops or slows, handleMessage reads durations for visible rows, and posts message
 * 2 per row to redraw it. A local broadcast receiver, registered in the constructor, adds new
 * items to the adapter until unregisterReceiverCallbacks removes it.
 */
package com.briritor.gh2.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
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
import com.briritor.kernel.utils.TimeUtil;
import com.briritor.kernel.utils.VideoUtil;
import app.media.data.SelectionManager;
import app.handler.ItemEventBus;
import app.media.listener.BasePhotoPresenter;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The superclass is extended without a type argument, so its list and map elements are seen as raw
 * types here and are cast where T is needed.
 */
public class Gh2LocalVideoFragmentPresenter<T extends MediaModel> extends BaseLocalMediaPresenter {

     //滑动阈值
    private int scrollThreshold = 50;
    /**
     * Both handlers use this presenter as their callback: message 1 goes through scrollHandler and
     * message 2 through itemUpdateHandler, and handleMessage serves both.
     */
    private Handler scrollHandler;
    private Handler itemUpdateHandler;
    private UpdateLocalItemReceiver updateReceiver;

    public class UpdateLocalItemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered in registerUpdateReceiver is handled, so any other intent
            // is ignored.
            if(intent.getAction().equals("UPDATELOCALITEMRECEIVER")){
                MediaModel mediaModel =(MediaModel)intent.getSerializableExtra("UPDATELOCALITEM");
                if(mediaModel!=null){
                    // The new item goes to the adapter, not straight into mediaList.
                    adapter.addItem(mediaModel);
                }
            }

        }
    }


    public Gh2LocalVideoFragmentPresenter(RecyclerView recyclerView, MediaAdapter adapter, BasePhotoPresenter callback, Context context) {
        super(recyclerView, adapter, callback, context, false);
        // The handlers are created before initListeners, because the scroll listeners send on
        // scrollHandler.
        scrollHandler =  ItemEventBus.getInstance().newThreadHandler(this);
        itemUpdateHandler =  ItemEventBus.getInstance().newMainHandlerWithCallback(this);
        initListeners();
        // Only a GridLayoutManager is kept; without one refreshVisibleRange falls back to a full
        // adapter refresh.
        RecyclerView.LayoutManager layoutManager =  recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            this.layoutManager = (GridLayoutManager) layoutManager;
        }
        registerUpdateReceiver();

    }
    /**
     * Binds one media cell. The cell is left untouched when the model or its file path is missing.
     */
    private void bindMediaHolder(final MediaViewHolder holder, final int position) {
        final MediaModel model = getMedia(position);
        if (model == null) {
            return;
        }
        // Stores the bound position on the model itself.
        model.setItemPosition(position);
        String path = model.getFileLocalPath();
        String thumPath = path;
        // A thumbnail path that is set but points to a missing file falls back to the media file
        // itself, as an empty thumbnail path does.
        if(!TextUtils.isEmpty(model.getThumLocalFilePath())){
            File file =new File(model.getThumLocalFilePath());
            if(file.exists()){
                thumPath= model.getThumLocalFilePath();
            }
        }else{
            thumPath = path;
        }

        // These checks come after the thumbnail choice but before any view change, so an empty
        // path leaves the recycled cell as it was.
        if(TextUtils.isEmpty(path)){
            return;
        }
        if(TextUtils.isEmpty(thumPath)){
            return;
        }
        if(model.isVideo()){
           holder.photoView.setBackgroundResource(R.drawable.album_video_loading);
        }else{
            holder.photoView.setBackgroundResource(R.drawable.album_photo_loading);
        }
        // The view's tag holds the path last loaded into it, so a rebind of the same path skips
        // the load. Both branches load whenever the tag differs; the first also marks the model's
        // thumbnail as loaded.
        if (!path.equals(holder.photoView.getTag()) && !model.isLoadThulm()) {
            holder.photoView.setTag(path);
            ImageLoader.loadImage(holder.photoView, fileUrlPrefix + thumPath,thumbHeight,thumbWidth);
            model.setLoadThulm(true);
        }else if(!path.equals(holder.photoView.getTag())){
            holder.photoView.setTag(path);
            ImageLoader.loadImage(holder.photoView, fileUrlPrefix + thumPath,thumbHeight,thumbWidth);
        }
        if (model.isVideo()) {
            // The flag icon follows the recording type: delay, dynamic delay, or plain video.
            if(model.getVideoType()== MediaModel.recordType.delay_record){
                holder.videoFlag.setImageResource(R.drawable.delay_icon);
            }else if(model.getVideoType()== MediaModel.recordType.dynamic_delay_record){
                holder.videoFlag.setImageResource(R.drawable.daymic_delay_icon);
            }else{
                holder.videoFlag.setImageResource(R.drawable.album_icon_media_video_flag);
            }
            holder.videoFlag.setTag(path);
            holder.videoFlag.setVisibility(View.VISIBLE);
            holder.durationView.setTag(path);
            // The duration appears only once handleMessage has filled it in and a message 2 has
            // redrawn the row.
            if(!TextUtils.isEmpty(model.getVideoDuration())){
                holder.durationView.setVisibility(View.VISIBLE);
                holder.durationView.setText(model.getVideoDuration());
            }

        } else {
            holder.videoFlag.setVisibility(View.GONE);
            holder.durationView.setVisibility(View.INVISIBLE);
        }

        // Both branches behave the same: the check icon follows the model's select flag whether or
        // not edit mode is on.
        if (isEditMode) {
            if(model.isSelect()){
                setCheckVisibility(model,holder,View.VISIBLE);
            }else{
                setCheckVisibility(model,holder,View.GONE);
            }
        } else {
            if(model.isSelect()){
                setCheckVisibility(model,holder,View.VISIBLE);
            }else{
                setCheckVisibility(model,holder,View.GONE);
            }
        }
        // Each listener keeps the position from this bind, so clicks act on that position.
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(holder, view, position);
            }
        });
        holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onItemLongClick(holder, view, position);
                return true;
            }
        });
    }
    private void bindHeaderHolder(HeaderViewHolder holder, int position) {
        // Uses the remote count from SelectionManager; below 2 the other string resource is
        // chosen.
        if(SelectionManager.getInstance().getRemoteCount()<2){
            holder.titleView.setText(context.getString(R.string.media_video_num_two,SelectionManager.getInstance().getRemoteCount()));
        }else{
            holder.titleView.setText(context.getString(R.string.media_video_num,SelectionManager.getInstance().getRemoteCount()));
        }
    }
    /**
     * The button text reflects the category row's own select flag, which updateGroupSelection
     * keeps in step with its group.
     */
    private void bindCategoryHolder(final PanelViewHolder holder, final int position) {
        final MediaModel model = getMedia(position);
        if (model != null) {
            holder.titleView.setText(this.getMedia(position).getFormatDate().split(" ")[0]);
            if(model.isSelect()){
                holder.allSelectButton.setText(R.string.media_select_all_no);
                holder.allSelectButton.setTextColor(context.getResources().getColor(R.color.media_all_select));
            }else{
                holder.allSelectButton.setText(R.string.media_select_all);
                holder.allSelectButton.setTextColor(context.getResources().getColor(R.color.media_all_no_select));
            }
        }
        // Set even when the model is null; onCategorySelectClick then does nothing.
        holder.allSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCategorySelectClick(holder, position,model);
            }
        });
        // refreshCategories redraws the visible category rows so this visibility follows edit mode
        // changes.
        if (isEditMode) {
            holder.allSelectButton.setVisibility(View.VISIBLE);
        } else {
            holder.allSelectButton.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        //回收listitem
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Resets the duration text and check icon of recycled media cells, which the next
                // bind sets again.
                if (holder instanceof MediaViewHolder) {
                    MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
                    mediaViewHolder.durationView.setVisibility(View.INVISIBLE);
                    mediaViewHolder.selectedIcon.setVisibility(View.GONE);
                }
            }
        });
        //滑动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reaching idle clears the scroll flag and asks for durations of the rows now
                // visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;

                    scrollHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A slow scroll, at most 50 pixels per callback, counts as not scrolling and posts
                // a load each time. Example: dy 30 posts message 1, dy 80 only sets the flag.
                if (Math.abs(dy) <= scrollThreshold) {
                    scrolling = false;
                    scrollHandler.sendEmptyMessage(1);
                } else {
                    scrolling = true;
                }
            }
        });

    }


    @Override
    public boolean handleMessage(Message msg) {
        try {
            // Message 1 needs a non-empty list and a grid layout manager.
            if (msg.what == 1 && mediaList.size() > 0 && layoutManager!=null) {
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if(firstVisibleItemPosition==-1){
                    return true;
                }
                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                    MediaModel videoModel = getMedia(i);
                    if (videoModel != null) {
                        if (!videoModel.isCategory() && !videoModel.isHeadView()) {
                            if(TextUtils.isEmpty(videoModel.getVideoDuration())){
                                // Each visible media row with no duration gets one read from its
                                // file, then its position is sent as message 2 for a redraw.
                                videoModel.setVideoDuration(TimeUtil.formatDuration(VideoUtil.getDuration(context,videoModel.getFileLocalPath())));
                                Message msg1 =new Message();
                                msg1.what=2;
                                msg1.arg1=i;
                                itemUpdateHandler.sendMessage(msg1);
                            }
                        }
                    }

                    // Checked after each row: if a fast scroll began, pending message 1 entries
                    // are dropped and the pass ends; the next idle or slow scroll posts a new one.
                    if(scrolling){
                        scrollHandler.removeMessages(1);
                        return true;
                    }
                }
            }
            if(msg.what==2){
                int selectPosition  = msg.arg1;
                // arg1 carries the list position of the row whose duration was just filled.
                adapter.notifyItemChanged(selectPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    private void onCategorySelectClick(final PanelViewHolder holder, final int position, MediaModel model) {
        if(null!=model){
            // The group is looked up by the category model's date part.
            String date =model.getFormatDate().split(" ")[0];
            CopyOnWriteArrayList<T> modelList = (CopyOnWriteArrayList<T>) groupedMedia.get(date);

            // A selected category row clears its whole group; otherwise the whole group is
            // selected.
            if(model.isSelect()){
                setListSelected(modelList,false);
            }else{
                setListSelected(modelList,true);
            }
        }
    }

    private void onItemLongClick(final MediaViewHolder holder, View view, int position) {
        // Edit mode is entered and the callback told only once; later long clicks just toggle.
        if(!isEditMode){
            isEditMode = true;
            notifyStart();
        }
        MediaModel modal = getMedia(position);
        toggleSelect(modal,holder);
        notifySelection(selectedMedia.size());
    }

    /**
     * Changes flags and selectedMedia for each model in the group, skipping ones already in the
     * target state, then redraws the visible range and reports count and all-selected with the
     * same formula as toggleSelect.
     */
    private void setListSelected(CopyOnWriteArrayList<T> modelList,boolean isSelect){
           if(isSelect){
               for (T m :modelList) {
                   if(!m.isSelect()){
                       m.setSelect(isSelect);
                       addToSelected(m);
                   }
               }
           }else{
               for (T m :modelList) {
                   if(m.isSelect()){
                       m.setSelect(isSelect);
                       removeFromSelected(m);
                   }
               }
           }
        refreshVisibleRange();
        notifySelection(selectedMedia.size());
        if(selectedMedia.size()==mediaList.size()-groupedMedia.size()-1){
            notifyAllSelected(true);
        }else{
            notifyAllSelected(false);
        }
    }



    @Override
    public void refreshCategories(boolean showBox) {
        // Only category rows inside the visible range are redrawn here; the rest take the new
        // button state when bound.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if(firstVisibleItemPosition==-1){
            return;
        }
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            MediaModel mediaModel = getMedia(i);
            if (mediaModel != null && mediaModel.isCategory()) {
                adapter.notifyItemChanged(i);
            }

        }
    }

    @Override
    public void unregisterReceiverCallbacks() {
        // Pairs with registerUpdateReceiver in the constructor.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.unregisterReceiver(updateReceiver);
    }

    public void onItemClick(MediaViewHolder holder, View view, int position) {
        MediaModel modal = getMedia(position);
        // In edit mode a click toggles selection; otherwise it opens the detail screen at the
        // model's index in mediaList.
        if (isEditMode) {
            toggleSelect(modal,holder);
            notifySelection(selectedMedia.size());
        } else {
            int indexOfMedia = mediaList.indexOf(modal);
            openDetail(indexOfMedia);
        }
    }



    public void registerUpdateReceiver() {
        updateReceiver = new UpdateLocalItemReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // 添加消息接收类型
        intentFilter.addAction("UPDATELOCALITEMRECEIVER");
        // Registered with the local broadcast manager, so only broadcasts sent through it reach
        // the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onBindItem(final RecyclerView.ViewHolder holder,final int position) {
        // The layout manager is read again on each bind so it is set even when it was attached
        // after construction.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            this.layoutManager = (GridLayoutManager) layoutManager;
        }

        if (holder instanceof HeaderViewHolder) {
            bindHeaderHolder((HeaderViewHolder)holder, position);
        } else if (holder instanceof MediaViewHolder) {
            bindMediaHolder((MediaViewHolder) holder, position);
        } else {
            bindCategoryHolder((PanelViewHolder) holder, position);
        }
    }
}
