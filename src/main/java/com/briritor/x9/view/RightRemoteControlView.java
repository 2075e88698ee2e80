/*
 * Draws a right-hand four-way direction pad with a knob, lights the arrow sector the knob points
 * to and reports the knob's offset as percentages. onMeasure fixes the view size and the pad
 * centre from the screen height and fixed dp values. onTouchEvent moves the view under the finger
 * on press, then moves the knob, holding it inside a ring and turning away outer touches in the
 * upper-left half. calculateAngle stores its angle in currentAngle, updateDirection turns that
 * into one pressed flag, and onDraw paints the flags and knob and sends the offset to the progress
 * listener. Bitmaps are recycled on detach and reloaded on attach.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.briritor.x9.R;
import com.briritor.x9.listener.ProgressListener;
import com.briritor.x9.model.ControlMode;
import com.briritor.x9.model.UnitSystem;

public class RightRemoteControlView extends View {
    /**
     * updateDirection sets exactly one of these; resetDirections clears all four.
     */
    private boolean upPressed, downPressed, leftPressed, rightPressed;
    private Bitmap downNormalBitmap, downPressBitmap, innerCircleBitmap, leftNormalBitmap,
            leftPressBitmap, rightNormalBitmap,
            rightPressBitmap, upNormalBitmap,
            upPressBitmap, triangleBitmap, centerCircleBitmap;
    private Paint paint;
    private float iconLeft, innerRadius;
    private int baseOffset, viewHeight;
    private int offset;
    /**
     * The view is this fraction of the screen height tall.
     */
    private float heightRatio = 0.75f;
    /**
     * The knob offset, in pixels, that maps to 100 in the reported progress.
     */
    private float maxDistance;
    private float centerX;
    private float centerY;
    private ProgressListener progressView;
    /**
     * touchX and touchY are the knob centre in view coordinates. outerRadius is only ever used
     * halved in the touch zones.
     */
    private float touchX, touchY, outerRadius;
    /**
     * True once a press or move is handled and false after release; onDraw uses it to choose
     * offset.
     */
    private boolean dragging;
    /**
     * Unsigned angle from the positive x axis, 0..180 degrees; updateDirection widens it to the
     * full circle.
     */
    private int currentAngle;
    private UnitSystem handModel = UnitSystem.USA;
    private ControlMode remoteModel = ControlMode.ENTITY;

    public RightRemoteControlView(Context context) {
        super(context);
        init(context);
    }

    public RightRemoteControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RightRemoteControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private Bitmap loadBitmap(int resId) {
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    private void loadBitmaps() {
        downNormalBitmap = loadBitmap(R.drawable.right_remote_down_normal);
        downPressBitmap = loadBitmap(R.drawable.right_remote_down_press);
        innerCircleBitmap = loadBitmap(R.drawable.right_remote_inner_circle);
        leftNormalBitmap = loadBitmap(R.drawable.right_remote_left_normal);
        leftPressBitmap = loadBitmap(R.drawable.right_remote_left_press);
        rightNormalBitmap = loadBitmap(R.drawable.right_remote_right_normal);
        rightPressBitmap = loadBitmap(R.drawable.right_remote_right_press);
        upNormalBitmap = loadBitmap(R.drawable.right_remote_up_normal);
        upPressBitmap = loadBitmap(R.drawable.right_remote_up_press);
        triangleBitmap = loadBitmap(R.drawable.right_traingle);
        centerCircleBitmap = loadBitmap(R.drawable.center_circle);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        loadBitmaps();
    }

    /**
     * 回收bitmap
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 重置按钮状态
     */
    private void resetDirections() {
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
    }

    /**
     * 根据角度，判断触摸点位于上下左右哪个位置
     *
     * @param angle 圆形遥感与直线交点位置和原点的连线与X的夹角角度
     */
    public void updateDirection(int angle, float touchX, float touchY) {
        // Below the centre the angle is mirrored into 180..360, giving a counterclockwise angle
        // from the right: up 90, left 180, down 270. For example, acos 30 below the centre becomes
        // 330, which counts as right.
        if (touchY > centerY) {
            angle = 360 - angle;
        }
        // Each direction owns a 90-degree sector centred on its axis; 315..360 and 0..45 both fall
        // through to right.
        if (45 <= angle && angle < 135) {
            upPressed = true;
            downPressed = false;
            leftPressed = false;
            rightPressed = false;
        } else if (135 <= angle && angle < 225) {
            upPressed = false;
            downPressed = false;
            leftPressed = true;
            rightPressed = false;
        } else if (225 <= angle && angle < 315) {
            upPressed = false;
            downPressed = true;
            leftPressed = false;
            rightPressed = false;
        } else {
            upPressed = false;
            downPressed = false;
            leftPressed = false;
            rightPressed = true;
        }
    }


    /**
     * 计算触摸点和原点连线与X轴夹角
     * 1.根据三角计算公式：cosα = 临边/斜边； α = arccosα
     * 2.确定点落在第几象限，直接判断y轴坐标值即可
     *
     * @param touchStartX 圆心原点X坐标
     * @param touchStartY 圆心原点Y坐标
     * @param touchEndX   触摸点X坐标
     * @param touchEndY   触摸点Y坐标
     * @return 弧度radius
     */
    public double calculateAngle(float touchStartX, float touchStartY, float touchEndX, float touchEndY) {
        float xLine = touchEndX - touchStartX;
        float yLine = touchStartY - touchEndY;
        float lineAO = (float) Math.sqrt(Math.pow(xLine, 2) + Math.pow(yLine, 2));
        // currentAngle keeps the unsigned degrees, while the returned radians are negated above
        // the centre so that a positive sine moves the knob down on screen.
        float radius = (float) Math.acos(xLine / lineAO);
        currentAngle = (int) Math.toDegrees(radius);
        if (touchEndY < touchStartY) { // 第四象限
            return -radius;
        } else {
            return radius;
        }
    }

    /**
     * 根据圆形与直线交点坐标的弧度，计算出交点坐标的xy坐标值
     *
     * @param touchStartX   原点X坐标
     * @param touchStartY   原点Y坐标
     * @param radius        交点到原点距离
     * @param touchRadiusAn 交点坐标与原点连线与X轴夹角弧度
     */
    public void updatePosition(float touchStartX, float touchStartY, float radius, double touchRadiusAn) {
        // The direction comes from the stored currentAngle, so calculateAngle must run just before
        // this call.
        touchX = touchStartX + (float) (radius * Math.cos(touchRadiusAn));
        touchY = touchStartY + (float) (radius * Math.sin(touchRadiusAn));
        updateDirection(currentAngle, touchX, touchY);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // One bitmap stands for the whole set, because onDetachedFromWindow recycles them all
        // together.
        if (downNormalBitmap == null || downNormalBitmap.isRecycled()) {
            loadBitmaps();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(downNormalBitmap);
        recycleBitmap(downPressBitmap);
        recycleBitmap(innerCircleBitmap);
        recycleBitmap(leftNormalBitmap);
        recycleBitmap(leftPressBitmap);
        recycleBitmap(rightNormalBitmap);
        recycleBitmap(rightPressBitmap);
        recycleBitmap(upNormalBitmap);
        recycleBitmap(upPressBitmap);
        recycleBitmap(triangleBitmap);
        recycleBitmap(centerCircleBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Every layer is drawn at the same corner, so the images stack as full-size overlays:
        // down, left, right, up, then triangle, inner circle and knob.
        if (downPressed) {
            canvas.drawBitmap(downPressBitmap, iconLeft, baseOffset, paint);
        } else {
            canvas.drawBitmap(downNormalBitmap, iconLeft, baseOffset, paint);
        }
        if (leftPressed) {
            canvas.drawBitmap(leftPressBitmap, iconLeft, baseOffset, paint);
        } else {
            canvas.drawBitmap(leftNormalBitmap, iconLeft, baseOffset, paint);
        }

        if (rightPressed) {
            canvas.drawBitmap(rightPressBitmap, iconLeft, baseOffset, paint);
        } else {
            canvas.drawBitmap(rightNormalBitmap, iconLeft, baseOffset, paint);
        }

        if (upPressed) {
            canvas.drawBitmap(upPressBitmap, iconLeft, baseOffset, paint);
        } else {
            canvas.drawBitmap(upNormalBitmap, iconLeft, baseOffset, paint);
        }

        canvas.drawBitmap(triangleBitmap, iconLeft, baseOffset, paint);
        canvas.drawBitmap(innerCircleBitmap, iconLeft, baseOffset, paint);
        // The knob is centred on the touch point, using its width for both axes.
        canvas.drawBitmap(centerCircleBitmap, touchX - centerCircleBitmap.getWidth() / 2, touchY - centerCircleBitmap.getWidth() / 2, paint);

        if (dragging) {
            // offset is 0 while dragging and baseOffset otherwise.
            offset = 0;
        } else {
            offset = baseOffset;
        }
        if (null != progressView) {
            // Percentage of maxDistance, positive to the left and upward; a knob 65dp left of
            // centre reports 100, and the clamps keep both values within -100..100.
            int moveX = (int) ((centerX - touchX) / maxDistance * 100);
            int moveY = (int) ((centerY - touchY) / maxDistance * 100);
            if (Math.abs(moveX) > 100) {
                moveX = moveX < 0 ? -100 : 100;
            }
            if (Math.abs(moveY) > 100) {
                moveY = moveY < 0 ? -100 : 100;
            }
            progressView.onProgressChanged(moveX, moveY, handModel, remoteModel);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: screen height 1080 gives a view height of 810; with 400 px tall pad bitmaps,
        // baseOffset is 410, the space above the pad.
        viewHeight = (int) (getResources().getDisplayMetrics().heightPixels * heightRatio);
        baseOffset = viewHeight - this.downNormalBitmap.getHeight();
        offset = baseOffset;
        setMeasuredDimension(this.downNormalBitmap.getWidth(), viewHeight);
        // The pad centre is 162dp from the left and 157dp below baseOffset. Each measure pass also
        // puts the knob back at the centre.
        touchX = centerX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 162, getResources().getDisplayMetrics());
        touchY = centerY = offset + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 157, getResources().getDisplayMetrics());
        // Halving gives 85.5dp. Minus innerRadius 20dp, the knob may follow the finger up to
        // 65.5dp; minus half of innerRadius, the band edge is 75.5dp.
        outerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 171, getResources().getDisplayMetrics());
        maxDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
        innerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // As on press elsewhere, the view shifts by touch minus centre so the pad
                    // centre lies under the finger, and the knob starts centred.
                    touchX = x;
                    touchY = y;
                    setTranslationX(touchX - centerX);
                    setTranslationY(touchY - centerY);
                    touchX = centerX;
                    touchY = centerY;
                } else if (Math.sqrt(Math.pow(centerX - (int) x, 2) + Math.pow(centerY - (int) y, 2)) < outerRadius / 2 - innerRadius / 2) {
                    if (Math.sqrt(Math.pow(centerX - (int) x, 2) + Math.pow(centerY - (int) y, 2)) < outerRadius / 2 - innerRadius) {
                        this.touchX = (int) x;
                        this.touchY = (int) y;
                        calculateAngle(centerX, centerY, x, y);
                        updateDirection(currentAngle, touchX, touchY);
                        invalidate();
                    } else {
                        double radiusAn = calculateAngle(centerX, centerY, x, y);
                        updatePosition(centerX, centerY, outerRadius / 2 - innerRadius, radiusAn);
                    }
                } else {
                    // Beyond the band the full angle is built as in updateDirection. From 45 to
                    // 225 inclusive (the up and left sectors) the event is refused, leaving the
                    // knob and dragging unchanged; other directions are pinned to the ring.
                    calculateAngle(centerX, centerY, x, y);
                    int angle = currentAngle;
                    if (y > centerY) {
                        angle = 360 - angle;
                    }
                    if (45 <= angle && angle <= 225) {
                        return false;
                    }
                    // The second call repeats the same calculation only to obtain the radians.
                    double radiusAn = calculateAngle(centerX, centerY, x, y);
                    updatePosition(centerX, centerY, outerRadius / 2 - innerRadius, radiusAn);
                }
                // Set for the press as well as for moves.
                dragging = true;
                break;
            // A cancelled gesture resets the knob, shift and highlights as a lifted finger does.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchX = centerX;
                touchY = centerY;
                offset = baseOffset;
                dragging = false;
                setTranslationX(0);
                setTranslationY(0);
                resetDirections();
                invalidate();
                break;
        }
        // Every handled path ends here with true; only the refused outer case returns false.
        return true;
    }


    public void setmIProgressView(ProgressListener progressView) {
        // This listener receives the clamped offset on every draw.
        this.progressView = progressView;
    }

}
