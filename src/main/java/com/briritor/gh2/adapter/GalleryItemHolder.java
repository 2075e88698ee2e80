/*
 * Holds one gallery cell. bind turns an AttitudeData's type, enabled, ready and locked flags into
 * icon images and visibility. onClick sends taps on the delete, direction and point icons to a
 * GalleryItemListener, passing along the last bound point. The holder itself listens to all three
 * icons.
 */
package com.briritor.gh2.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.briritor.gh2.R;
import com.briritor.gh2.presenter.AttitudeData;

public class GalleryItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * The delete and direction callbacks get the point from the last bind, or null if bind has not
     * run.
     */
    public interface GalleryItemListener {
        void onPointClick();

        void onDirClick(AttitudeData point);

        void onDeleteClick(AttitudeData point);
    }

    ImageView pointIcon;
    ImageView dirIcon;
    ImageView deleteIcon;
    Button pointText;
    private GalleryItemListener listener;
    private AttitudeData point;
    /**
     * Time in milliseconds of the last point tap passed on; starting at 0 lets the first tap
     * through.
     */
    long lastClickTime = 0;

    public GalleryItemHolder(View itemView, GalleryItemListener listener) {
        super(itemView);
        pointIcon = itemView.findViewById(R.id.point_item);
        dirIcon = itemView.findViewById(R.id.dir_btn);
        deleteIcon = itemView.findViewById(R.id.del_btn);
        pointText = itemView.findViewById(R.id.point_v);
        this.listener = listener;
        deleteIcon.setOnClickListener(this);
        dirIcon.setOnClickListener(this);
        pointIcon.setOnClickListener(this);
    }

    public void bind(AttitudeData pr, int count) {
        this.point = pr;
        if (pr != null) {
            // Any type other than 1 or 2 leaves the image the recycled view already had.
            if (pr.getType() == 2)
                dirIcon.setImageResource(R.drawable.anticlockwise_icon);
            else if (pr.getType() == 1) dirIcon.setImageResource(R.drawable.clockwise_icon);

            if (pr.isEnabled()) {
                deleteIcon.setVisibility(View.VISIBLE);
            } else {
                deleteIcon.setVisibility(View.GONE);
            }
            if (pr.isReady()) {
                dirIcon.setVisibility(View.VISIBLE);
            } else {
                dirIcon.setVisibility(View.GONE);
            }
            // The level is shown 1-based, so level 0 reads as 1.
            pointText.setText(String.valueOf(pr.getLevel()+1));
            // Locked points show the bitmap as image on a fixed background and hide delete and
            // number. This step runs after the enabled check, so locked wins for the delete icon.
            if (pr.isLocked()) {
                deleteIcon.setVisibility(View.GONE);
                pointIcon.setImageBitmap(pr.getBitmap());
                pointIcon.setBackgroundResource(R.color.white_10);
                pointText.setVisibility(View.GONE);
            } else {
                pointIcon.setBackground(new BitmapDrawable(pr.getBitmap()));
                pointIcon.setImageBitmap(null);
                pointText.setVisibility(View.VISIBLE);
            }
            // Above 20 items, locked cells are hidden and unclickable. Otherwise they are shown
            // and locked cells become clickable again, while unlocked cells keep their old
            // clickable state.
            if (count > 20 && pr.isLocked()) {
                itemView.setVisibility(View.GONE);
                itemView.setClickable(false);
            } else {
                if (pr.isLocked()) itemView.setClickable(true);
                itemView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.del_btn) {
            if (listener != null) {
                listener.onDeleteClick(point);
            }
        } else if (v.getId() == R.id.dir_btn) {
            if (listener != null) {
                listener.onDirClick(point);
            }
        } else if (v.getId() == R.id.point_item) {
            // Point taps count only on locked items, and bind must have run first so that
            // point is set.
            if (point.isLocked() && listener != null) {
                // ignore taps that follow the previous one within 800 ms
                if ((System.currentTimeMillis() - lastClickTime <800))
                    return;
                lastClickTime = System.currentTimeMillis();
                listener.onPointClick();
            }
        }
    }
}
