/*
 * Base presenter for a media grid that mixes a header row, date category rows and media rows. It
 * takes its media list and date-grouped map from SelectionManager, tracks the selected models, and
 * reports counts, total sizes and mode changes to a BasePhotoPresenter callback. The list is
 * loaded lazily: getMedia, containsMedia and indexOfMedia call reload when it is still null.
 * Selection changes go through addToSelected/removeFromSelected, then update the date group's
 * category row, refresh the adapter and notify the callback; subclasses bind rows and decide how
 * category rows redraw.
 */
package com.briritor.gh2.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briritor.album.entity.MediaModel;
import com.briritor.gh2.R;
import com.briritor.gh2.adapter.MediaAdapter;
import com.briritor.gh2.adapter.MediaViewHolder;
import com.briritor.gh2.adapter.PanelViewHolder;
import com.briritor.gh2.ui.media.Gh2MediaDetailActivity;
import com.briritor.gh2.util.CameraPhotoHelper;
import com.briritor.kernel.utils.FileUtils;
import com.briritor.kernel.utils.LogUtil;
import app.media.data.SelectionManager;
import app.media.listener.BasePhotoPresenter;
import app.media.listener.ReceiverCallback;
import app.media.listener.ItemBindListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseLocalMediaPresenter<T extends MediaModel> implements ItemBindListener, Handler.Callback, ReceiverCallback {

    /**
     * Static, so one scroll flag is shared by every presenter instance; the subclass scroll
     * listener writes it.
     */
    protected static boolean scrolling = false;
    protected BasePhotoPresenter callback;
    protected Context context;
    /**
     * Only media rows are added (addToSelected skips category and header rows), in the order they
     * were selected.
     */
    protected List<T> selectedMedia = new ArrayList();
    protected String fileUrlPrefix = "file://";
    protected int thumbWidth = 120;
    protected int thumbHeight = 120;
    protected boolean isEditMode;
    protected MediaAdapter adapter;
    protected RecyclerView recyclerView;
    protected GridLayoutManager layoutManager;
    protected boolean isPhoto;
    /**
     * Keyed by the date part of a model's format date, the text before its first space; the group
     * count is used to turn list positions into media-only positions.
     */
    protected LinkedHashMap<String,CopyOnWriteArrayList<T>> groupedMedia;
    protected CopyOnWriteArrayList<T> mediaList;

    public BaseLocalMediaPresenter(RecyclerView recyclerView, MediaAdapter adapter, BasePhotoPresenter callback, Context context,boolean isPhoto) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.callback = callback;
        this.context = context;
        this.isPhoto=isPhoto;

    }

    /**
     * Finds the contiguous run of rows sharing the model's date part, treats the first row of that
     * run as the category row and counts how many of the following rows are selected. Example:
     * rows [category D, a(selected), b(selected)] give categoryCount 2 and categorySelectCount 2,
     * so the category row is marked selected and redrawn.
     */
    private void updateGroupSelection(final T model) {
        T tempMedia;
        int startPosition = 0;
        int categoryCount = 0;
        int categorySelectCount = 0;
        boolean inListFlag = false;


        for (int i = 0; i < mediaList.size(); i++) {
            tempMedia =  mediaList.get(i);
            // The model's format date must be non-null here; rows whose format date is null never
            // match.
            String flag = model.getFormatDate().split(" ")[0];
            String rowDate = tempMedia.getFormatDate()==null?null:tempMedia.getFormatDate().split(" ")[0];
            if (flag.equals(rowDate)) {
                if (!inListFlag) {
                    startPosition = i;
                } else {
                    categoryCount++;
                    if (tempMedia.isSelect()) {
                        categorySelectCount++;
                    }
                }
                inListFlag = true;
            } else if (inListFlag) {
                // Stops at the first row after the run, so only the first contiguous block of the
                // date is counted.
                break;
            }
        }


        // The category row is redrawn only when its flag actually changes, keeping adapter updates
        // to one row at most.
        if (categoryCount == categorySelectCount) {
            if (!mediaList.get(startPosition).isSelect()) {
                mediaList.get(startPosition).setSelect(true);
                adapter.notifyItemChanged(startPosition);
            }
        } else {
            if (mediaList.get(startPosition).isSelect()) {
                mediaList.get(startPosition).setSelect(false);
                adapter.notifyItemChanged(startPosition);
            }
        }
    }

    /**
     * Flags change for every row, category rows included, but only media rows enter selectedMedia;
     * the visible range is then redrawn once and the new count reported.
     */
    private void setAllSelected(final boolean isSelectAll) {
        if (mediaList == null) {
            return;
        }

        for (int i = 0; i < mediaList.size(); i++) {
            T model = getMedia(i);
            if (isSelectAll) {
                if (!model.isSelect()) {
                    addToSelected(model);
                    model.setSelect(isSelectAll);
                }
            } else {
                if (model.isSelect()) {
                    removeFromSelected(model);
                    model.setSelect(isSelectAll);
                }
            }
        }
        refreshVisibleRange();
        notifySelection(selectedMedia.size());
    }

    protected void removeFromSelected(T model) {
        selectedMedia.remove(model);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the "deleteItemAction" broadcast is handled; the model is found in mediaList by
        // equals and its index is passed to the adapter.
        if(intent.getAction().equals("deleteItemAction")){
            MediaModel model =(MediaModel)intent.getSerializableExtra("deleteItem");
            if(mediaList!=null&&mediaList.contains(model)){
                int index = mediaList.indexOf(model);
                adapter.updateDeleteItem(index,model);
            }
        }
    }


    protected void addToSelected(T model) {
        if (!model.isCategory() && !model.isHeadView()) {
            selectedMedia.add(model);
        }
    }


    /**
     * Sums the file sizes of the selected models; an empty selection gives 0.
     */
    public long getSelectedTotalSize() {
        long size = 0;
        for (T model : selectedMedia) {
            size += model.getFileSize();
        }
        return size;
    }


    /**
     * Each notify method is a no-op when no callback is set.
     */
    protected void notifyAllSelected(boolean isSelect) {
        if (callback != null) {
            callback.onSelectAllChanged(isSelect);
        }
    }

    /**
     * Reported through onDeleteClick; deleteSelected calls this after it clears the selection.
     */
    protected void notifyEmpty() {
        if (callback != null) {
            callback.onDeleteClick();
        }
    }

    /**
     * Reported through onCancelClick; the subclass calls this when a long click enters edit mode.
     */
    protected void notifyStart() {
        if (callback != null) {
            callback.onCancelClick();
        }
    }

    protected void notifySelection(int size) {
        if (callback != null) {
            callback.onCountChanged(size, getSelectedTotalSize());
        }
    }

    /**
     * Reported through onSelectAllClick; deleteSelected calls this as its last step.
     */
    public void notifyRefresh() {
        if (callback != null) {
            callback.onSelectAllClick();
        }
    }

    public void clearState() {

    }

    public void deselectAll() {
        setAllSelected(false);
    }

    /**
     * The holder must match the row kind: a PanelViewHolder for category rows and a
     * MediaViewHolder otherwise, or the cast throws. The select mask is hidden in every branch.
     */
    protected void setCheckVisibility(MediaModel current, RecyclerView.ViewHolder holder, int visibility) {
        if (current.isCategory()) {//分类按钮
            ((PanelViewHolder) holder).allSelectButton.setVisibility(visibility);
        } else {
            MediaViewHolder mholder = (MediaViewHolder)holder;
            if(visibility==View.VISIBLE){
                // A cell whose download state is showing also has its download mask hidden when it
                // becomes checked.
                if(mholder.downloadStateView.getVisibility()==View.VISIBLE){
                    mholder.selectedIcon.setVisibility(visibility);
                    mholder.downloadMask.setVisibility(View.GONE);
                    mholder.selectMask.setVisibility(View.GONE);
                    return;
                }
                mholder.selectedIcon.setVisibility(visibility);
                mholder.selectMask.setVisibility(View.GONE);
            }else{
                mholder.selectedIcon.setVisibility(View.GONE);
                mholder.selectMask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For each selected model, removes its adapter row when it is still in the list, then deletes
     * the media file and its thumbnail and asks for a media rescan of the path. Afterwards the
     * selection is cleared, edit mode ends and the callback is told.
     */
    public void deleteSelected() {

        Integer deleteStart = null;
        for (int i = 0; i < selectedMedia.size(); i++) {
            MediaModel model = selectedMedia.get(i);
            if (containsMedia((T) model)) {
                // The index is looked up again for every model, not taken from an earlier pass.
                int deleteIndex = indexOfMedia((T) model);
                adapter.deleteItem(deleteIndex);
                if (deleteStart == null) {
                    deleteStart = deleteIndex;
                }
            }
            String fileLocalPath =model.getFileLocalPath();
            // The thumbnail path is derived from the media path by swapping the Image resource
            // string for the Thumbnail one, then replacing ".mp4" with ".jpg".
            String thumLocalFilePath = fileLocalPath.replace(context.getString(R.string.Image), context.getString(R.string.Thumbnail)) ;
            thumLocalFilePath=thumLocalFilePath.replace(".mp4",".jpg");
            FileUtils.deleteFile(fileLocalPath);
            FileUtils.deleteFile(thumLocalFilePath);
            CameraPhotoHelper.getInstance().scanMediaFile(fileLocalPath,context);
        }
        adapter.refresh();
        // Cleared only after the loop, because the loop reads selectedMedia by index.
        selectedMedia.clear();
        isEditMode =false;
        notifyEmpty();
        notifyRefresh();
    }

    public void selectAll() {
        setAllSelected(true);
    }


    /**
     * Leaving edit mode deselects everything first; refreshCategories then redraws the category
     * rows so their select-all buttons show or hide.
     */
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        if (!editMode) {
            setAllSelected(false);
        }
        refreshCategories(editMode);
    }

    public abstract void refreshCategories(boolean showBox);

    public abstract void unregisterReceiverCallbacks();

    /**
     * Returns null for positions at or past the list size; a negative position is not checked.
     */
    protected T getMedia(int position) {
        if (mediaList == null) {
            reload();
        }
        if (position >= mediaList.size()) {
            return  null;
        }
        return mediaList.get(position);
    }

    /**
     * isPhoto picks the local list and map; otherwise the remote ones are used.
     */
    protected void loadMedia() {
        if (isPhoto) {
            mediaList = SelectionManager.getInstance().getLocalModelList();
            groupedMedia =  SelectionManager.getInstance().getLocalStateMap();
        } else {
            mediaList = SelectionManager.getInstance().getRemoteModelList();
            groupedMedia =  SelectionManager.getInstance().getRemoteStateMap();
        }
    }

    /**
     * Turns a list position into an index among media rows only, for the detail screen.
     */
    protected void openDetail(int position) {
        Intent intent = new Intent(context, Gh2MediaDetailActivity.class);
        String dateTime = mediaList.get(position).getFormatDate();
        String flag = dateTime.split(" ")[0];
        int categoryCount = 0;

        // Counts group keys that are greater than or equal to this item's date part by string
        // comparison.
        Iterator it = groupedMedia.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            if (flag != null && flag.compareTo(key) <= 0) {
                categoryCount++;
            }
        }

        // Subtracts those category rows and one header row. Example: header 0, category k1 at 1,
        // items at 2 and 3, category k2 < k1 at 4, item at 5: for position 5 both keys count, so 5
        // - 2 - 1 = 2, the third media item. The result is correct when groups appear with larger
        // keys first.
        int diff = position - categoryCount-1;
        intent.putExtra("selectPosition", diff);
        intent.putExtra("isPhoto", isPhoto);
        LogUtil.debug("jdoe","goMediaDetailActivity: modelList:"+mediaList.size() + ",position:"+diff);
        context.startActivity(intent);
    }

    protected boolean containsMedia(T model) {
        if (mediaList == null) {
            reload();
        }
        return mediaList.contains(model);
    }

    /**
     * Does not reload, so a list never loaded reports empty.
     */
    public boolean isEmpty() {
        return mediaList == null || mediaList.size() <= 0;
    }

    protected int indexOfMedia(T model) {
        if (mediaList == null) {
            reload();
        }
        return mediaList.indexOf(model);
    }

    /**
     * Redraws the visible rows plus 20 on each side, clamped to the list. Example: visible 30..45
     * in a 50-row list gives first 10, last 49 (65 clamped), count 40. Without a layout manager
     * the whole adapter is refreshed.
     */
    protected void refreshVisibleRange() {
        if (layoutManager != null) {
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            // Either position is -1 when nothing is laid out, so there is no range to redraw.
            if (firstVisibleItemPosition == -1 || lastVisibleItemPosition == -1) {
                return;
            }
            int first = firstVisibleItemPosition - 20;
            if (first <= 0) {
                first = 0;
            }
            int last = lastVisibleItemPosition + 20;
            if (last >= mediaList.size()) {
                last = mediaList.size() - 1;
            }
            adapter.notifyItemRangeChanged(first, (last - first) + 1);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null model is ignored; otherwise its flag, selectedMedia and its check icon flip together
     * before the date group's category row is updated.
     */
    protected void toggleSelect(T model, RecyclerView.ViewHolder holder) {
        if (model == null) {
            return;
        }

        if (!model.isSelect()) {
            addToSelected(model);
            model.setSelect(true);
            setCheckVisibility(model, holder, View.VISIBLE);
        } else {
            removeFromSelected(model);
            model.setSelect(false);
            setCheckVisibility(model, holder, View.GONE);
        }
        updateGroupSelection(model);
        // All media are selected when the count equals the list size minus one category row per
        // group minus the header row. Example: 1 header, 2 groups and 7 items make 10 rows, so 7
        // selected reports all.
        if(selectedMedia.size()==mediaList.size()-groupedMedia.size()-1){
            notifyAllSelected(true);
        }else{
            notifyAllSelected(false);
        }

    }
    public void reload() {
        loadMedia();
    }

}
