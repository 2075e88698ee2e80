/*
 * Shows one row per update entry, with the system name and its update content, reusing row views
 * through a holder kept in the tag. setUpdates swaps the list and redraws.
 */
package com.briritor.x9.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.x9.R;

import java.util.List;

public class UpdateDetailAdapter extends BaseAdapter {
    Context context;
    List<UpfirewareDto> updates;

    public UpdateDetailAdapter(List<UpfirewareDto> updates, Context context) {
        this.updates = updates;
        this.context = context;
    }

    /**
     * Replaces the list reference and triggers a redraw. The list must be non-null, because
     * getCount reads its size.
     */
    public void setUpdates(List<UpfirewareDto> updates) {
        this.updates = updates;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return updates.size();
    }

    @Override
    public Object getItem(int position) {
        return updates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailHolder detailHolder;
        View currentView = convertView;
        // New rows are inflated without a parent. Fonts are applied only here, once per created
        // view, and recycled rows keep them.
        if (currentView == null) {
            detailHolder = new DetailHolder();
            currentView = LayoutInflater.from(context).inflate(R.layout.x9_item_update_detail, null);
            detailHolder.sysNameView = currentView.findViewById(R.id.tv_sysname);
            detailHolder.sysContentView = currentView.findViewById(R.id.tv_sys_content);

            FontUtils.applyFont(context.getAssets(), detailHolder.sysNameView);
            FontUtils.applyFont(context.getAssets(), detailHolder.sysContentView);
            currentView.setTag(detailHolder);
        } else {
            detailHolder = (DetailHolder) currentView.getTag();
        }
        // The name is shown after getSysPrefix's prefix for its position.
        detailHolder.sysNameView.setText(getSysPrefix(position) + updates.get(position).getSysName());
        detailHolder.sysContentView.setText(updates.get(position).getUpdateContent());
        return currentView;
    }

    /**
     * Both branches return the same value, so row 0 gets the same prefix as every other row.
     */
    public String getSysPrefix(int position) {
        if (position == 0) {
            return "";
        }
        return "";
    }

    private class DetailHolder {
        TextView sysNameView;
        TextView sysContentView;
    }
}
