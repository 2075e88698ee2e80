/*
 * A slider view that stores a 0 to 100 progress and draws it as a track, a filled part and a knob.
 * Touches set the progress from the finger's x, redraw the view and report the new value to the
 * listener. setProgress also redraws but reports nothing. The view's height sets the knob's
 * radius, and that radius sets how far the track is inset at each end.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider from 0 to 100: a track with a round knob that a finger drags. While it is
 * disabled it is drawn faded and ignores touches.
 */
public class DragImageView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A double because touches give fractions; setProgress only ever stores whole numbers.
     */
    private double progress;
    private OnSeekBarChangeListener listener;

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Clamps to 0..100, so setProgress(150) stores 100; the listener is not told, so only drags
     * are reported.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * Half the height, so the knob fills the view's height; the track is inset by this radius at
     * both ends so the knob never runs past the edges.
     */
    private float knobRadius() {
        return getHeight() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed while the slider is disabled.
        if (!isEnabled()) {
            return false;
        }
        float radius = knobRadius();
        float span = getWidth() - 2 * radius;
        // The span is zero or less when the width is at most the height; returning here avoids
        // dividing by it.
        if (span <= 0) {
            return false;
        }
        // Down, move and up events all set the value. With width 200 and height 40, the radius is
        // 20 and the span 160, so x = 100 gives (100 - 20) * 100 / 160 = 50.
        progress = Math.max(0, Math.min(100, (event.getX() - radius) * 100 / span));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(progress);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = knobRadius();
        // The inverse of the touch mapping: progress 50 on that 200-wide view puts the knob at 20
        // + 50 * 160 / 100 = 100.
        float knobX = radius + (float) (progress * (getWidth() - 2 * radius) / 100);
        paint.setColor(isEnabled() ? 0xFF9E9E9E : 0x4D9E9E9E);
        paint.setStrokeWidth(radius / 3);
        canvas.drawLine(radius, radius, getWidth() - radius, radius, paint);
        paint.setColor(isEnabled() ? 0xFFFF4C31 : 0x4DFF4C31);
        // The fill is drawn over the full track, from its left end up to the knob.
        canvas.drawLine(radius, radius, knobX, radius, paint);
        canvas.drawCircle(knobX, radius, radius, paint);
    }

    public interface OnSeekBarChangeListener {
        /**
         * @param progress 0 to 100, from a drag
         */
        void onProgressChanged(double progress);
    }
}
