/*
 * An image view that lets a touch-down fall through wherever its rendered pixel is fully
 * transparent, by reading the drawing cache at the touch point. Only the two-argument constructor,
 * the one used by XML inflation, turns the cache on; it is turned off again when the view is
 * detached.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class JudgeTransparentImageView extends AppCompatImageView {
    public JudgeTransparentImageView(Context context) {
        super(context);
    }

    public JudgeTransparentImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setDrawingCacheEnabled(true);
    }

    public JudgeTransparentImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setDrawingCacheEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is tested; returning false there means this view gets no further events
        // from that gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            Bitmap bmp = getDrawingCache();
            if (bmp != null) {
                int color = bmp.getPixel(x, y);
                if (Color.alpha(color) == 0) {//如果透明,传给下层
                    return false;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
