/*
 * Shows AttitudeData points in a RecyclerView and forwards holder clicks to a PresenterView. The
 * list is shared with the caller and is copy-on-write. Its last entry is a trailing slot: new
 * points go just before it, and only the entry before it is enabled. recyclerView is captured in
 * onCreateViewHolder, so onDeleteClick needs a holder to exist first.
 */
package com.briritor.gh2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.gh2.R;
import com.briritor.gh2.presenter.AttitudeData;
import com.briritor.gh2.presenter.PresenterView;
import com.briritor.kernel.utils.DensityUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class GalleryAdapter extends RecyclerView.Adapter implements GalleryItemHolder.GalleryItemListener {
    private CopyOnWriteArrayList<AttitudeData> items = new CopyOnWriteArrayList<>();
    private Context context;
    private PresenterView presenter;
    private RecyclerView recyclerView;
    public GalleryAdapter(Context context, CopyOnWriteArrayList<AttitudeData> items, PresenterView pre) {
        this.items = items;
        this.context = context;
        this.presenter = pre;
    }

    @Override
    public void onPointClick() {
        if (presenter != null) presenter.onStart();
    }

    @Override
    public void onDirClick(AttitudeData pr) {
        // Type 1 becomes 2 and any other type becomes 1; the presenter gets the new type and the
        // index.
        if (pr != null) {
            int index = items.indexOf(pr);
            AttitudeData ppr = items.get(index);
            ppr.setType((byte) (pr.getType() == 1 ? 2 : 1));
            presenter.onStatusChanged(ppr.getType(), index);
        }
    }

    @Override
    public void onDeleteClick(AttitudeData pr) {
        // The index is read before removal, while the presenter is given the count after it.
        int index = items.indexOf(pr);
        items.remove(pr);
        presenter.onAttitudeChanged(pr,getItemCount());
        // At index 19 the whole list is rebound and scrolled by the margin plus 8 pixels.
        // Otherwise the previous point is re-enabled and only the removed row is animated out.
        if (index == 19) {
            notifyDataSetChanged();
            recyclerView.scrollBy((int) DensityUtils.dpToPx(context, context.getResources().getDimension(R.dimen.gh2_normal_margin)) + 8, 0);
        } else {
            if ((index - 1) >= 0) {
                items.get(index - 1).setEnabled(true);
                notifyItemChanged(index - 1);
            }
            notifyItemRemoved(index);
            recyclerView.scrollBy((int) DensityUtils.dpToPx(context, context.getResources().getDimension(R.dimen.gh2_normal_margin)), 0);
        }
    }

    public void addItem(AttitudeData pr) {
        // With 3 items the point goes to index 2 and the slot moves to 3; on an empty list the
        // index is -1 and add throws.
        int index = items.size() - 1;
        items.add(index, pr);
        notifyDataSetChanged();
    }

    /**
     * Drops leading unlocked points up to the first locked one; the loop walks a snapshot, so
     * removing during it is allowed.
     */
    public void removeUnfinished() {
        if (items.size() <= 1)
            return;
        for (AttitudeData p : items) {
            if (p.isLocked()) break;
            else items.remove(p);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GalleryItemHolder h = (GalleryItemHolder) holder;
        if(items.size()>0){
            AttitudeData pr= items.get(position);
            // The enabled flag is recomputed on each bind, so only the point just before the
            // trailing slot keeps it.
            if (position == items.size() - 2) {
                pr.setEnabled(true);
            } else {
                pr.setEnabled(false);
            }
            h.bind(pr, items.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        recyclerView = (RecyclerView) parent;
        View inflate = LayoutInflater.from(context).inflate(R.layout.gh2_gallery_item_layout, parent, false);
        return new GalleryItemHolder(inflate, this);
    }
}
