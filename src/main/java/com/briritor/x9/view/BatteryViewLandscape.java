/*
 * Shows battery charge by drawing one of six prepared bitmaps, chosen from the stored percent. All
 * six are decoded at construction and recycled on detach. They are decoded again on attach if the
 * full one has been recycled. The full bitmap's size fixes the measured size.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.briritor.x9.R;

public class BatteryViewLandscape extends View {
    private int currentPercent = 0;

    private Paint paint;

    private Bitmap fullBitmap;
    private Bitmap emptyBitmap;
    private Bitmap bitmap80;
    private Bitmap bitmap60;
    private Bitmap bitmap40;
    private Bitmap bitmap20;

    public BatteryViewLandscape(Context context) {
        super(context);
        loadBitmaps();
    }

    private Bitmap decodeBitmap(int resId) {
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    private void loadBitmaps() {
        paint = new Paint();
        paint.setAntiAlias(true);

        fullBitmap = decodeBitmap(R.drawable.new_battery_full);
        emptyBitmap = decodeBitmap(R.drawable.new_battery_empty_bg);
        bitmap20 = decodeBitmap(R.drawable.x9_battery_20);
        bitmap40 = decodeBitmap(R.drawable.x9_battery_40);
        bitmap60 = decodeBitmap(R.drawable.x9_battery_60);
        bitmap80 = decodeBitmap(R.drawable.x9_battery_80);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Checking only fullBitmap is enough here because detach recycles all six together and
        // loadBitmaps replaces all six together.
        if (fullBitmap == null || fullBitmap.isRecycled()) {
            loadBitmaps();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(fullBitmap);
        recycleBitmap(emptyBitmap);
        recycleBitmap(bitmap20);
        recycleBitmap(bitmap40);
        recycleBitmap(bitmap60);
        recycleBitmap(bitmap80);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ranges are 80–100 for full, 60–79 for bitmap80, 40–59 for bitmap60, 20–39 for
        // bitmap40, 1–19 for bitmap20 and 0 for empty, so each image is named by the top of its
        // range; for example, 65 draws bitmap80. Values above 100 or below 0 match no branch and
        // draw nothing.
        if (currentPercent >= 80 && currentPercent <= 100) {
            canvas.drawBitmap(fullBitmap, 0, 0, null);
        }
        if (currentPercent >= 60 && currentPercent < 80) {
            canvas.drawBitmap(bitmap80, 0, 0, null);
        }
        // The two checks above are separate ifs, but none of their ranges overlap this chain, so
        // one frame draws at most one bitmap.
        if (currentPercent >= 40 && currentPercent < 60) {
            canvas.drawBitmap(bitmap60, 0, 0, null);
        } else if (currentPercent >= 20 && currentPercent < 40) {
            canvas.drawBitmap(bitmap40, 0, 0, null);
        } else if (currentPercent < 20 && currentPercent > 0) {
            canvas.drawBitmap(bitmap20, 0, 0, null);
        } else if (currentPercent == 0) {
            canvas.drawBitmap(emptyBitmap, 0, 0, null);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(fullBitmap.getWidth(), fullBitmap.getHeight());
    }

    public void setCurrentPrecent(int percent) {
        this.currentPercent = percent;
        invalidate();
    }

    public BatteryViewLandscape(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadBitmaps();
    }

    public BatteryViewLandscape(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBitmaps();
    }
}
