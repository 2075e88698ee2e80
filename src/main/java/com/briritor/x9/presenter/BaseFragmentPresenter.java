package com.briritor.x9.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.briritor.album.entity.MediaModel;
import com.briritor.kernel.utils.FileUtils;
import com.briritor.kernel.utils.ImageLoader;
import com.briritor.x9.R;
import com.briritor.x9.adapter.HeaderViewHolder;
import com.briritor.x9.adapter.MediaGridAdapter;
import com.briritor.x9.adapter.MediaViewHolder;
import com.briritor.x9.adapter.PanelViewHolder;
import com.briritor.x9.ui.activity.X9MediaDetailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.media.data.SelectionManager;
import app.media.listener.BasePhotoPresenter;
import app.media.listener.ItemBindListener;
import app.media.listener.ReceiverCallback;

/**
 * What the X9 album's two grids share: binding the rows of a MediaGridAdapter, the select mode
 * (a long press starts it, taps then mark, a date row marks its whole day), the counts reported to
 * the album screen, opening the detail pages, and dropping entries deleted on the detail screen.
 * Subclasses hold the list of their source and do the delete.
 */
public abstract class BaseFragmentPresenter<T extends MediaModel> implements ItemBindListener, ReceiverCallback {
    protected RecyclerView recyclerView;
    protected MediaGridAdapter<T> adapter;
    protected BasePhotoPresenter listener;
    protected Context context;
    /**
     * Marked media only, never header or date rows, each at most once (setSelected checks).
     */
    protected List<T> selectedItems = new ArrayList<>();
    /**
     * While true, taps mark instead of opening the detail page, and the select boxes show.
     */
    protected boolean editMode;

