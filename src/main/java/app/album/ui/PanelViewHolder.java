/*
 * Holds a date panel row's title and its select-all area with label and icon, all found by id in
 * the inflated layout.
 */
package app.album.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.album.R;
import com.briritor.kernel.utils.FontUtils;

public class PanelViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public RelativeLayout selectLayout;
    public TextView allSelectView;
    public ImageView selectIcon;



    public PanelViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title_description);
        selectLayout = (RelativeLayout) itemView.findViewById(R.id.right_select);
        allSelectView = (TextView) itemView.findViewById(R.id.all_select);
        selectIcon = (ImageView) itemView.findViewById(R.id.icon_select);
        // Only the two TextViews get the shared font; the select layout and icon are left as
        // inflated.
        FontUtils.applyFont(itemView.getContext().getAssets(), titleView, allSelectView);

    }
}
