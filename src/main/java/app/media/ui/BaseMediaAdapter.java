/*
 * Shared selection and delete logic behind a media grid. Rows and their date groups come from the
 * SelectionManager singleton, loaded on first need, and are shown through an AlbumAdapter.
 * Selection lives in two places that the code keeps in step: the isSelect flag on each model, and
 * the selectedItems list, which holds only non-header rows. Changes are reported to a
 * BasePhotoPresenter, and a broadcast carrying a deleted item removes that row from the grid.
 * Subclasses bind the rows and call toggleSelection, openDetail and the notify methods from their
 * click handlers.
 */
package app.media.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briritor.album.entity.MediaModel;
import com.briritor.album.ui.MediaDetailActivity;
import com.briritor.kernel.utils.FileUtils;

import app.album.ui.AlbumAdapter;
import app.media.data.SelectionManager;
import app.media.listener.BasePhotoPresenter;
import app.media.listener.ItemBindListener;
import app.media.listener.ReceiverCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseMediaAdapter<T extends MediaModel>
        implements ReceiverCallback, ItemBindListener {
    protected boolean editMode;
    protected AlbumAdapter adapter;
    protected String filePrefix = "file://";
    protected int thumbHeight = 120;
    protected int thumbWidth = 120;
    protected List<T> selectedItems = new ArrayList<>();
    protected LinkedHashMap<String, CopyOnWriteArrayList<T>> groupedItems;

    protected RecyclerView recyclerView;
    /**
     * Static, so every adapter instance in the process shares one scroll flag.
     */
    protected static boolean isScrolling;

    /**
     * Flat list of rows, headers included. It is null until loadData runs, which getItem,
     * containsItem and indexOfItem trigger.
     */
    protected CopyOnWriteArrayList<T> items;
    protected BasePhotoPresenter listener;
    protected Context context;

    public BaseMediaAdapter(
            RecyclerView recyclerView, AlbumAdapter adapter, BasePhotoPresenter listener, Context context) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.listener = listener;
        this.context = context;
    }

    protected void addSelected(T item) {
        // Date rows are marked with their day but are not items to count or delete.
        if (!item.isCategory()) {
            selectedItems.add(item);
        }
    }

    protected void notifyEditFinished() {
        if (listener != null) {
            listener.onDeleteClick();
        }
    }

    protected void notifyEditStarted() {
        if (listener != null) {
            listener.onCancelClick();
        }
    }

    /**
     * The size argument is always 0 here; only the count is passed on.
     */
    protected void notifySelectionCount(int count) {
        if (listener != null) {
            listener.onCountChanged(count, 0);
        }
    }

    public void deselectAll() {
        setAllSelected(false);
    }

    protected void setItemViewState(View view, int visible, int res) {
        view.setVisibility(visible);
        view.setBackgroundResource(res);
    }

    /**
     * Looks up each selected row's current index, removes it from the adapter and deletes its
     * local file; the file is deleted even when the item is no longer listed. Afterwards it
     * refreshes all rows, empties the selection, leaves edit mode and tells the presenter.
     */
    public void deleteSelected() {
        Integer lastSelectedPos = null;
        for (int i = 0; i < selectedItems.size(); i++) {
            T item = selectedItems.get(i);
            if (containsItem(item)) {
                int indexOfItem = indexOfItem(item);
                adapter.removeItem(indexOfItem);
                if (lastSelectedPos == null) {
                    lastSelectedPos = indexOfItem;
                }
            }

            FileUtils.deleteFile(item.getFileLocalPath());
        }
        adapter.refreshAll();
        selectedItems.clear();
        editMode = false;
        notifyEditFinished();
    }

    public void selectAll() {
        setAllSelected(true);
    }

    /**
     * Leaving edit mode also clears every selection, while entering it keeps the current one.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!this.editMode) {
            setAllSelected(false);
        }
    }

    /**
     * Flips only the rows whose flag differs, so selectedItems gets no duplicates. Header flags
     * are set too, but addSelected keeps headers out of the list. Example: 10 rows with 3 selected
     * and selectAll true sets 7 flags and adds at most 7 entries. The method ends with a full
     * redraw and a count report.
     */
    private void setAllSelected(boolean selectAll) {
        // With nothing loaded yet, there is no redraw and no count report.
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            T item = getItem(i);
            if (selectAll) {
                if (!item.isSelect()) {
                    addSelected(item);
                    item.setSelect(selectAll);
                }
            } else {
                if (item.isSelect()) {
                    removeSelected(item);
                    item.setSelect(selectAll);
                }
            }
        }
        adapter.notifyDataSetChanged();
        notifySelectionCount(selectedItems.size());
    }

    /**
     * Returns null outside the list (-1 when nothing is laid out), so callers must handle null.
     */
    protected T getItem(int position) {
        if (items == null) {
            loadData();
        }
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    protected void loadData() {
        items = (CopyOnWriteArrayList<T>) SelectionManager.getInstance().getLocalModelList();
        groupedItems = SelectionManager.getInstance().getLocalStateMap();
    }

    /**
     * Turns a grid position into a position in the header-less detail list and starts the detail
     * screen with it. Example: group A has a header at 0 and items at 1-3, and group B has a
     * header at 4 and an item at 5. Tapping 5 counts 2 groups and sends 3. If no key matches,
     * every group is counted.
     */
    protected void openDetail(int position) {
        Intent intent = new Intent(context, MediaDetailActivity.class);
        String formatDate = items.get(position).getFormatDate();
        // count the date groups up to and including this item's group, which the detail list has no header rows for
        int skipCount = 0;
        for (Map.Entry<String, CopyOnWriteArrayList<T>> entry : groupedItems.entrySet()) {
            skipCount += 1;
            if (formatDate == null || !formatDate.equals(entry.getKey())) {
                continue;
            }
            break;
        }
        position -= skipCount;
        intent.putExtra("selectPosition", position);
        context.startActivity(intent);
    }

    protected boolean containsItem(T item) {
        if (items == null) {
            loadData();
        }
        return items.contains(item);
    }

    protected void removeSelected(T item) {
        selectedItems.remove(item);
    }

    /**
     * Returns -1 when the item is absent, as List.indexOf does; the match relies on the model's
     * equals.
     */
    protected int indexOfItem(T item) {
        if (items == null) {
            loadData();
        }
        return items.indexOf(item);
    }

    /**
     * Flips one item's flag and keeps selectedItems in step. It sets the view's visibility, with
     * background res when the item is now selected or res2 when not. A null item, as getItem
     * returns outside the list, is ignored.
     */
    protected void toggleSelection(T item, View view, int visible, int res, int res2) {
        if (item == null) {
            return;
        }
        boolean selectedMode = !item.isSelect();
        if (selectedMode) {
            addSelected(item);
            item.setSelect(true);
            setItemViewState(view, visible, res);
        } else {
            removeSelected(item);
            item.setSelect(false);
            setItemViewState(view, visible, res2);
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void reload() {
        loadData();
    }

    public void onDetach() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the model under the same "deleteItem" key the detail pager writes. It finds the
        // row by equals and removes it through the adapter; an unlisted item is ignored.
        MediaModel item = (MediaModel) intent.getSerializableExtra("deleteItem");
        if (items.contains(item)) {
            int indexOfItem = items.indexOf(item);
            adapter.deleteItem(indexOfItem);
        }
    }
}
