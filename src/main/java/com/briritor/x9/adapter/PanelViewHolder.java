/*
 * Holds the views of a day's category row in MediaGridAdapter's grid: its title text and its
 * select-all button.
 */
package com.briritor.x9.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;

/**
 * 全选布局
 */
public class PanelViewHolder  extends RecyclerView.ViewHolder{
    public TextView titleView;
    public TextView selectAllButton;

    public PanelViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.title_description);
        selectAllButton = (TextView) itemView.findViewById(R.id.btn_all_select);
        // Applies the asset font to both texts once, when the holder is created.
        FontUtils.applyFont(itemView.getContext().getAssets(),titleView,selectAllButton);
    }
}
