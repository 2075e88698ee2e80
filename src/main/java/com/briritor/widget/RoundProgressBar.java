/*
 * Turns a 0 to 100 value into a ring drawing. setProgress clamps and stores the value, then
 * invalidates; onDraw works out the ring's bounds afresh on each pass and draws a faint full
 * track, the filled arc over it, and then, if asked, the number. drawDigital and textSize are
 * package-visible so that a subclass such as DownRoundProgress can hide the number or resize it.
 */
package com.briritor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to 100, with the percentage
 * written in its middle.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;
    boolean drawDigital = true;
    float textSize;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
    }

    public int getProgress() {
        return progress;
    }

    /**
     * @param progress 0 to 100; values outside are held to that range
     */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float strokeWidth = getResources().getDisplayMetrics().density * 4;
        float half = strokeWidth / 2;
        // The stroke is 4 dp and is centred on the path, so insetting by half of it keeps the ring
        // inside the view. At density 2 the stroke is 8 px and the inset is 4 px.
        ring.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0x33FFFFFF);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(0xFFFF581E);
        // -90 degrees is twelve o'clock, so progress 25 sweeps 90 degrees clockwise.
        canvas.drawArc(ring, -90, 360f * progress / 100, false, paint);
        if (drawDigital) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // The ascent is negative, so this centres the glyphs vertically on the view.
            float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(progress + "%", getWidth() / 2f, baseline, paint);
        }
    }
}
