/*
 * Shows a list of resolution strings with at most one row checked. The caller picks that row
 * through setSelectedPosition, and getView gives only that row the check icon and highlight color.
 * It dims every row to 60% opacity while the session is not connected.
 */
package com.briritor.gh2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.utils.FontUtils;

import java.util.List;

public class ResolutionListAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    private LayoutInflater inflater;
    /**
     * The value -1 matches no position, so no row shows the check icon until setSelectedPosition
     * is called.
     */
    private int selectedPosition = -1;


    public ResolutionListAdapter(Context context, List<String> resolutions, ResolutionListener listener) {
        this.context = context;
        this.items = resolutions;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public interface ResolutionListener {

    }

    /**
     * Only the field is stored, so the new check mark appears only when the rows are drawn again.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ResolutionViewHolder holder;
        // A new row is inflated and its children are looked up once, then kept in the tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ResolutionViewHolder();
            convertView = inflater.inflate(R.layout.video_resolution_list_item, null);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_usage_scenario);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_video_title);
            holder.checkedIcon = (ImageView) convertView.findViewById(R.id.iv_checked);
            FontUtils.applyFont(context.getAssets(), holder.titleView);
            convertView.setTag(holder);
        } else {
            holder = (ResolutionViewHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position));

        // Alpha is set in both branches because a recycled view keeps the value from the row it
        // showed before.
        if (SessionManager.getInstance().isConnected()) {
            holder.rootLayout.setAlpha((float) 1.0);
        } else {
            holder.rootLayout.setAlpha((float) 0.6);
        }

        // The else branch must undo the icon and color, because a recycled view may have been the
        // selected row. INVISIBLE keeps the icon's space.
        if (selectedPosition == position) {
            holder.checkedIcon.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.gh2_text_color));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.setting_item_font));
            holder.checkedIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class ResolutionViewHolder {
        public RelativeLayout rootLayout;
        public TextView titleView;
        public ImageView checkedIcon;
    }
}
