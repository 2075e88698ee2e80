/*
 * Zooms the view itself through its scaleX and scaleY while a two-finger pinch goes on, pivoting
 * on the pinch's focus point.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that two fingers zoom, from its normal size up to {@link #MAX_SCALE} times, about
 * the point between the fingers.
 */
public class GH2ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public GH2ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch factor multiplies the running scale and the result is clamped to
                // 1..MAX_SCALE, so 3 × 1.5 = 4.5 becomes 4 and the view never shrinks below its
                // normal size.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Every touch is consumed, so a parent never receives one.
        return true;
    }
}
