/*
 * Keeps a date-grouped media list for a RecyclerView grid, with a category panel entry heading
 * each date group. All three collections come from the SelectionManager singleton: mediaList holds
 * panels and media in display order, groupedByDate maps each date key to its panel followed by its
 * media, and allModels holds media without panels. Inserts are announced as messages sent to the
 * handler, which handleMessage turns into adapter notifications. getItemViewType and the grid span
 * lookup both read isCategoryAt, so panels and media cells get different view types and column
 * widths.
 */
package app.album.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.briritor.album.entity.MediaModel;

import app.media.data.SelectionManager;
import app.handler.ItemEventBus;
import app.media.listener.EditModeListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseMediaAdapter<T extends MediaModel> extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> implements Handler.Callback {

    protected Handler handler;
    protected Context context;
    protected EditModeListener emptyListener;
    private CopyOnWriteArrayList<T> allModels;
    private CopyOnWriteArrayList<T> mediaList;
    private HashMap<String, CopyOnWriteArrayList<T>> groupedByDate;
    private SelectionManager cache = SelectionManager.getInstance();
    /**
     * Column counts that the span lookup installed in onAttachedToRecyclerView gives to panels and
     * to media cells.
     */
    private int categorySpan = 4;
    private int itemSpan = 1;
    /**
     * A group holding fewer entries than this after a removal, its panel counted, is dropped; with
     * 2, a panel with no media left under it goes.
     */
    private int minGroupSize = 2;

    public void release(){

    }


    /**
     * The lists are loaded first, so getItemCount can read them as soon as the adapter is
     * attached; the handler is obtained with this adapter as its callback.
     */
    public BaseMediaAdapter(Context context,EditModeListener emptyListener) {
        loadLists();
        this.context = context;
        ItemEventBus.getInstance().newThreadHandler(this);
        handler = ItemEventBus.getInstance().newMainHandlerWithCallback(this);
        this.emptyListener = emptyListener;
    }

    /**
     * Re-reading these three SelectionManager getters is how reload picks up new data.
     */
    private void loadLists() {
        mediaList = cache.getLocalModelList();
        groupedByDate = cache.getLocalStateMap();
        allModels = cache.getLocalModelNoHeadList();
    }

    /**
     * Reports empty when mediaList is null or has no entries, and non-empty otherwise, so a list
     * holding only panels counts as non-empty.
     */
    private void updateEmptyState() {
        if (mediaList != null) {
            if (mediaList.size() == 0) {
                if (emptyListener != null) {
                    emptyListener.onEmptyChanged(true);
                }
            } else {
                if (emptyListener != null) {
                    emptyListener.onEmptyChanged(false);
                }
            }
        } else {
            if (emptyListener != null) {
                emptyListener.onEmptyChanged(true);
            }
        }
    }

    private void onItemInserted(int index, int count) {
        notifyItemRangeInserted(index, count);
    }


    /**
     * Inserts one media item into all three collections and posts the affected row range; a null
     * media does nothing.
     */
    public void addMedia(T media) {
        int index = 0;
        int count = 1;
        if (media != null) {
            allModels.add(media);
            String key = media.getFormatDate();
            if (groupedByDate.containsKey(key)) {
                CopyOnWriteArrayList<T> list = groupedByDate.get(key);
                // An existing group puts the new item right after its panel, list.get(0), so the
                // newest addition shows first in its date; a panel at 7 gives the media position
                // 8.
                if (list.size() > 0) {
                    int base = mediaList.indexOf(list.get(0));
                    list.add(media);
                    mediaList.add(base + 1, media);
                    index = base + 1;
                }
            } else {
                CopyOnWriteArrayList<T> list = new CopyOnWriteArrayList<>();
                Iterator<Map.Entry<String, CopyOnWriteArrayList<T>>> iterator = groupedByDate.entrySet()
                        .iterator();
                // items held by the groups of later dates, which come first as the list runs
                // newest first; the map's iteration order does not matter.
                int offset = 0;
                while (iterator.hasNext()) {
                    Map.Entry<String, CopyOnWriteArrayList<T>> entry = iterator.next();
                    // Plain string comparison, so date keys must sort lexically in date order for
                    // groups to land in the right place.
                    if (key.compareTo(entry.getKey()) < 0) {
                        offset += entry.getValue().size();
                    }
                }
                // The panel and media go at offset: two later groups of 3 and 4 entries give
                // offset 7, so the panel lands at 7 and the media at 8. When no group is older,
                // offset is the end of mediaList.
                MediaModel panel = new MediaModel();
                panel.setCategory(true);
                panel.setFormatDate(media.getFormatDate());
                // The group list keeps the panel first, which the indexOf lookup above and
                // removeItem's models.get(0) both rely on.
                list.add((T) panel);
                list.add(media);
                mediaList.add(offset, (T) panel);
                mediaList.add(offset + 1, media);
                groupedByDate.put(key, list);
                index = offset;
                count = 2;
            }
            // The insert is announced as message 7, which handleMessage passes to onItemInserted
            // with arg1 as the position and arg2 as the number of rows.
            Message message = Message.obtain();
            message.what = 7;
            message.arg1 = index;
            message.arg2 = count;
            handler.sendMessage(message);
        }
    }

    @Override
    public int getItemCount() {
        // The empty-state listener is told on every count query, which RecyclerView makes often.
        updateEmptyState();
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isCategoryAt(position) ? 16 : 32;
    }

    /**
     * Callers must pass a position below mediaList.size(); a null or empty list or a negative
     * position gives false.
     */
    protected boolean isCategoryAt(int position) {
        return mediaList != null && mediaList.size() > 0 && position >= 0
                ? mediaList.get(position).isCategory()
                : false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 5 redraws everything, 6 adds the MediaModel in obj, and 7 notifies arg2 inserts at arg1.
        // Returning true marks the message as handled.
        if (msg.what == 5) {
            notifyDataSetChanged();
        } else if (msg.what == 6) {
            addMedia((T) (MediaModel) msg.obj);
        } else if (msg.what == 7) {
            onItemInserted(msg.arg1, msg.arg2);
        }
        return true;
    }

    /**
     * Re-reads the shared lists, then sends message 5 so the full redraw runs in handleMessage
     * rather than in the caller.
     */
    public void reload() {
        loadLists();
        handler.sendEmptyMessage(5);
    }

    /**
     * Removes the entry at position from mediaList and allModels, then every member of its date
     * group with the same local path. No RecyclerView notification is sent here, so views learn of
     * the change only through a later refresh such as refreshAll or reload. A null path leaves
     * groupedByDate untouched.
     */
    public void removeItem(int position) {
        MediaModel media = mediaList.get(position);
        String path = media.getFileLocalPath();
        String key = media.getFormatDate();
        allModels.remove(media);
        mediaList.remove(media);
        if (groupedByDate != null && path != null) {
            CopyOnWriteArrayList<T> models = groupedByDate.get(key);
            if (models != null) {
                for (T m : models) {
                    if (m != null && path.equals(m.getFileLocalPath()))
                        models.remove(m);
                }
                if (models.size() < minGroupSize) {
                    // The group is dropped and its panel leaves mediaList.
                    groupedByDate.remove(key);
                    mediaList.remove(models.get(0));
                }
            }
        }
    }


    /**
     * Unlike removeItem, this edits mediaList by index, notifies each removal and leaves allModels
     * as it is. Group members sharing the item's path are removed; when the group falls below
     * minGroupSize, the entry just above position is taken as its panel and removed too.
     */
    public void deleteItem(int position) {
        T media   = mediaList.get(position);
        if(media!=null){
            String dateKey = media.getFormatDate();
            String mediaPath = media.getFileLocalPath();
            mediaList.remove(position);
            notifyItemRemoved(position);
            if (groupedByDate != null && mediaPath != null) {
                CopyOnWriteArrayList<T> group = groupedByDate.get(dateKey);
                if (group != null) {
                    for (T m : group) {
                        if (m != null && mediaPath.equals(m.getFileLocalPath()))
                            group.remove(m);
                    }
                    if (group.size() < minGroupSize) {
                        groupedByDate.remove(dateKey);
                        if (group.size() < minGroupSize) {
                            // Deleting the only media at 8 under a panel at 7 removes 8, then 7,
                            // and re-binds rows from 8 to the end.
                            int categryPostion = (position - 1);
                            if (categryPostion < mediaList.size()) {
                                mediaList.remove(categryPostion);
                                notifyItemRemoved(categryPostion);
                                notifyItemRangeChanged(position,
                                        mediaList.size() - position);
                            } else {
                                // When position - 1 is not below the shrunken size, the last entry
                                // is removed instead.
                                mediaList.remove(mediaList.size() - 1);
                                notifyItemRemoved(mediaList.size() - 1);
                            }
                        }
                        updateEmptyState();
                        // Returning here skips the trailing range change, which is sized for a
                        // single removal.
                        return;
                    }
                }
            }
            updateEmptyState();
            // Rows from position on have shifted up by one, so they are re-bound.
            notifyItemRangeChanged(position, mediaList.size() - position);
        }

    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
       // Only a GridLayoutManager gets the span lookup; with any other manager the span fields are
       // not used.
       RecyclerView.LayoutManager manager= recyclerView.getLayoutManager();
        super.onAttachedToRecyclerView(recyclerView);
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A panel takes categorySpan columns and a media cell takes itemSpan.
                    return isCategoryAt(position) ? categorySpan : itemSpan;
                }
            });
        }
    }
}
