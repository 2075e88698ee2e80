/*
 * Keeps a RecyclerView grid in step with three shared structures picked from SelectionManager: the
 * shown rows (mediaList), the items alone in time order (noHeadList), and per-day groups
 * (dateGroups). addItem posts the item to a main-thread handler, whose handleMessage calls
 * addItemReally to place it in all three structures and then posts a full redraw. The delete
 * methods take a row out of all three and drop its day's category row once the group gets too
 * small. updateCount keeps the side's item counter and asks for row 0 to be rebound. Span lookup
 * and onBindViewHolder give head and category rows the full width and media cells a 16:9 tile
 * size.
 */
package com.briritor.gh2.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.briritor.album.entity.MediaModel;
import com.briritor.gh2.R;
import com.briritor.gh2.util.ViewInjector;
import com.briritor.kernel.utils.DateUtil;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.LogUtil;

import app.media.data.SelectionManager;
import app.handler.ItemEventBus;
import app.media.listener.EditModeListener;
import app.media.listener.ItemBindListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Grid adapter for a dated media list. mediaList holds one head view at index 0, then for each
 * date a category row followed by that date's items. Inserts and redraws run through uiHandler, on
 * the main thread.
 */
public class MediaAdapter<T extends MediaModel> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Handler.Callback {
    /**
     * Receives onEmptyChanged from updateEmptyState.
     */
    private EditModeListener callback;
    // 各类条目占用的列数
    private int categorySpan = 4, headSpan = 4, normalSpan = 1;
    /**
     * Chooses whether the local or the remote lists and counters of SelectionManager are used.
     */
    private boolean local;
    private Context context;
    private SelectionManager selectionManager = SelectionManager.getInstance();
    private Handler uiHandler;
    /**
     * Row list the RecyclerView shows; every position passed to a notify call indexes into it.
     */
    private CopyOnWriteArrayList<T> mediaList;
    // 不含头部与分类条目、按时间排序的列表
    private CopyOnWriteArrayList<T> noHeadList;
    // 按日期分组（日期, 该日期下的条目列表）
    private HashMap<String, CopyOnWriteArrayList<T>> dateGroups;
    // 一个日期下文件数小于此值，就不显示它
    private int minGroupSize = 2;
    /**
     * Switches the grid from 4 to 3 columns, both in span sizes and in cell width.
     */
    boolean compact = false;
    /**
     * Captured in onCreateViewHolder; onBindViewHolder reads its layout manager from it.
     */
    private RecyclerView recyclerView;
    /**
     * While null, onBindViewHolder does nothing at all, not even cell sizing.
     */
    private ItemBindListener listener;

    /**
     * initData must run before the handler is created, because the lists it picks depend on the
     * local flag.
     */
    public MediaAdapter(Context context, boolean local, EditModeListener callback) {
        this.local = local;
        initData();
        this.context = context;
        // The handler's callback is this adapter, so handleMessage runs on the main thread.
        uiHandler = ItemEventBus.getInstance().newMainHandlerWithCallback(this);
        this.callback = callback;
    }

    /**
     * Date fields change only when the file exists, otherwise the item keeps its old ones;
     * selection is cleared in both cases. The zero-padded pattern runs from year down to second,
     * so comparing two strings gives the same order as comparing times, which addItemReally relies
     * on.
     */
    private void fillModelDates(T item) {
        File file = new File(item.getFileLocalPath());
        if (file.exists()) {
            long modifyTime = file.lastModified();
            item.setCreateDate(modifyTime);
            String formatDate = DateUtil.formatDate(modifyTime, "yyyy.MM.dd HH:mm:ss");
            item.setFormatDate(formatDate);
        }
        item.setSelect(false);
    }


    /**
     * Also called from reloadData to rebind to the current SelectionManager structures.
     */
    private void initData() {
        if (local) {
            mediaList = selectionManager.getLocalModelList();
            dateGroups = selectionManager.getLocalStateMap();
            noHeadList = selectionManager.getLocalModelNoHeadList();
        } else {
            mediaList = selectionManager.getRemoteModelList();
            dateGroups = selectionManager.getRemoteStateMap();
            noHeadList = selectionManager.getRemoteModelNoHeadList();
        }
        LogUtil.log("zhej", "initData: modelList:" + mediaList.size() + ",modelNoHeadList:" + noHeadList.size() + ",stateHashMap:" + dateGroups.size());
    }

    /**
     * False on an empty list or a negative position; a position past the end throws from get.
     */
    private boolean isCategoryAt(int position) {
        if (mediaList != null && mediaList.size() > 0) {
            if (position >= 0) {
                return mediaList.get(position).isCategory();
            }
            return false;
        }
        return false;
    }

    private boolean isHeadViewAt(int position) {
        if (mediaList != null && mediaList.size() > 0) {
            if (position >= 0) {
                return mediaList.get(position).isHeadView();
            }
            return false;
        }
        return false;
    }

