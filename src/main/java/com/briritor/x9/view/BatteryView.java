/*
 * Draws a vertical battery icon: a background bitmap, then a white outline of a small cap on a
 * body, then fills that show the charge. setPercent stores the level and redraws. draw fills part
 * of the body for levels below 90, and fills the whole body plus part of the cap for 90 and up.
 * The geometry fields are converted once from dp to pixels in initView and are shared by every
 * draw helper. The background is recycled on detach and decoded again on attach, and its size
 * alone sets the measured size.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.briritor.x9.R;

/**
 * 电量自定义view
 */

public class BatteryView extends View {
    /**
     * Sizes below are given in dp and converted to pixels in initView, which every constructor
     * calls.
     */
    private Bitmap backgroundBitmap;
    private Paint paint;
    private float strokeWidth = 0.8f;
    private int percent;
    private int lowThreshold = 70;
    /**
     * The cap spans y from 0 to borderWidth starting at capX, and the body spans from borderWidth
     * down to bodyBottom; offsetX and offsetY place the whole shape inside the background.
     */
    private float capWidth = 2.0f, capX = 1.66f, bodyWidth = 5.3f, bodyHeight = 8.0f, bodyBottom, levelStep, capStep, offsetX = 8.0f;
    private float offsetY = 6.0f;
    private float borderWidth = 1.0f;
    private int lowColor = Color.argb(255, 255, 44, 44);
    private int trackColor = Color.argb(25, 255, 255, 255);
    private int capSteps = 10;
    /**
     * With 10 cap steps this is 90, so levels 1 to 89 fill only the body and levels 90 to 100 also
     * fill the cap, one step per level.
     */
    private int levelSteps = capSteps * 9;
    private int fillColor = Color.argb(255, 255, 255, 255);

    public BatteryView(Context context) {
        super(context);
        initView(context, null);
    }

    private float dpToPx(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    private void drawCap(Canvas canvas) {
        RectF rectF = new RectF();
        rectF.set(capX, 0, capX + capWidth, borderWidth);
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectF, paint);
    }

    private void drawBody(Canvas canvas) {
        RectF rectF = new RectF();
        rectF.set(0, borderWidth, bodyWidth, bodyBottom);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectF, paint);
    }

    private void drawOutline(Canvas canvas) {
        Path path = new Path();
        path.moveTo(capX, 0);
        path.lineTo(capX + capWidth, 0);
        path.lineTo(capX + capWidth, borderWidth);
        path.lineTo(bodyWidth, borderWidth);
        path.lineTo(bodyWidth, bodyBottom);
        path.lineTo(0, bodyBottom);
        path.lineTo(0, borderWidth);
        path.lineTo(capX, borderWidth);
        path.lineTo(capX, 0);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.battery_bg);
        offsetY = dpToPx(offsetY);
        offsetX = dpToPx(offsetX);
        borderWidth = dpToPx(borderWidth);
        bodyHeight = dpToPx(bodyHeight);
        capWidth = dpToPx(capWidth);
        capX = dpToPx(capX);
        bodyWidth = dpToPx(bodyWidth);
        // Must follow the conversions above, because these derived values combine sizes that are
        // already in pixels; running initView again would convert the same fields a second time.
        bodyBottom = borderWidth + bodyHeight;
        capStep = (borderWidth) / capSteps;
        levelStep = (bodyHeight) / levelSteps;

    }

    private void drawPartialLevel(Canvas canvas) {
        // emptyLevel counts the unfilled steps from the top. For example, percent 45 gives 45, so
        // y1 lands at borderWidth plus half of bodyHeight and the lower half is filled.
        int emptyLevel = levelSteps - percent;
        float y1 = borderWidth + emptyLevel * levelStep;

        RectF rectF_bottom = new RectF();
        rectF_bottom.set(0, borderWidth, bodyWidth, y1);
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectF_bottom, paint);

        // An emptyLevel of 70 or more, meaning a level of 20 or below, paints the filled part in
        // the low colour instead of the fill colour.
        if (emptyLevel >= lowThreshold) {
            RectF rectF_up = new RectF();
            rectF_up.set(0, y1, bodyWidth, bodyBottom);
            paint.setColor(lowColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rectF_up, paint);
        } else {
            RectF rectF_up = new RectF();
            rectF_up.set(0, y1, bodyWidth, bodyBottom);
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rectF_up, paint);
        }

    }

    private void drawFullLevel(Canvas canvas) {
        // capSteps * 10 is 100, so percent 95 gives an emptyLevel of 5 and y1 at half the cap
        // height: the upper half keeps the track colour and the lower half is filled.
        int emptyLevel = capSteps * 10 - percent;
        float y1 = emptyLevel * capStep;
        RectF rectF_bottom = new RectF();
        rectF_bottom.set(capX, 0, capX + capWidth, y1);
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectF_bottom, paint);

        RectF rectF_up = new RectF();
        rectF_up.set(capX, 0 + y1, capX + capWidth, borderWidth);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectF_up, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        // The translate affects everything drawn later in this call, so the helpers work in
        // coordinates relative to the battery's top-left corner.
        canvas.translate(offsetX, offsetY);
        drawOutline(canvas);
        // At level 0 only the outline is drawn over the background.
        if (percent == 0) {
            return;
        }
        if (percent >= levelSteps) {
            drawFullLevel(canvas);
            drawBody(canvas);
        } else {
            drawCap(canvas);
            drawPartialLevel(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.battery_bg);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycled on detach and decoded again in onAttachedToWindow when the view is reattached.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs; the view takes exactly the background bitmap's size.
        setMeasuredDimension(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
    }

    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }

    public BatteryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BatteryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
}
