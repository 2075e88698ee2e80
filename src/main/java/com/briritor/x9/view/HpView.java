/*
 * Draws a horizontal level bar whose size is taken from a bitmap's dimensions; the bitmap itself
 * is not drawn. It is an outlined rectangle plus a filled bar anchored to the right edge, which
 * shrinks from the left as value drops below maxValue. Its colour depends on which quarter of
 * maxValue the value falls in. setMaxValue refills the bar and setProgress changes value; both
 * request a redraw with postInvalidate.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.briritor.x9.R;

public class HpView extends View {
    private int viewHeight;
    private int viewWidth;
    private Bitmap hpBitmap;
    /**
     * Colours for levels 1 to 4; color1 also draws the outline.
     */
    private int color1;
    private int color2;
    private int color3;
    private int color4;
    private int currentColor;
    private Paint paint;
    private RectF bounds;
    private int padding;
    /**
     * Defaults to a full bar: value 40 of 40, with quarters of 10.
     */
    private int value = 4 * 10;
    private int maxValue = 4 * 10;
    private int segment = maxValue / 4;
    private int level;

    public HpView(Context context) {
        super(context);
        init(context);
    }

    public HpView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HpView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private Bitmap loadBitmap(int drawableId) {
        return BitmapFactory.decodeResource(getResources(), drawableId);
    }

    private int resolveColor(int colorId) {
        return getResources().getColor(colorId);
    }

    /**
     * Width of the empty left part, as the missing fraction times the inner width; for a width of
     * 200, padding 6, max 40 and value 30, that is 10 * 188 / 40 = 47.
     */
    public float getFillWidth() {
        return (maxValue - value) * (viewWidth - padding * 2) * 1f / maxValue;
    }

    /**
     * With max 40: 31 to 40 is level 1, 21 to 30 level 2, 11 to 20 level 3 and 0 to 10 level 4.
     * Values outside 0 to max keep the previous level. It returns 1 in every case, so drawFill
     * reads the field instead. Because segment is integer-divided, a max of 50 gives 12, so level
     * 1 covers 37 to 50.
     */
    public int updateLevel() {
        if (segment * 3 < value && value <= maxValue) {//100-75
            level = 1;
        } else if (segment * 2 < value && value <= segment * 3) {//75-50
            level = 2;
        } else if (segment * 1 < value && value <= segment * 2) {//50-25
            level = 3;
        } else if (segment * 0 <= value && value <= segment * 1) {//25-0
            level = 4;
        }
        return 1;
    }

    //define pixels per dp, this will keep the number of pixels consistent across devices
    public int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void drawBackground(Canvas canvas) {
        paint.setColor(color1);
        paint.setStyle(Paint.Style.STROKE);
        // Outline around the whole view with a 1dp stroke and square corners.
        canvas.drawRoundRect(bounds, 0, 0, paint);
    }

    public void drawFill(Canvas canvas) {
        updateLevel();
        switch (level) {
            case 1:
                currentColor = color1;
                break;
            case 2:
                currentColor = color2;
                break;
            case 3:
                currentColor = color3;
                break;
            case 4:
                currentColor = color4;
                break;
        }
        paint.setColor(currentColor);
        // This local rectangle shadows the outline field; it is inset by padding, and its left
        // edge moves right by the empty width.
        RectF bounds = new RectF();
        bounds.left = padding + getFillWidth();
        bounds.top = padding;
        bounds.right = viewWidth - padding;
        bounds.bottom = viewHeight - padding;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(bounds, 0, 0, paint);
    }

    /**
     * The bitmap is decoded first because the view size is read from it.
     */
    public void init(Context context) {
        bounds = new RectF();
        paint = new Paint();
        hpBitmap = loadBitmap(R.drawable.x9_ir_hp0);
        paint.setAntiAlias(true);
        paint.setStrokeWidth((float) dpToPx(context, 1));
        paint.setStyle(Paint.Style.FILL);
        viewHeight = hpBitmap.getHeight();
        viewWidth = hpBitmap.getWidth();
        padding = dpToPx(context, 3);
        int clevel1 = resolveColor(R.color.hp1);
        int clevel2 = resolveColor(R.color.hp2);
        int clevel3 = resolveColor(R.color.hp3);
        int clevel4 = resolveColor(R.color.hp4);
        color1 = clevel1;
        color2 = clevel2;
        color3 = clevel3;
        color4 = clevel4;
        currentColor = color1;
        bounds.top = 0;
        bounds.left = 0;
        bounds.right = viewWidth;
        bounds.bottom = viewHeight;
        postInvalidate();
    }

    /**
     * Also resets value to full, so call it before setProgress.
     */
    public void setMaxValue(int mMaxValue) {
        this.maxValue = mMaxValue;
        value = maxValue;
        segment = maxValue / 4;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawFill(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = viewWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = viewHeight;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Not clamped: a value above maxValue makes the empty width negative, which pushes the fill
     * left past the padding.
     */
    public void setProgress(int mValue) {
        value = mValue;
        postInvalidate();
    }
}