    /**
     * A null list counts as empty, the same as a list of size 0.
     */
    private void updateEmptyState() {
        if (mediaList != null) {
            if (mediaList.size() == 0) {
                if (callback != null) {
                    callback.onEmptyChanged(true);
                }
            } else {
                if (callback != null) {
                    callback.onEmptyChanged(false);
                }
            }
        } else {
            if (callback != null) {
                callback.onEmptyChanged(true);
            }
        }
    }

    /**
     * arg1 is ignored; the whole list is redrawn.
     */
    private void refreshAll(int arg1) {
        notifyDataSetChanged();
    }

    /**
     * Only real media items change the counter, by +1 or -1. When the counter reaches 0 that side
     * is reset in SelectionManager and emptiness is reported. Message 11 with arg1 0 then makes
     * the handler rebind row 0, the head row.
     */
    private void updateCount(MediaModel item, boolean isAdd) {
        if (!item.isCategory() && !item.isHeadView()) {
            int num = isAdd ? 1 : -1;
            if (local) {
                SelectionManager.getInstance().setLocalCount(SelectionManager.getInstance().getLocalCount() + num);
                if (SelectionManager.getInstance().getLocalCount() == 0) {
                    notifyItemRangeRemoved(0, 2);
                    SelectionManager.getInstance().resetLocal();
                    updateEmptyState();
                }
            } else {
                SelectionManager.getInstance().setRemoteCount(SelectionManager.getInstance().getRemoteCount() + num);
                if (SelectionManager.getInstance().getRemoteCount() == 0) {
                    SelectionManager.getInstance().resetRemote();
                    updateEmptyState();
                }
            }
            Message message = Message.obtain();
            message.what = 11;
            message.arg1 = 0;
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public int getItemCount() {
        if (mediaList == null) {
            return 0;
        }
        return mediaList.size();
    }

    /**
     * 48 is the head row, 16 a category row, 32 a media cell; onCreateViewHolder and
     * onBindViewHolder test the same values.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeadViewAt(position)) {
            return 48;
        } else if (isCategoryAt(position)) {
            return 16;
        } else {
            return 32;
        }
    }

    /**
     * 5 is a reload redraw, 6 inserts msg.obj, 7 redraws after an insert, 11 rebinds the row at
     * arg1. Returning true marks every message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 5) {
            notifyDataSetChanged();
        } else if (msg.what == 6) {
            T item = (T) msg.obj;
            addItemReally(item);
        } else if (msg.what == 7) {
            refreshAll(msg.arg1);
        } else if (msg.what == 11) {
            notifyItemChanged(msg.arg1);
        }
        return true;
    }


    /**
     * Runs on the UI thread through message 6. The date is filled first because fillModelDates
     * dereferences the item, so a null item throws there before the null check below is reached.
     */
    public void addItemReally(final T itemModel) {
        fillModelDates(itemModel);
        // Becomes the category row's index when a new day is added; for an existing day it stays
        // 0, and message 7 ignores it anyway.
        int addtoposition = 0;
        if (itemModel != null) {
            int insertpos = 0;
            // noHeadList is newest first: the walk stops at the first element older than the new
            // item and inserts before it. Example: times 12:00:00 and 10:00:00, new 11:00:00;
            // against 12:00:00 the result is negative so insertpos is 1, against 10:00:00 it is
            // positive so the loop stops and the item goes in at 1. Equal times go after the
            // existing ones.
            for (T model : noHeadList) {
                String currentCompareDate = itemModel.getFormatDate();
                String fileCompareDate = model.getFormatDate();
                int compareindex = currentCompareDate.compareTo(fileCompareDate);
                if (compareindex > 0) {
                    break;
                }
                insertpos++;
            }
            noHeadList.add(insertpos, itemModel);
            updateCount(itemModel, true);
            // The day part before the space is the group key.
            String date = itemModel.getFormatDate().split(" ")[0];
            if (!dateGroups.containsKey(date)) {
                CopyOnWriteArrayList<T> newmodelList = new CopyOnWriteArrayList<T>();
                // 找到要插入的位置
                for (Map.Entry<String, CopyOnWriteArrayList<T>> entry : dateGroups.entrySet()) {
                    // Rows run newest first, so groups with a later date come before the new one.
                    if (date.compareTo(entry.getKey()) < 0) {
                        // Each group list holds its category row as well as its items, so its size
                        // is the number of rows it fills. Example: newer groups of sizes 3 and 2
                        // give 5, then +1 for the head row gives index 6 for the new category row.
                        addtoposition += entry.getValue().size();
                    }
                }
                // In an empty list the head row is created first. In both branches the +1 steps
                // past the head, so a non-empty mediaList always starts with it.
                if (mediaList.size() == 0) {
                    T headModel = (T) new MediaModel();
                    headModel.setHeadView(true);
                    mediaList.add(0, headModel);
                    addtoposition += 1;
                    if (!local) {
                        SelectionManager.getInstance().setRemoteHeadAdded(true);
                    } else {
                        SelectionManager.getInstance().setLocalHeadAdded(true);
                    }
                } else {
                    addtoposition += 1;
                }
                // The category row takes the item's full formatted date, from which deleteItem
                // later derives the group key.
                T categoryModel = (T) new MediaModel();
                categoryModel.setCategory(true);
                categoryModel.setFormatDate(itemModel.getFormatDate());
                newmodelList.add(categoryModel);
                newmodelList.add(itemModel);
                mediaList.add(addtoposition, categoryModel);
                mediaList.add(addtoposition + 1, itemModel);
                dateGroups.put(date, newmodelList);
            } else {
                // mm.get(0) is the day's category row, so the new item is shown right after it, at
                // the top of the group. mm itself gets the item at its end; the delete methods
                // only read its size, its first element and the paths in it.
                CopyOnWriteArrayList<T> mm = dateGroups.get(date);
                if (mm.size() > 0) {
                    int startPos = mediaList.indexOf(mm.get(0));
                    mm.add(itemModel);
                    mediaList.add(startPos + 1, itemModel);
                }
            }
        }
        Log.i("zhej", "addItemReally: modelList:" + mediaList.size() + ",modelNoHeadList:" + noHeadList.size() + ",stateHashMap:" + dateGroups.size());
        // Message 7 makes the handler redraw the whole list once this insert is done.
        Message message = Message.obtain();
        message.what = 7;
        message.arg1 = addtoposition;
        uiHandler.sendMessage(message);
    }

    /**
     * Null items are dropped; anything else is handed to the UI thread, where the rows change.
     */
    public void addItem(T itemModel) {
        if (itemModel == null) {
            return;
        }
        Message message = new Message();
        message.what = 6;
        message.obj = itemModel;
        uiHandler.sendMessage(message);
    }

    /**
     * Head and category rows span the full row (4, or 3 when compact) and each media cell spans 1,
     * so a row holds 4 or 3 cells.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeadViewAt(position)) {
                        return compact ? 3 : headSpan;
                    } else if (isCategoryAt(position)) {
                        return compact ? 3 : categorySpan;
                    }
                    return normalSpan;
                }
            });

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (listener != null) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = ((GridLayoutManager) manager);
                // The lookup is reinstalled on every bind, so a change of compact shows up for
                // rows bound afterwards.
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (isHeadViewAt(position)) {
                            return compact ? 3 : headSpan;
                        } else if (isCategoryAt(position)) {
                            return compact ? 3 : categorySpan;
                        }
                        return normalSpan;
                    }
                });

            }
            // Only media cells are resized; head and category rows keep their layout sizes.
            if (holder.getItemViewType() == 32) {
                int statusHeight = ViewInjector.getStatusBarHeight(context);
                int screenW = (int) DensityUtils.getScreenWidth(context);
                float viewW = DensityUtils.getDisplayWidth(context);
                viewW = compact || !ViewInjector.statusBarShown ? viewW : viewW - statusHeight;// 非紧凑模式且显示状态栏时，减去状态栏的高度
                // The adjusted display width is compared against the screen width, with the
                // direction of the test flipped in compact mode.
                boolean hasSoftKeys = compact ? screenW > viewW : viewW > screenW;
                viewW = hasSoftKeys ? viewW : screenW;// 条件不成立时改用屏幕宽度
                float spanCount = compact ? 3.0f : 4.0f;
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                // Width is viewW minus 2.5dp gaps between columns and 8dp padding on both sides,
                // split over the columns. Example: with 2.5dp = 8px, 8dp = 24px, 4 columns and
                // viewW 1080: (1080 - 24 - 48) / 4 = 252 wide, and 252 * 9 / 16 = 141 high.
                params.width = (int) (Math.ceil(viewW - DensityUtils.dip2px(context, 2.5f) * (spanCount - 1) - DensityUtils
                        .dip2px(context, 8) * 2) / spanCount);
                params.height = params.width * 9 / 16;
                if (holder instanceof MediaViewHolder) {
                    MediaViewHolder viewHolder = (MediaViewHolder) holder;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.photoView.getLayoutParams();
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    // The photo gets the same width as the cell, except that the numerator is not
                    // rounded up, and is centred with 3px margins.
                    int w = (int) ((viewW - DensityUtils.dip2px(context, 2.5f) * (spanCount - 1) - DensityUtils.dip2px(context, 8)
                            * 2) / spanCount);
                    lp.width = w;
                    lp.height = w * 9 / 16;
                    lp.setMargins(3, 3, 3, 3);
                    viewHolder.photoView.setLayoutParams(lp);
                    viewHolder.photoView.setTag("");
                }
                holder.itemView.setLayoutParams(params);
            }
            // The listener fills in the content after sizing, for every view type.
            listener.onBindItem(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent passed in here is the RecyclerView itself.
        recyclerView = (RecyclerView) parent;
        if (viewType == 48) {
            View head = LayoutInflater.from(context).inflate(R.layout.gh2_recyleview_head, parent, false);
            RecyclerView.ViewHolder viewHolder = new HeaderViewHolder(head);
            return viewHolder;
        }
        RecyclerView.ViewHolder viewHolder;
        View v;
        if (viewType == 16) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gh2_panel_view_holder, parent, false);
            viewHolder = new PanelViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gh2_body_view_holder, parent, false);
            viewHolder = new MediaViewHolder(v);
        }
        return viewHolder;
    }

    /**
     * Re-reads the lists, then redraws on the main thread through message 5.
     */
    public void reloadData() {
        initData();
        uiHandler.sendEmptyMessage(5);
    }

    // 从列表中移除条目
    public void deleteItem(int position) {
        // The row is removed by object from mediaList and noHeadList, and every entry with the
        // same path is removed from its day group. No notify call is made here, so the caller must
        // refresh. Example: group [category, a, b]; deleting a leaves size 2 and the group stays;
        // deleting b next leaves 1, the category row, so the group and its row go.
        final MediaModel mediaModel = mediaList.get(position);
        String localPath = mediaModel.getFileLocalPath();
        String date = mediaModel.getFormatDate().split(" ")[0];
        noHeadList.remove(mediaModel);
        mediaList.remove(mediaModel);
        updateCount(mediaModel, false);
        CopyOnWriteArrayList<T> mediaList1 = null;
        if (dateGroups != null && localPath != null) {
            mediaList1 = dateGroups.get(date);
            if (mediaList1 != null) {
                // CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop does
                // not disturb it.
                for (T model : mediaList1) {
                    if (model != null && localPath.equals(model.getFileLocalPath())) {
                        mediaList1.remove(model);
                    }
                }
                if (mediaList1.size() < minGroupSize) {
                    dateGroups.remove(mediaList1.get(0).getFormatDate().split(" ")[0]);
                    mediaList.remove(mediaList1.get(0));
                }
            }
        }
    }

    /**
     * Nothing is redrawn here; the new mode applies at the next layout and bind.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;

    }


    public void release() {

    }

    public void setListener(ItemBindListener listener) {

        this.listener = listener;
    }

    // 从列表中移除条目并通知刷新
    public void updateDeleteItem(int position, MediaModel itemModel) {
        // The row removed is the one at position; itemModel is used only to remove the item from
        // noHeadList.
        final MediaModel mediaModel = mediaList.get(position);
        if (mediaModel != null) {
            String cmpStr = mediaModel.getFormatDate();
            String localPath = mediaModel.getFileLocalPath();
            noHeadList.remove(itemModel);
            mediaList.remove(position);
            updateCount(mediaModel, false);
            notifyItemRemoved(position);
            CopyOnWriteArrayList<T> mediaList1 = null;
            if (dateGroups != null && localPath != null) {
                String date = cmpStr.split(" ")[0];
                mediaList1 = dateGroups.get(date);
                if (mediaList1 != null) {
                    for (T model : mediaList1) {
                        if (model != null && localPath.equals(model.getFileLocalPath())) {
                            mediaList1.remove(model);
                        }
                    }
                    // Once only the category row is left, the group is dropped and the row above
                    // position is removed. With a group of one item that row is its category row.
                    // Example: rows [head, category, a], delete at 2; the group shrinks to size 1,
                    // so row 1 goes and [head] remains.
                    if (mediaList1.size() < minGroupSize) {
                        dateGroups.remove(date);
                        if (mediaList1.size() < minGroupSize) {
                            if (position - 1 < mediaList.size()) {
                                mediaList.remove(position - 1);
                                notifyItemRemoved(position - 1);
                                notifyItemRangeChanged(position, mediaList.size() - position);
                            } else {
                                mediaList.remove(mediaList.size() - 1);
                                notifyItemRemoved(mediaList.size() - 1);
                            }
                        }
                        updateEmptyState();
                        return;
                    }
                }
            }
            Log.i("zhej", "updateDeleteItem: modelList:" + mediaList.size() + ",modelNoHeadList:" + noHeadList.size() + ",stateHashMap:" + dateGroups
                    .size());
            updateEmptyState();
            // Rows from position to the end moved up by one, so they are rebound.
            notifyItemRangeChanged(position, mediaList.size() - position);

        }
    }

    /**
     * Full redraw on the calling thread, unlike reloadData, which also re-reads the lists.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

}