    public BaseFragmentPresenter(RecyclerView recyclerView, MediaGridAdapter<T> adapter, BasePhotoPresenter listener,
                                 Context context) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.listener = listener;
        this.context = context;
    }

    /** The grid rows of this presenter's source, as the adapter shows them. */
    protected abstract CopyOnWriteArrayList<T> getModelList();

    /** The media alone, the list the detail pages go through. */
    protected abstract CopyOnWriteArrayList<T> getMediaList();

    /** The day groups of the source: the date row first, then the day's media. */
    protected abstract Map<String, CopyOnWriteArrayList<T>> getGroups();

    /** Deletes the marked files on the phone. */
    public void deleteLocalMedia() {
        deleteSelectedFiles();
    }

    /** The card's grid deletes on the drone; the phone's has nothing remote and deletes its files. */
    public void deleteRemoteMedia() {
        deleteLocalMedia();
    }

    /** Only the card's grid downloads; the others have nothing to fetch, start or stop. */
    public void downloadSelected() {
    }

    public void resume() {
    }

    public void start() {
    }

    public void stop() {
    }

    public abstract void release();

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            SelectionManager manager = SelectionManager.getInstance();
            // Compares identity: the card's grid is the one holding the SelectionManager's remote
            // list.
            boolean remote = getModelList() == manager.getRemoteModelList();
            int photos = remote ? manager.getRemotePhotoCount() : manager.getLocalPhotoCount();
            int videos = remote ? manager.getRemoteVideoCount() : manager.getLocalVideoCount();
            ((HeaderViewHolder) holder).titleView.setText(context.getString(R.string.media_photo_num, photos)
                    + "  " + context.getString(R.string.media_video_num, videos));
        } else if (holder instanceof PanelViewHolder) {
            getModelList().get(position).setItemPosition(position);
            bindCategory((PanelViewHolder) holder, getModelList().get(position));
        } else {
            bindMedia((MediaViewHolder) holder, getModelList().get(position), position);
        }
    }

    private void bindCategory(PanelViewHolder holder, final T category) {
        // The title is the part of getFormatDate before the first space, the same key the groups
        // map uses.
        holder.titleView.setText(category.getFormatDate().split(" ")[0]);
        holder.selectAllButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.selectAllButton.setText(category.isSelect() ? R.string.media_select_all_no : R.string.media_select_all);
        holder.selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One tap marks or unmarks the whole day.
                setGroupSelected(category, !category.isSelect());
            }
        });
    }

    /** Shows the phone file's thumbnail, else the local file (the download or its thumbnail), else the remote one. */
    protected void bindMedia(MediaViewHolder holder, final T media, final int position) {
        media.setItemPosition(position);
        // Prefers the thumbnail path, then the downloaded file, but only if that file exists;
        // otherwise the remote thumbnail URL.
        String path = media.getThumLocalFilePath() != null ? media.getThumLocalFilePath() : media.getFileLocalPath();
        String image = path != null && new File(path).exists() ? "file://" + path : media.getThumFileUrl();
        // The tag holds the image last loaded into this recycled view, so rebinding the same image
        // skips reloading it.
        if (image != null && !image.equals(holder.thumbnail.getTag())) {
            holder.thumbnail.setTag(image);
            ImageLoader.loadImage(holder.thumbnail, image, 120, 120);
        }
        holder.videoFlag.setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
        holder.durationText.setVisibility(media.isVideo() && !TextUtils.isEmpty(media.getVideoDuration()) ? View.VISIBLE : View.GONE);
        holder.durationText.setText(media.getVideoDuration());
        holder.selectedIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.selectedIcon.setImageResource(media.isSelect() ? R.drawable.album_icon_share_media_active
                : R.drawable.album_icon_share_media_nomal);
        holder.selectMask.setVisibility(media.isSelect() ? View.VISIBLE : View.GONE);
        // The downloaded mark shows only for entries with a remote URL whose original is on the
        // phone.
        holder.downloadedIcon.setVisibility(media.getFileUrl() != null && media.isDownLoadOriginalFile() ? View.VISIBLE : View.GONE);
        holder.downloadMask.setVisibility(media.isDownloading() ? View.VISIBLE : View.GONE);
        holder.downloadStateText.setVisibility(media.isDownloading() ? View.VISIBLE : View.GONE);
        holder.downloadStateText.setText(media.getProgress() + "%");
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    toggle(media);
                } else {
                    openDetail(media);
                }
            }
        });
        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Outside select mode a long press starts it and then marks the pressed entry;
                // inside it, it just toggles.
                if (!editMode) {
                    setEditMode(true);
                    if (listener != null) {
                        listener.onCancelClick();
                    }
                }
                toggle(media);
                // Returning true uses up the press, so no click follows.
                return true;
            }
        });
    }

    /** The detail screen opens at the entry's place among the media alone. */
    protected void openDetail(T media) {
        Intent intent = new Intent(context, X9MediaDetailActivity.class);
        // The position counts media only, without date rows; an entry not in that list gives -1.
        intent.putExtra("selectPosition", getMediaList().indexOf(media));
        context.startActivity(intent);
    }

    protected void toggle(T media) {
        setSelected(media, !media.isSelect());
        // After each toggle the day's date row is refreshed, so its mark follows the day's media.
        refreshGroupRow(media);
        adapter.notifyDataSetChanged();
        notifySelection();
    }

    private void setSelected(T media, boolean select) {
        media.setSelect(select);
        if (select && !selectedItems.contains(media)) {
            selectedItems.add(media);
        } else if (!select) {
            selectedItems.remove(media);
        }
    }

    /** A date row is marked exactly when every media of its day is. */
    private void refreshGroupRow(T media) {
        // An entry whose day has no group leaves every date row as it was.
        CopyOnWriteArrayList<T> group = getGroups().get(media.getFormatDate().split(" ")[0]);
        if (group == null) {
            return;
        }
        boolean all = true;
        // Index 0 is the date row itself, so counting starts at 1; a day with no media stays
        // marked.
        for (int i = 1; i < group.size(); i++) {
            all &= group.get(i).isSelect();
        }
        // E.g. with 3 media of which 2 are marked, the date row is unmarked; marking the third
        // marks it.
        group.get(0).setSelect(all);
    }

    private void setGroupSelected(T category, boolean select) {
        CopyOnWriteArrayList<T> group = getGroups().get(category.getFormatDate().split(" ")[0]);
        if (group == null) {
            return;
        }
        category.setSelect(select);
        // Skips index 0, the date row, which was set above.
        for (int i = 1; i < group.size(); i++) {
            setSelected(group.get(i), select);
        }
        adapter.notifyDataSetChanged();
        notifySelection();
    }

    /** Tells the album screen how many are marked, their size, and whether that is all of them. */
    protected void notifySelection() {
        if (listener == null) {
            return;
        }
        long size = 0;
        // Total size of the marked media, summed into a long.
        for (T media : selectedItems) {
            size += media.getFileSize();
        }
        listener.onCountChanged(selectedItems.size(), size);
        // Counts as all marked only when the source has media and every one is marked; an empty
        // source never does.
        listener.onSelectAllChanged(!getMediaList().isEmpty() && selectedItems.size() == getMediaList().size());
    }

    public void selectAll() {
        setAll(true);
    }

    public void deselectAll() {
        setAll(false);
    }

    private void setAll(boolean select) {
        for (T row : getModelList()) {
            // The header row never takes a mark. Date rows are marked directly and never enter
            // selectedItems.
            if (row.isHeadView()) {
                continue;
            }
            if (row.isCategory()) {
                row.setSelect(select);
            } else {
                setSelected(row, select);
            }
        }
        adapter.notifyDataSetChanged();
        notifySelection();
    }

    /** Leaving the select mode unmarks everything. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            // setAll also reports the zero count to the album screen.
            setAll(false);
        }
        adapter.notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public boolean hasSelectedItems() {
        return !selectedItems.isEmpty();
    }

    public boolean isEmpty() {
        return getMediaList().isEmpty();
    }

    /** The adapter has re-read its lists: the old marks are gone. */
    public void onDataReset() {
        // The marked list is emptied and the zero count reported.
        selectedItems.clear();
        notifySelection();
    }

    public void reloadData() {
        adapter.reloadData();
        onDataReset();
    }

    /** An entry came into the grid: the album screen shows its select button again. */
    public void onItemClick(MediaModel media) {
        if (listener != null) {
            listener.onSelectAllClick();
        }
    }

    /** Removes the entry from the grid and from the marked ones. */
    protected void removeFromGrid(MediaModel media) {
        // The index is taken first. An entry not in the grid is still dropped from the marked
        // list.
        int index = getModelList().indexOf(media);
        selectedItems.remove(media);
        if (index >= 0) {
            adapter.removeEntry(index);
        }
    }

    /** Deletes the marked files, the missing ones too, tells the card's grid, and leaves the select mode. */
    private void deleteSelectedFiles() {
        // A copy, because removeFromGrid changes selectedItems while this loop runs.
        ArrayList<T> deleted = new ArrayList<>(selectedItems);
        for (T media : deleted) {
            // The delete is asked whether or not the file exists, and the entry leaves the grid
            // either way.
            FileUtils.deleteFile(media.getFileLocalPath());
            removeFromGrid(media);
        }
        // The action and extra names must match the receiving side exactly as spelled; the copied
        // list goes along.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("LOCALFILEDELETEEIVER").putExtra("LOCLAFILEDELETEITEM", deleted));
        finishDelete();
    }

    protected void finishDelete() {
        // Ends select mode directly rather than through setAll, as the marked entries are gone.
        selectedItems.clear();
        editMode = false;
        adapter.notifyDataSetChanged();
        if (listener != null) {
            // The album screen hears of the delete first, then shows its select button again.
            listener.onDeleteClick();
            listener.onSelectAllClick();
        }
    }

    /** An entry deleted on the detail screen ("deleteItemAction") leaves this grid too. */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra, or an entry this grid does not hold, is ignored.
        MediaModel media = (MediaModel) intent.getSerializableExtra("deleteItem");
        if (media != null && getModelList().contains(media)) {
            removeFromGrid(media);
            if (listener != null) {
                listener.onSelectAllClick();
            }
        }
    }
}
