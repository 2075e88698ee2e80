/*
 * Lists tip strings as numbered rows, each with a label and a message, reusing row views through a
 * holder kept in the view's tag.
 */
package com.briritor.x9.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;

import java.util.List;

public class TipListAdapter extends BaseAdapter {
    Context context;
    private List<String> tips;

    public TipListAdapter(Context context ,List<String> tips) {
        this.context = context;
        this.tips = tips;
    }

    @Override
    public int getCount() {
        // The tips list must be non-null, since count and item index it directly. The id is simply
        // the position.
        return tips.size();
    }

    @Override
    public Object getItem(int position) {
        return tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TipHolder tipHolder;
        View resultView = convertView;
        // A new row is inflated without a parent and its two text views are stored in the tag.
        // Recycled rows read them back.
        if(convertView == null){
            tipHolder = new TipHolder();
            resultView =  LayoutInflater.from(context).inflate(R.layout.item_graphic_tip,null);
            tipHolder.labelView = (TextView)resultView.findViewById(R.id.tv_one_label);
            tipHolder.messageView = (TextView)resultView.findViewById(R.id.tv_one_message);
            resultView.setTag(tipHolder);
        }else{
            tipHolder = (TipHolder) resultView.getTag();
        }
        // Integer addition runs before string concatenation, so position 0 shows "1." and position
        // 4 shows "5.".
        tipHolder.labelView.setText(position +1 +".");
        tipHolder.messageView.setText(tips.get(position));

        // The font is applied on every bind, recycled rows included.
        FontUtils.applyFont(context.getAssets(),tipHolder.labelView,tipHolder.messageView);
        return resultView;
    }

    private class TipHolder{
        TextView labelView;
        TextView messageView;
    }
}
