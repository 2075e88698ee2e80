/*
 * A slide-to-unlock bar: the user drags a block from the left end to the right end, and on release
 * the listener hears whether it reached the end. Touch events update offsetX and move state
 * between 1 (at rest), 3 (dragging) and 2 (done). onDraw paints the background, the label and
 * icon, and then the block at the position the state gives. A release short of the end starts a
 * handler loop that slides the block back by a tenth of the width every 10 ms until it reaches 0.
 * The bitmaps are freed when the view is detached and decoded again when it is attached.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briritor.x9.R;

public class X9SlideLockView extends View {

    public X9SlideLockView(Context context) {
        super(context);
        init(context);
    }

    public X9SlideLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public X9SlideLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 滑块的背景
     */
    private RectF blockRect;

    private Bitmap slideBlockBitmap;
    private Bitmap unfocusedBitmap;
    private Bitmap focusedBitmap;
    /**
     * 按键默认值
     */
    private String text = "";
    private String unlockText = "";

    /**
     * 手指的触摸位置
     */
    private float offsetX;
    /**
     * Read only by the hit test on touch down.
     */
    private float touchY;

    /**
     * True only while a drag that began on the block is under way. It selects the dimmer alpha
     * when drawing and decides whether move events are followed.
     */
    private boolean pressed;

    /**
     * 控件宽
     */
    private int viewWidth;

    /**
     * 滑块的宽高
     */
    private int blockWidth;
    /**
     * Set from the block bitmap in init, together with blockWidth; the hit test and the end limit
     * viewWidth - blockWidth depend on both.
     */
    private int blockHeight;

    /**
     * 1 初始 2 滑动完成 3 正在滑动
     */
    public int state;

    private int bgColor;
    private int textColor;
    private int lockColor;

    private int textSize;

    /**
     * Left x of the label and of the icon: 90 dp and 65 dp from the view's left edge.
     */
    private int textX;
    private int iconX;

    private Paint paint;
    private Paint blockPaint;

    private Rect textBounds;
    private UnLockListener unLockListener;

    private Bitmap loadBitmap(int drawable) {
        return BitmapFactory.decodeResource(getResources(), drawable);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest value before the cast. For example, 17 dp at density
        // 2.75 is 46.75, which gives 47 px.
        return (int) (dpValue * scale + 0.5f);
    }

    private int getColorCompat(int color) {
        return getResources().getColor(color);
    }

    private void recycleBitmap(Bitmap b) {
        // Skips null bitmaps and bitmaps already recycled, so a second detach does not recycle
        // them again.
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
    }

    /**
     * 绘制背景
     *
     * @param canvas
     */
    public void drawBackground(Canvas canvas) {
        paint.setColor(bgColor);
        RectF roundRect = new RectF();
        roundRect.left = 0;
        roundRect.top = 0;
        roundRect.right = getWidth();
        roundRect.bottom = getHeight();
        // viewWidth is refreshed on every draw; touch handling and the spring-back loop use the
        // width from the last draw.
        viewWidth = getWidth();
        // Alpha is 127 (about half) while pressed and 204 (about 80 percent) at rest.
        if (pressed) {
            paint.setAlpha(127);
        } else {
            paint.setAlpha(204);
        }
        canvas.drawRoundRect(roundRect, 10, 10, paint);
    }

    /**
     * 绘制滑块
     *
     * @param canvas
     */
    public void drawSlideBlock(Canvas canvas) {
        blockRect = new RectF();
        blockPaint.setColor(lockColor);
        // The black shadow around the block is drawn with the view's layer type set to software,
        // and that type is set again on every draw.
        blockPaint.setShadowLayer(30, 0, 0, Color.BLACK);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);//关闭硬件加速

        switch (state) {
            case 1://初始化
                blockRect.left = 0;
                blockRect.top = 0;
                blockRect.right = slideBlockBitmap.getWidth();
                blockRect.bottom = slideBlockBitmap.getHeight();
                canvas.drawRoundRect(blockRect, 10, 10, blockPaint);
                canvas.drawBitmap(slideBlockBitmap, 0, 0, paint);
                break;
            case 2://滑动完成
                // Done: the block is pinned to the right end. For example, a 600 px view with a
                // 120 px block draws it at x 480.
                float left = viewWidth - blockWidth;
                blockRect.left = left;
                blockRect.top = 0;
                blockRect.right = left + slideBlockBitmap.getWidth();
                blockRect.bottom = slideBlockBitmap.getHeight();
                canvas.drawRoundRect(blockRect, 10, 10, blockPaint);
                canvas.drawBitmap(slideBlockBitmap, left, 0, paint);
                break;
            case 3:
                // The raw finger x is clamped to [0, viewWidth - blockWidth] and used as the
                // block's left edge. The clamp writes back into offsetX, so the release check and
                // the spring-back start from the clamped value.
                if (offsetX < 0) {
                    offsetX = 0;
                } else if (offsetX > viewWidth - blockWidth) {
                    offsetX = viewWidth - blockWidth;
                }
                blockRect.left = offsetX;
                blockRect.top = 0;
                blockRect.right = offsetX + slideBlockBitmap.getWidth();
                blockRect.bottom = slideBlockBitmap.getHeight();
                canvas.drawRoundRect(blockRect, 10, 10, blockPaint);
                canvas.drawBitmap(slideBlockBitmap, offsetX, 0, paint);
                break;
        }
    }

    /**
     * 绘制锁字
     *
     * @param canvas
     */
    public void drawLockText(Canvas canvas) {
        textBounds = new Rect();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // The baseline is the view's middle plus half the text height, which centers the text
        // roughly; the icon is centered vertically the same way, using integer division.
        float y = getHeight() / 2 + textBounds.height() / 2;
        float ic = getHeight() / 2 - unfocusedBitmap.getHeight() / 2;
        if (pressed) {
            paint.setAlpha(127);
            // blockRect comes from the previous frame, since the block is drawn after the text.
            // Its right edge equals viewWidth only when the block sits at the clamped end; then
            // the unlock text replaces the label and the icon.
            if (blockRect.right == viewWidth) {
                canvas.drawText(unlockText, textX, y, paint);
            } else {
                canvas.drawText(text, textX, y, paint);
                canvas.drawBitmap(focusedBitmap, iconX, ic, paint);
            }
        } else {
            canvas.drawBitmap(unfocusedBitmap, iconX, ic, paint);
            paint.setAlpha(204);
            canvas.drawText(text, textX, y, paint);
        }
    }

    public void init(Context context) {
        int height = getHeight();
        int width = getWidth();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.FILL);

        blockPaint = new Paint();
        blockPaint.setAntiAlias(true);
        blockPaint.setStrokeWidth(3);
        blockPaint.setStyle(Paint.Style.FILL);

        slideBlockBitmap = loadBitmap(R.drawable.x9_ic_slideblock);
        unfocusedBitmap = loadBitmap(R.drawable.x9_ic_slide_unfocuse);
        focusedBitmap = loadBitmap(R.drawable.x9_ic_slide_focused);

        bgColor = getColorCompat(R.color.x9_slide_bg);
        lockColor = getColorCompat(R.color.x9_slide_lock);
        textColor = getColorCompat(R.color.x9_slide_text);

        textSize = dpToPx(context, 17);
        textX = dpToPx(context, 90);
        iconX = dpToPx(context, 65);

        // Starts at rest. The block size is taken from the bitmap, so the drawn block and the drag
        // limits match the image.
        state = 1;
        blockWidth = slideBlockBitmap.getWidth();
        blockHeight = slideBlockBitmap.getHeight();
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bitmaps recycled in onDetachedFromWindow are decoded again here, so a view that is
        // removed and added again can still draw.
        if (slideBlockBitmap == null || slideBlockBitmap.isRecycled()) {
            slideBlockBitmap = loadBitmap(R.drawable.x9_ic_slideblock);
        }
        if (unfocusedBitmap == null || unfocusedBitmap.isRecycled()) {
            unfocusedBitmap = loadBitmap(R.drawable.x9_ic_slide_unfocuse);
        }
        if (focusedBitmap == null || focusedBitmap.isRecycled()) {
            focusedBitmap = loadBitmap(R.drawable.x9_ic_slide_focused);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(this.slideBlockBitmap);
        recycleBitmap(this.unfocusedBitmap);
        recycleBitmap(this.focusedBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The block is drawn last, so it covers the label and the icon.
        super.onDraw(canvas);
        drawBackground(canvas);
        drawLockText(canvas);
        drawSlideBlock(canvas);
    }

    /**
     * 判断触摸点是都在滑块上 如果再才能滑动 否者不能滑动
     *
     * @param slideBlockCenterX 滑块的中心x
     * @param touchX            触摸点x
     * @param slideBlockCenterY 滑块的中心y
     * @param touchY            触摸点y
     * @return
     */
    public boolean isInsideBlock(float slideBlockCenterX, float touchX,
                                 float slideBlockCenterY, float touchY) {
        // A circle test: true when the touch lies within blockWidth / 2 (integer division) of the
        // center. Example: for a block 120 wide with center (60, 60), a touch at (100, 60) is 40
        // away, which is at most 60, so the drag can start.
        if ((float) Math.sqrt(Math.abs(slideBlockCenterX - touchX)
                * Math.abs(slideBlockCenterX - touchX)
                + Math.abs(slideBlockCenterY - touchY)
                * Math.abs(slideBlockCenterY - touchY)) <= blockWidth / 2) {
            return true;
        }
        return false;
    }

    /**
     * 重置控件
     */
    public void reset() {
        state = 1;
        pressed = false;
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press is ignored while a drag is in progress. The hit test uses the
                // block's rest center, so a drag can start only from the left end.
                if (state != 3) {
                    offsetX = event.getX();
                    touchY = event.getY();
                    float centerX = 1.0f * blockWidth / 2;
                    float centerY = 1.0f * blockHeight / 2;
                    pressed = isInsideBlock(centerX, offsetX, centerY, touchY);
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    offsetX = event.getX();
                    touchY = event.getY();
                    state = 3;
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (state == 3) {
                    // Example: with viewWidth 600 and blockWidth 120, a release at offsetX 300
                    // reports false and starts the spring-back; a release at 480 sets state 2 and
                    // reports true.
                    if (offsetX < viewWidth - blockWidth) {
                        handler.sendEmptyMessageDelayed(0, 10);
                        if (unLockListener != null) {
                            unLockListener.onUnlock(false);
                        }
                    } else {
                        state = 2;
                        if (unLockListener != null) {
                            unLockListener.onUnlock(true);
                        }
                    }
                    pressed = false;
                    postInvalidate();
                }
                // blockRect.left is 0 when the block is at rest, for example after a tap or a
                // press that never moved, so the view goes back to state 1 and pressed is cleared.
                if (blockRect.left == 0) {
                    reset();
                }
                break;
        }
        // Every event is consumed, so the view keeps getting the move and up events of the
        // gesture.
        return true;
    }

    /**
     * 处理回弹问题
     */
    Handler handler = new Handler() {
        // Each message moves the block left by 10 percent of viewWidth and posts itself again
        // after 10 ms. Example: from 300 in a 600 px view it steps to 240, 180, 120, 60 and 0, and
        // then state returns to 1. State stays 3 during the loop, so a step below 0 is clamped
        // when drawn.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (offsetX > 0) {
                        offsetX -= 1.0f * viewWidth * 10 / 100;
                        postInvalidate();
                        handler.sendEmptyMessageDelayed(0, 10L);
                    } else {
                        handler.removeCallbacksAndMessages(null);
                        state = 1;
                    }
                    break;
            }
        }
    };

    public void setOnUnLockListener(UnLockListener unLockListener) {
        this.unLockListener = unLockListener;
    }

    /**
     * 解锁监听事件
     */
    public interface UnLockListener {
        /**
         * state is true when the block was released at the right end and false when it was
         * released short of it.
         */
        void onUnlock(boolean state);
    }
}
