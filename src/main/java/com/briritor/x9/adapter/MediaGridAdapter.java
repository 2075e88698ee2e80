/*
 * Shows one mode's media, local or remote, as a RecyclerView grid of a header row, one category
 * row per day and media cells, working on lists, a day map and counts held by SelectionManager.
 * insertModel keeps the flat row list, the date-sorted media list and the day map in step, then
 * posts a full refresh and an onMediaItemClick call through uiHandler. removeEntry and removeAt
 * change the same three structures and drop a day's category row once no item is left under it.
 * Every add or remove of a media item also adjusts the mode's photo or video count and re-binds
 * the header.
 */
package com.briritor.x9.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.album.entity.MediaModel;
import com.briritor.kernel.utils.DateUtil;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.x9.R;
import app.media.data.SelectionManager;
import app.handler.ItemEventBus;
import app.media.listener.ItemBindListener;
import app.media.listener.EditModeListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaGridAdapter<T extends MediaModel> extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> implements Handler.Callback {

    /**
     * Flat display list: the header at index 0, then for each day, newest first, a category row
     * followed by that day's items.
     */
    private CopyOnWriteArrayList<T> modelList;

    /**
     * Media items only, with no header or category rows, kept in descending formatDate order.
     */
    private CopyOnWriteArrayList<T> modelNoHeadList;

    /**
     * Maps a day key, the date part of formatDate, to that day's rows: its category row first,
     * then its items.
     */
    private HashMap<String, CopyOnWriteArrayList<T>> stateMap;

    private Context context;

    /**
     * Both handlers are created with this adapter as callback, so messages sent to either land in
     * handleMessage. The refreshes after inserts and count changes are posted through uiHandler.
     */
    private Handler addHandler;

    private Handler uiHandler;

    private SelectionManager cache = SelectionManager.getInstance();

    // 本地模式
    private boolean isLocalMode;

    private EditModeListener statusListener;

    // 占一行
    private int categorySpan = 4;

    // 占一行
    private int headSpan = 4;

    // 占一格
    private int itemSpan = 1;

    // 最小分组
    private int minGroupSize = 2;

    private ItemBindListener bindCallback;

    public void setBindCallback(ItemBindListener callback) {
        this.bindCallback = callback;
    }

    public MediaGridAdapter(Context _context, boolean isLocal, EditModeListener _statusListener) {
        // 是否是本地
        isLocalMode = isLocal;
        // Must come after isLocalMode is set, since loadData picks the local or remote lists by
        // it. loadData does not use context, so context can be assigned afterwards.
        loadData();
        context = _context;
        // 增加一个对象
        addHandler = ItemEventBus.getInstance().newThreadHandler(this);

        // 主线程
        uiHandler = ItemEventBus.getInstance().newMainHandlerWithCallback(this);

        statusListener = _statusListener;
    }

    /**
     * Codes: 5 refreshes everything, 6 inserts msg.obj, 7 refreshes and then passes the inserted
     * item to the listener, 11 re-binds row arg1. Returning true marks every message as handled,
     * unknown codes included.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 5:
                notifyDataSetChanged();
                break;
            case 6:
                insertModel((T) msg.obj);
                break;
            case 7:
                refreshAll(msg.arg1);
                statusListener.onMediaItemClick((MediaModel) msg.obj);
                break;
            case 11:
                notifyItemChanged(msg.arg1);
                break;
        }
        return true;
    }

    /**
     * 配置model
     * @param model
     */
    private void prepareModel(T model) {
        // When the file exists, its last-modified time becomes both the creation time and the
        // formatted date. The fixed-width "yyyy.MM.dd HH:mm:ss" form makes string order match time
        // order, which insertModel relies on. Every prepared model starts unselected.
        File file = new File(model.getFileLocalPath());
        if (file.exists()) {
            long time = file.lastModified();
            model.setCreateDate(time);
            model.setFormatDate(DateUtil.formatDate(time,"yyyy.MM.dd HH:mm:ss"));
        }
        model.setSelect(false);
    }

    /**
     * 插入对象
     * @param item
     */
    public void insertModel(T item) {
        // Stays 0 unless a new day group is created.
        int insertPosition = 0;
        prepareModel(item);
        if (item != null) {
            // 排序号
            int orderIndex = 0;
            // Stops at the first item older than the new one, so the list stays newest first.
            // Items with an equal date stay ahead of it.
            for (T model : modelNoHeadList) {
                if (item.getFormatDate().compareTo(model.getFormatDate()) > 0) {
                    break;
                }
                orderIndex++;
            }

            modelNoHeadList.add(orderIndex, item);
            // 更新计数状态
            updateCounts(item, true);

            // The day key is the part before the space, the "yyyy.MM.dd" date.
            String key = item.getFormatDate().split(" ")[0];
            if (!stateMap.containsKey(key)) {
                CopyOnWriteArrayList<T> itemList = new CopyOnWriteArrayList<T>();

                int databaseIndex = 0;
                // The offset counts the rows of every day later than this one, since rows run
                // newest first; the map's iteration order does not matter.
                for (Map.Entry<String, CopyOnWriteArrayList<T>> entry : stateMap.entrySet()) {
                    if (key.compareTo(entry.getKey()) < 0) {
                        databaseIndex += entry.getValue().size();
                    }
                }


                // The header row is created together with the first group. Both branches add 1 so
                // the offset skips the header at row 0.
                if (modelList.size() == 0) {
                    MediaModel head = new MediaModel();
                    head.setHeadView(true);
                    modelList.add(0, (T) head);
                    databaseIndex += 1;

                    // 放入视频统计
                    if (!isLocalMode) {
                        // Records in SelectionManager that this mode's header now exists.
                        SelectionManager.getInstance().setRemoteHeadAdded(true);
                    } else {
                        SelectionManager.getInstance().setLocalHeadAdded(true);
                    }
                } else {
                    databaseIndex += 1;
                }

                MediaModel categoryModel = new MediaModel();
                categoryModel.setCategory(true);
                categoryModel.setFormatDate(item.getFormatDate());
                itemList.add((T) categoryModel);
                itemList.add(item);

                // Example: with the header and two later days of 3 and 2 rows (category rows
                // included), the new category goes to 3 + 2 + 1 = 6 and the item to 7.
                insertPosition = databaseIndex;
                modelList.add(databaseIndex, (T) categoryModel);
                modelList.add(databaseIndex + 1, item);
                stateMap.put(key, itemList);
            } else {
                // For a known day the item goes directly under the category row, so the latest
                // insert shows first in its day whatever its time. The group list appends it last.
                CopyOnWriteArrayList<T> itemList = stateMap.get(key);
                if (itemList.size() > 0) {
                    int databaseIndex = modelList.indexOf((T) itemList.get(0));
                    itemList.add(item);
                    modelList.add(databaseIndex + 1, item);
                }
            }
        }
        // The refresh and listener call are posted to uiHandler, so they run on that handler's
        // thread and not the inserting one.
        Message m = Message.obtain();
        m.what = 7;
        m.arg1 = insertPosition;
        m.obj = item;
        uiHandler.sendMessage(m);
    }

    /**
     * 更新计数
     * @param model
     * @param add
     */
    private void updateCounts(MediaModel model, boolean add) {
        // Header and category rows are not media, so the counts skip them.
        if (model.isCategory() || model.isHeadView()) {
            return;
        }

        int delta = add ? 1 : -1;

        // Example: removing the last local video when there are no local photos leaves both counts
        // at 0. Rows 0 and 1, the header and the category row, are then reported removed, local
        // state is reset and the empty state is checked again.
        if (isLocalMode) {
            if (model.isVideo()) {
                SelectionManager.getInstance().setLocalVideoCount(SelectionManager.getInstance().getLocalVideoCount() + delta);
            } else {
                SelectionManager.getInstance().setLocalPhotoCount(SelectionManager.getInstance().getLocalPhotoCount() + delta);
            }

            if (SelectionManager.getInstance().getLocalPhotoCount() == 0 && SelectionManager.getInstance().getLocalVideoCount() == 0) {
                notifyItemRangeRemoved(0, 2);
                SelectionManager.getInstance().resetLocal();
                updateEmptyState();
            }

            // Re-binds row 0, the header, so it shows the new totals.
            Message m = Message.obtain();
            m.what =  11;
            m.arg1 = 0;
            uiHandler.sendMessage(m);
        } else {
            if (model.isVideo()) {
                SelectionManager.getInstance().setRemoteVideoCount(SelectionManager.getInstance().getRemoteVideoCount() + delta);
            } else {
                SelectionManager.getInstance().setRemotePhotoCount(SelectionManager.getInstance().getRemotePhotoCount() + delta);
            }

            // Unlike local mode, reaching zero here resets state without reporting the top two
            // rows as removed.
            if (SelectionManager.getInstance().getRemotePhotoCount() == 0&& SelectionManager.getInstance().getRemoteVideoCount() == 0) {
                SelectionManager.getInstance().resetRemote();
                updateEmptyState();
            }

            Message m = Message.obtain();
            m.what =  11;
            m.arg1 = 0;
            uiHandler.sendMessage(m);
        }
    }

    /**
     * 刷新数据
     * @param pos
     */
    private void refreshAll(int pos) {
        notifyDataSetChanged();
    }

    /**
     * 加载模式
     */
    private void loadData() {
        // The adapter then works on the lists and map SelectionManager returns for the mode.
        // reloadData calls this again to pick them up anew.
        if (isLocalMode) {
            modelList = cache.getLocalModelList();
            stateMap = cache.getLocalStateMap();
            modelNoHeadList = cache.getLocalModelNoHeadList();
        } else {
            modelList = cache.getRemoteModelList();
            stateMap = cache.getRemoteStateMap();
            modelNoHeadList = cache.getRemoteModelNoHeadList();
        }

        LogUtil.log("media", "initData: modelList:" + modelList.size()
                + ",modelNoHeadList:" + modelNoHeadList.size() + ",stateHashMap:"
                + stateMap.size());
    }

    @Override
    public int getItemCount() {
        if (modelList == null) {
            return 0;
        }
        return modelList.size();
    }


    private boolean isCategoryAt(int position) {
        // False for negative positions or an empty list. Callers must keep positions below the
        // list size.
        return modelList != null && modelList.size() > 0 && position >= 0 && modelList.get(position).isCategory();
    }

    private boolean isHeadViewAt(int position) {
        return modelList != null && modelList.size() > 0 && position >= 0 && modelList.get(position).isHeadView();
    }


    @Override
    public int getItemViewType(int position) {
        // View type codes: 48 for the header, 16 for a category row, 32 for every other row.
        // onCreateViewHolder maps each code to its holder.
        if (isHeadViewAt(position)) {
            return 48;
        } else if (isCategoryAt(position)) {
            return 16;
        }

        return 32;
    }

    /**
     * 为监听做准备布装
     * @param recyclerView
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

        // Only a GridLayoutManager gets the lookup. Header and category rows span 4 columns and
        // media cells 1, so in a four-column grid each title row fills a whole line.
        if (manager instanceof GridLayoutManager) {
            // 布局管理器
            ((GridLayoutManager) manager)
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (isHeadViewAt(position)) {
                                return headSpan;
                            } else if (isCategoryAt(position)) {
                                return categorySpan;
                            }
                            return itemSpan;
                        }
                    });
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 int position) {
        // All binding is delegated to bindCallback. With none set, holders keep their inflated
        // defaults.
        if (bindCallback != null) {
            bindCallback.onBindItem(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // The header layout is inflated with the adapter's context, the other rows with the
        // parent's.
        if (viewType == 48) {
            View panelView = LayoutInflater.from(context).inflate(
                    R.layout.x9_recyleview_head, parent, false);
            return new HeaderViewHolder(panelView);
        }
        RecyclerView.ViewHolder holder;

        if (viewType == 16) {
            View panelView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.x9_panel_view_holder, parent, false);
            holder = new PanelViewHolder(panelView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.x9_body_view_holder, parent, false);
            holder = new MediaViewHolder(itemView);
        }
        return holder;
    }

    public void reloadData() {
        // Rebinds the current mode's lists, then posts code 5 so the full refresh runs through
        // uiHandler.
        this.loadData();

        uiHandler.sendEmptyMessage(5);
    }

    /**
     * 实体去掉
     * @param removeAt
     */
    public void removeEntry(int removeAt) {
        // The removal is reported at the model's stored getItemPosition, not at removeAt.
        MediaModel removeModel = modelList.get(removeAt);
        String sourcePath = removeModel.getFileLocalPath();
        String date = removeModel.getFormatDate().split(" ")[0];

        modelNoHeadList.remove(removeModel);
        modelList.remove(removeModel);
        notifyItemRemoved(removeModel.getItemPosition());

        updateCounts(removeModel, false);

        // Entries matching sourcePath are dropped from the day group. A CopyOnWriteArrayList
        // iterates over a snapshot, so removing inside the loop does not throw. A group below
        // minGroupSize (2) holds only its category row, e.g. [category, photo] after the photo
        // goes, so the key and the category row are removed too.
        if (stateMap != null && sourcePath != null) {
            CopyOnWriteArrayList<T> models = stateMap.get(date);
            if (models != null) {
                for (MediaModel model : models) {
                    if (model != null && sourcePath.equals(model.getFileLocalPath())) {
                        models.remove(model);
                    }
                }

                if (models.size() < minGroupSize) {
                    stateMap.remove(models.get(0).getFormatDate().split(" ")[0]);

                    modelList.remove(models.get(0));
                    notifyItemRemoved(models.get(0).getItemPosition());
                }
            }
        }
    }

    /**
     * 删除位置
     * @param removeAt
     */
    public void removeAt(int removeAt) {
        MediaModel removeModel = modelList.get(removeAt);
        if (removeModel == null) {
            return;
        }
        String date = removeModel.getFormatDate();
        String sourcePath = removeModel.getFileLocalPath();

        modelNoHeadList.remove(removeModel);
        modelList.remove(removeAt);
        updateCounts(removeModel, false);
        notifyItemRemoved(removeAt);

        if (stateMap != null && sourcePath != null) {
            CopyOnWriteArrayList<T> models = stateMap.get(date.split(" ")[0]);
            if (models != null) {
                for (MediaModel model : models) {
                    if (model != null && sourcePath.equals(model.getFileLocalPath())) {
                        models.remove(model);
                    }
                }

                // Example: with [header, category, item] and removeAt 2, the list becomes [header,
                // category]. The group now holds only its category row, so row 1 goes as well,
                // leaving [header]. The method then checks the empty state and returns early.
                if (models.size() < minGroupSize) {
                    stateMap.remove(date.split(" ")[0]);
                    if (models.size() < minGroupSize) {
                        if (removeAt - 1 < modelList.size()) {
                            modelList.remove(removeAt - 1);
                            notifyItemRemoved(removeAt - 1);

                            notifyItemRangeChanged(removeAt, modelList.size()
                                    - removeAt);
                        } else {
                            modelList.remove(modelList.size() - 1);
                            notifyItemRemoved(modelList.size() - 1);
                        }
                    }

                    updateEmptyState();
                    return;
                }
            }
        }

        updateEmptyState();
        // Rows from removeAt to the end have shifted up by one, so they are re-bound to pick up
        // their new positions.
        notifyItemRangeChanged(removeAt, modelList.size() - removeAt);
    }

    private void updateEmptyState() {
        // A null list counts as empty, the same as size 0. The listener is optional.
        if (modelList != null) {
            if (modelList.size() == 0) {
                if (statusListener != null)
                    statusListener.onEmptyChanged(true);
            } else {
                if (statusListener != null)
                    statusListener.onEmptyChanged(false);
            }
        } else {
            if (statusListener != null)
                statusListener.onEmptyChanged(true);
        }
    }

    public void release() {
    }

    public void refresh() {
        notifyDataSetChanged();
    }

}
