/*
 * Holds the title view of the grid's header row, looked up once when the holder is created and
 * given a fixed starting text.
 */
package com.briritor.x9.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briritor.x9.R;

/**
 * 视频计数
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder{
    public TextView titleView;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_head);
        titleView.setText("视频多少");
    }
}
