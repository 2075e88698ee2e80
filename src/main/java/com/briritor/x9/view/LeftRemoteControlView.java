/*
 * An on-screen joystick drawn from stacked bitmaps: four direction arrows with normal and pressed
 * images, a triangle, an inner circle and a movable knob. A touch-down translates the whole view
 * so its centre lands under the finger. Moves place the knob, clamped to a ring, and light the
 * arrow for its direction; up or cancel resets everything. Each onDraw reports the knob offset to
 * the ProgressListener as percentages from -100 to 100, together with region and mode. Bitmaps are
 * recycled on detach and reloaded on attach.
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
import com.briritor.x9.model.ControlMode;
import com.briritor.x9.model.UnitSystem;
import com.briritor.x9.listener.ProgressListener;

public class LeftRemoteControlView extends View {
    private Paint paint;
    /**
     * Every layer except the knob is drawn at (0, baseY), so they overlap as one image.
     */
    private Bitmap upNormal, upPress, downNormal, downPress, rightNormal, rightPress, leftNormal, leftPress, triangle, centerCircle, innerCircle;

    /**
     * The knob centre, and the resting centre it returns to.
     */
    private float positionX, positionY, centerX, centerY;
    /**
     * Knob distance, 65dp, that maps to a report of 100.
     */
    private float maxOffset;
    /**
     * True while a down or move has been handled.
     */
    private boolean autoReturn;
    private int currentY;
    /**
     * Top of the bitmaps, so that they sit at the bottom of the view.
     */
    private int baseY;
    private ProgressListener progressListener;
    private ControlMode mode = ControlMode.ENTITY;
    private float stickRadius;
    private int viewHeight;
    /**
     * Last unsigned angle from computeAngle, from 0 to 180 degrees.
     */
    private int angleDegrees;
    private float heightRatio = 0.75f;
    private boolean leftPressed, rightPressed, upPressed, downPressed;
    private UnitSystem region = UnitSystem.USA;
    /**
     * Full 171dp; touch handling uses half of it as the ring radius.
     */
    private float dialRadius;


    public LeftRemoteControlView(Context context) {
        super(context);
        init(context);
    }

    public LeftRemoteControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeftRemoteControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private Bitmap loadBitmap(int drawableId) {
        return BitmapFactory.decodeResource(getResources(), drawableId);
    }

    private void loadBitmaps() {
        downNormal = loadBitmap(R.drawable.left_remote_down_normal);
        downPress = loadBitmap(R.drawable.left_remote_down_press);
        innerCircle = loadBitmap(R.drawable.left_remote_inner_circle);
        leftNormal = loadBitmap(R.drawable.left_remote_left_normal);
        leftPress = loadBitmap(R.drawable.left_remote_left_press);
        rightNormal = loadBitmap(R.drawable.left_remote_right_normal);
        rightPress = loadBitmap(R.drawable.left_remote_right_press);
        upNormal = loadBitmap(R.drawable.left_remote_up_normal);
        upPress = loadBitmap(R.drawable.left_remote_up_press);
        triangle = loadBitmap(R.drawable.left_traingle);
        centerCircle = loadBitmap(R.drawable.center_circle);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Below the centre the unsigned angle is mirrored to 180 to 360, giving a full circle
     * counter-clockwise from the right. Each arrow owns 90° centred on its axis; for example,
     * down-left at 160 becomes 200, which is left.
     */
    public void updateDirection(int angle, float x, float y) {
        if (y > centerY) {
            angle = 360 - angle;
        }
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

    private void resetDirections() {
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
    }

    /**
     * Flips y so that up is positive, stores the unsigned degrees, and returns radians negated
     * above the centre, so that moveKnob's cos and sin work in screen coordinates, where y grows
     * downward.
     */
    public double computeAngle(float centerX, float centerY, float positionX, float positionY) {
        float x = positionX - centerX;
        float y = centerY - positionY;
        float radius = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        float radian = (float) Math.acos(x / radius);
        angleDegrees = (int) Math.toDegrees(radian);
        return positionY < centerY ? -radian : radian;
    }

    /**
     * Relies on angleDegrees from the computeAngle call just before it.
     */
    public void moveKnob(float cx, float cy, float dialRadius, double radians) {
        this.positionX = (float) (dialRadius * Math.cos(radians)) + cx;
        this.positionY = (float) (dialRadius * Math.sin(radians)) + cy;
        updateDirection(angleDegrees, positionX, positionY);
        invalidate();
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        loadBitmaps();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // downNormal serves as the marker for whether all the bitmaps were recycled on the last
        // detach.
        if (downNormal == null || downNormal.isRecycled()) {
            loadBitmaps();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(downNormal);
        recycleBitmap(downPress);
        recycleBitmap(innerCircle);
        recycleBitmap(leftNormal);
        recycleBitmap(leftPress);
        recycleBitmap(rightNormal);
        recycleBitmap(rightPress);
        recycleBitmap(upNormal);
        recycleBitmap(upPress);
        recycleBitmap(triangle);
        recycleBitmap(centerCircle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Arrow layers are drawn first, then the triangle and inner circle, with the knob last on
        // top.
        if (downPressed) {
            canvas.drawBitmap(downPress, 0, baseY, paint);
        } else {
            canvas.drawBitmap(downNormal, 0, baseY, paint);
        }
        if (leftPressed) {
            canvas.drawBitmap(leftPress, 0, baseY, paint);
        } else {
            canvas.drawBitmap(leftNormal, 0, baseY, paint);
        }
        if (rightPressed) {
            canvas.drawBitmap(rightPress, 0, baseY, paint);
        } else {
            canvas.drawBitmap(rightNormal, 0, baseY, paint);
        }
        if (upPressed) {
            canvas.drawBitmap(upPress, 0, baseY, paint);
        } else {
            canvas.drawBitmap(upNormal, 0, baseY, paint);
        }

        canvas.drawBitmap(triangle, 0, baseY, paint);
        canvas.drawBitmap(innerCircle, 0, baseY, paint);
        canvas.drawBitmap(centerCircle, positionX - centerCircle.getWidth() / 2, positionY - centerCircle.getWidth() / 2, paint);

        if (autoReturn) {
            currentY = 0;
        } else {
            currentY = baseY;
        }
        if (this.progressListener != null) {
            // dx is positive when the knob is left of centre and dy when it is above; a knob
            // 32.5dp above the centre gives dy 50.
            int dx = (int) ((centerX - positionX) / maxOffset * 100);
            int dy = (int) ((centerY - positionY) / maxOffset * 100);
            if (Math.abs(dx) > 100) {
                dx = dx < 0 ? -100 : 100;
            }

            if (Math.abs(dy) > 100) {
                dy = dy < 0 ? -100 : 100;
            }

            // Reported on every redraw, including ones with no change of touch.
            this.progressListener.onProgressChanged(dx, dy, this.region, this.mode);

        }
    }

    public void setmIProgressView(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always 75% of the screen height and width is the bitmap width, whatever the
        // spec says. Measuring also puts the knob back at the centre, 104dp by 157dp below baseY.
        viewHeight = (int) (getResources().getDisplayMetrics().heightPixels * heightRatio);
        this.currentY = this.baseY = viewHeight - downNormal.getHeight();
        setMeasuredDimension(downNormal.getWidth(), viewHeight);
        positionX = centerX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 104f, getResources().getDisplayMetrics());
        positionY = centerY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 157f, getResources().getDisplayMetrics()) + currentY;
        dialRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 171f, getResources().getDisplayMetrics());
        maxOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65f, getResources().getDisplayMetrics());
        stickRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Shifts only the knob's x to half a dp left of centreX.
        positionX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 103.5f, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if ((event.getAction() == MotionEvent.ACTION_MOVE) || (event.getAction() == MotionEvent.ACTION_DOWN)) {
            // Moves the view so its centre sits under the finger; later coordinates are local to
            // the moved view, so the knob starts at the centre.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                positionX = x;
                positionY = y;
                setTranslationX(positionX - centerX);
                setTranslationY(positionY - centerY);
                positionX = centerX;
                positionY = centerY;
            } else {
                // The distance is measured from the integer-truncated touch point.
                double stickDistance = Math.sqrt(Math.pow(centerX - (int) x, 2) + Math.pow(centerY - (int) y, 2));
                // With dialRadius 171dp, touches within 65.5dp are followed freely, and those from
                // 65.5dp to 75.5dp are clamped onto the 65.5dp circle.
                if (stickDistance < dialRadius / 2f - stickRadius / 2f) {
                    if (stickDistance >= dialRadius / 2f - stickRadius) {
                        double angle = computeAngle(centerX, centerY, x, y);
                        //根据角度画图器圆
                        moveKnob(centerX, centerY, dialRadius / 2f - stickRadius, angle);
                    } else {
                        positionX = (int) x;
                        positionY = (int) y;
                        computeAngle(centerX, centerY, x, y);
                        updateDirection(angleDegrees, positionX, positionY);
                        invalidate();
                    }
                } else {
                    // Beyond 75.5dp, a full-circle angle of 330 or more, or 135 or less, is not
                    // handled; other directions are clamped onto the 65.5dp circle.
                    computeAngle(centerX, centerY, x, y);
                    int angleDegree = angleDegrees;
                    if (y > centerY) {
                        angleDegree = 360 - angleDegree;
                    }
                    if (330 <= angleDegree || angleDegree <= 135) {
                        return false;
                    }
                    //根据角度画图器圆
                    double angle = computeAngle(centerX, centerY, x, y);
                    moveKnob(centerX, centerY, dialRadius / 2f - stickRadius, angle);
                }
            }
            // Set only for a handled down or move.
            autoReturn = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Recentres the knob, clears the translation and arrows, and redraws, so the listener
            // next gets 0, 0.
            positionX = centerX;
            positionY = centerY;
            currentY = baseY;
            autoReturn = false;
            setTranslationX(0);
            setTranslationY(0);
            resetDirections();
            invalidate();
        }
        // Every other action is reported as consumed.
        return true;
    }
}
