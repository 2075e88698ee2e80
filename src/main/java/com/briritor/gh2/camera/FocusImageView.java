package com.briritor.gh2.camera;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briritor.gh2.R;

/**
 * The focus frame over the preview: shown at the touched point while focusing, then marked as
 * focused or failed; a long press locks focus and exposure until the lock is cleared.
 */
public class FocusImageView extends ImageView {
    /**
     * Set by showLock and cleared by clearLock; while set, focusing and success both show the lock
     * image.
     */
    private boolean locked;

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startFocus(Point point) {
        // Only a RelativeLayout parent lets the frame move to the point; under any other parent it
        // stays where it is.
        if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            // Centres the frame on the point using its current laid-out size.
            params.leftMargin = point.x - getWidth() / 2;
            params.topMargin = point.y - getHeight() / 2;
            setLayoutParams(params);
        }
        setImageResource(locked ? R.drawable.gh2_focus_lock : R.drawable.gh2_focus_focusing);
        setVisibility(View.VISIBLE);
    }

    public void onFocusSuccess() {
        setImageResource(locked ? R.drawable.gh2_focus_lock : R.drawable.gh2_focus_focused);
    }

    public void onFocusFailed() {
        // A failure shows the failed image even while locked.
        setImageResource(R.drawable.gh2_focus_failed);
    }

    public void showLock() {
        locked = true;
        setImageResource(R.drawable.gh2_focus_lock);
        setVisibility(View.VISIBLE);
    }

    public void clearLock() {
        locked = false;
    }

    public boolean isLocked() {
        return locked;
    }
}
