/*
 * A button drawn as a bitmap that switches to a pressed image while touched and reports each
 * change through BulletsCallback. setSide picks the left image pair for side 0 and the right pair
 * for any other value, and stores the callback. A touch down shows the pressed image and reports
 * true. Up, cancel, or a move outside the image bounds shows the default image and reports false.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briritor.x9.R;
import com.briritor.x9.listener.BulletsCallback;

public class BulletsView extends View {
    private Paint paint;

    private Bitmap defaultBitmap;
    private Bitmap pressedBitmap;
    private Bitmap currentBitmap;
    private BulletsCallback pressStateListener;

    /**
     * Both sizes are read once in initView from the left default bitmap, and setSide does not
     * update them, so the touch bounds and the wrap-content size follow that bitmap.
     */
    private int bulletsWidth;
    private int bulletsHeight;

    public BulletsView(Context context) {
        super(context);
        initView(context);
    }

    private Bitmap decodeBitmap(int resId) {
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    private boolean isInside(float x, float y, Rect rect) {
        // Coordinates are truncated to ints; Rect.contains treats the left and top edges as inside
        // and the right and bottom edges as outside.
        return rect.contains((int) x, (int) y);
    }

    public void drawBullets(Canvas canvas) {
        canvas.drawBitmap(currentBitmap, 0f, 0f, paint);
    }

    public void resetState() {
        currentBitmap = defaultBitmap;
        postInvalidate();
        // The callback is null until setSide runs, and in that case only the image resets.
        if (pressStateListener != null) {
            pressStateListener.onPressChanged(false);
        }
    }

    public void initView(Context context) {
        paint = new Paint();
        defaultBitmap = decodeBitmap(R.drawable.x9_left_bullets0);
        pressedBitmap = decodeBitmap(R.drawable.x9_left_bullets1);
        currentBitmap = defaultBitmap;

        paint.setAntiAlias(true);
        paint.setStrokeWidth(3.0f);
        paint.setStyle(Paint.Style.FILL);
        bulletsHeight = defaultBitmap.getHeight();
        bulletsWidth = defaultBitmap.getWidth();
        postInvalidate();
    }

    public void setSide(int side, BulletsCallback pressStateListener) {
        if (side == 0) {
            defaultBitmap = decodeBitmap(R.drawable.x9_left_bullets0);
            pressedBitmap = decodeBitmap(R.drawable.x9_left_bullets1);

        } else {
            defaultBitmap = decodeBitmap(R.drawable.x9_right_bullets0);
            pressedBitmap = decodeBitmap(R.drawable.x9_right_bullets1);
        }
        this.pressStateListener = pressStateListener;
        currentBitmap = defaultBitmap;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBullets(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only an exact spec is used as given; for AT_MOST or UNSPECIFIED the bitmap size is used
        // whatever the limit is.
        int width = widthMode != MeasureSpec.EXACTLY ? bulletsWidth : widthSize;
        int height = heightMode != MeasureSpec.EXACTLY ? bulletsHeight : heightSize;
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            currentBitmap = pressedBitmap;
            postInvalidate();
            if (pressStateListener != null) {
                pressStateListener.onPressChanged(true);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            resetState();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Every move event outside these bounds calls resetState again, so the callback can
            // receive false several times in a row.
            Rect touchArea = new Rect(0, 0, bulletsWidth, bulletsHeight);
            if (!isInside(event.getX(), event.getY(), touchArea)) {
                resetState();
            }
        }
        // Returning true for every action keeps this view as the target for the rest of the
        // gesture, so the moves, the up and any cancel all reach it after the down.
        return true;
    }

    public BulletsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BulletsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
