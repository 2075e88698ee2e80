/*
 * Draws a flat progress bar. Each setter stores its value and calls invalidate, and onDraw then
 * paints the whole bar in the back colour and a front part from the left edge, sized by the
 * current count's share of the maximum.
 */
package com.briritor.album.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat bar whose front part, in the front colour, grows with the current count out of the
 * maximum count.
 */
public class MediaDownloadProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int frontColor = 0xFFFF581E;
    private float maxCount = 100f;
    private float currentCount;

    public MediaDownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrontColor(int frontColor) {
        this.frontColor = frontColor;
        invalidate();
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(float currentCount) {
        // The count is capped at the maximum set at this moment, so the front never passes the
        // right edge. For example, 150 with a maximum of 100 is stored as 100.
        this.currentCount = Math.min(currentCount, maxCount);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0x33FFFFFF);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(frontColor);
        // The front width is width * current / max, so on a 200 px bar a count of 25 out of 100
        // fills 50 px.
        canvas.drawRect(0, 0, getWidth() * currentCount / maxCount, getHeight(), paint);
    }
}
