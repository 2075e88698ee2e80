package com.google.blockly.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the block editor library's stick scale (the library is not served by any
 * registry): a ruler from -10 to +10 with a marker on the chosen value; touching or dragging along
 * it picks the value under the finger.
 */
public class BlocklyScaleView extends View {
    public static final int MIN = -10;
    public static final int MAX = 10;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private OnScaleViewChangeListener listener;

    public interface OnScaleViewChangeListener {
        void onProgressChanged(int progress);
    }

    public BlocklyScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScaleViewChangeListener(OnScaleViewChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(MIN, Math.min(MAX, progress));
        if (listener != null) {
            listener.onProgressChanged(this.progress);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() > 0) {
            setProgress(Math.round(MIN + (MAX - MIN) * event.getX() / getWidth()));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) (MAX - MIN);
        paint.setColor(Color.GRAY);
        for (int i = 0; i <= MAX - MIN; i++) {
            canvas.drawLine(i * step, getHeight() / 2f, i * step, getHeight(), paint);
        }
        paint.setColor(Color.rgb(30, 136, 229));
        canvas.drawCircle((progress - MIN) * step, getHeight() / 4f, getHeight() / 4f, paint);
    }
}
