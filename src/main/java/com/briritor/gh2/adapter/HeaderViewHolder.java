/*
 * Holds a list header whose title view gets a fixed escaped string and the app font once, at
 * creation, so binding needs no further setup.
 */
package com.briritor.gh2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.kernel.utils.FontUtils;

public class HeaderViewHolder extends RecyclerView.ViewHolder{

    public TextView titleView;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_head);
        titleView.setText("\u89c6\u9891\u591a\u5c11");
        Context context = itemView.getContext();
        FontUtils.applyFont(context.getAssets(),titleView);
    }
}
