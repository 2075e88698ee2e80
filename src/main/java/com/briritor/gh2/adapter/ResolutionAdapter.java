/*
 * Lists resolution strings with one checked row. setSelectedIndex stores the position that shows
 * the check icon and highlight colour, and getView applies it as rows are drawn. setSelectedIndex
 * does not notify the list, so the caller must trigger a redraw before the change shows.
 */
package com.briritor.gh2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.kernel.utils.FontUtils;

import java.util.List;

public class ResolutionAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> items;
    /**
     * -1 matches no position, so no row is checked until an index is set.
     */
    private int selectedIndex=-1;

    public ResolutionAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedIndex(int index){
        this.selectedIndex=index;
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
        ResolutionItemHolder holder;
        View view=convertView;
        // Only new views are inflated and given the font; recycled ones reuse the holder from
        // their tag.
        if(null==convertView){
            view=inflater.inflate(R.layout.video_resolution_list_item,null);
            holder=new ResolutionItemHolder();
            holder.titleText=(TextView)view.findViewById(R.id.tv_video_title);
            holder.checkIcon=(ImageView)view.findViewById(R.id.iv_checked);
            FontUtils.applyFont(context.getAssets(),holder.titleText);
            view.setTag(holder);
        }else{
            holder=(ResolutionItemHolder)convertView.getTag();
        }
        holder.titleText.setText(items.get(position));
        // Both branches set the icon and the colour, because a recycled row may carry the other
        // state. INVISIBLE keeps the icon's space, so the row's layout does not shift.
        if(selectedIndex==position){
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.gh2_text_color));
        }else{
            holder.checkIcon.setVisibility(View.INVISIBLE);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.setting_item_font));
        }
        return view;
    }

    class ResolutionItemHolder{
        public TextView titleText;
        public ImageView checkIcon;
    }
}
