/*
 * Holds the title text and select-all button of a date category row, looks them up once in the
 * constructor and gives both the app font through FontUtils.
 */
package com.briritor.gh2.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.kernel.utils.FontUtils;

public class PanelViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public Button allSelectButton;
    public PanelViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title_description);
        allSelectButton = (Button) itemView.findViewById(R.id.btn_all_select);
        FontUtils.applyFont(itemView.getContext().getAssets(),titleView,allSelectButton);
    }
}
