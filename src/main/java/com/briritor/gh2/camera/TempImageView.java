package com.briritor.gh2.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The shutter flash over the preview: display shows it for a moment after a photo is taken. The
 * listener is the one the photo's thumbnail goes to.
 */
public class TempImageView extends ImageView {
    /**
     * Milliseconds the flash stays visible.
     */
    private static final int FLASH_TIME = 300;
    private CameraContainer.BitmapCallback listener;

    public TempImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CameraContainer.BitmapCallback listener) {
        this.listener = listener;
    }

    /** Shows the flash, then hides it; fromThumbnail is true for a video's thumbnail. */
    public void display(boolean fromThumbnail) {
        setVisibility(View.VISIBLE);
        // Posted to the view's queue, so the hide runs on the UI thread; each call posts its own
        // hide.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        }, FLASH_TIME);
    }
}
