/*
 * Displays upgrade notes as list rows, each showing an UpdateItem's system name and its content.
 * The list is held by reference and read on every call. Rows are recycled with a holder kept in
 * the view's tag.
 */
package com.briritor.gh2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.kernel.upgrade.api.UpdateItem;
import com.briritor.kernel.utils.FontUtils;

import java.util.List;

public class UpdateContentAdapter extends BaseAdapter {
    List<UpdateItem> items;
    Context context;

    public UpdateContentAdapter(List<UpdateItem> items, Context context) {
        super();
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup group) {
        UpdateDetailHolder holder;
        View convertView = view;
        // New rows are inflated without a parent, and their two text views are cached in a holder
        // stored as the tag.
        if (convertView == null) {
            holder = new UpdateDetailHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.gh2_item_update_detail, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_sysname);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_sys_content);
            convertView.setTag(holder);
        } else {
            holder = (UpdateDetailHolder) convertView.getTag();
        }
        // The font is applied on every call, including for recycled rows, not only when a row is
        // inflated.
        FontUtils.applyFont(context.getAssets(),
                holder.contentText, holder.titleText);
        // Title and content both come from the entry at pos.
        holder.titleText.setText(items.get(pos).getSysName());
        holder.contentText.setText(items.get(pos).getSysContent());
        return convertView;
    }

    private class UpdateDetailHolder {
        TextView titleText;
        TextView contentText;
    }

}
