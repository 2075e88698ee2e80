/*
 * Holds the views of one full-size preview item: its container layout, a zoomable PhotoDraweeView
 * and a loading ProgressBar, found by id in the given view.
 */
package app.album.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.example.album.R;

import me.relex.photodraweeview.PhotoDraweeView;

public class PreviewViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout itemLayout;
    public PhotoDraweeView photoView;
    public ProgressBar loadingBar;

    public PreviewViewHolder(View view) {
        super(view);
        itemLayout = (RelativeLayout) view.findViewById(R.id.rl_item);
        photoView = (PhotoDraweeView) view.findViewById(R.id.photo_drawee_view);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading);

    }

    /**
     * res is a drawable or color resource id applied to the container layout.
     */
    public void setItemBackground(int res)
    {
        itemLayout.setBackgroundResource(res);
    }
}
