/*
 * Draws an on-screen joystick made of a background chosen by hand mode and control mode, a knob
 * that follows the finger within maxRadius of the centre, and, while pressed, a direction arrow
 * rotated toward the finger. Touch handling updates handX, handY and the angle field, then
 * invalidates. onDraw draws from that state and reports the knob offset to the ProgressListener as
 * values from -100 to 100 on each draw. On touch down the whole view is translated so the joystick
 * centre sits under the finger, and on release everything snaps back and a zero offset is sent.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.briritor.x9.R;
import com.briritor.x9.listener.ProgressListener;
import com.briritor.x9.model.ControlMode;
import com.briritor.x9.model.UnitSystem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewLeftRemoteControl extends View {
    private static final int ANGLE_ADJUST = 90;
    private Bitmap remoteLeftBitmap;
    private Bitmap centerBitmap;
    private Bitmap directionBitmap;
    private float originX, originY;  // 大圆圆心坐标
    private float handX;             // 手动拖动的点x坐标
    private float handY;             // 手动拖动的点y坐标
    private Paint paint;
    private float maxRadius; // 拖动最大半径
    private float centerRadius;
    private boolean pressed;  //是否被按下
    private int screenHeight;
    /**
     * Arrow rotation in degrees, set by calculateAngle: 0 with the finger straight above the
     * centre, 90 to the left, 180 below and -90 to the right.
     */
    private float angle; //角度
    private ProgressListener progressListener;
    private UnitSystem handMode = UnitSystem.USA;
    private Bitmap japBgBitmap;
    private Bitmap gravityBitmap;
    private ControlMode remoteModel = ControlMode.ENTITY;

    private int topOffset;
    private int remoteX;
    private int remoteY;
    /**
     * Fraction of screen height taken from the layout_heightPercent attribute, so "50%" gives 0.5;
     * it places the joystick vertically.
     */
    private float heightPercent;

    public NewLeftRemoteControl(Context context) {
        this(context, null);
    }

    public NewLeftRemoteControl(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewLeftRemoteControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs,R.styleable.PercentLayout_Layout);
        String heightPercentStr = t.getString(R.styleable.PercentLayout_Layout_layout_heightPercent);

        // The attribute must be present and match this pattern, or the matcher or group(1) throws.
        // Group 1 is the number before %, with any w or h suffix dropped, so "62.5%h" gives
        // heightPercent 0.625.
        Pattern percentPattern = Pattern.compile("^(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)%([wh]?)$");
        Matcher heightMatcher = percentPattern.matcher(heightPercentStr);
        heightMatcher.matches();
        heightPercent = Float.parseFloat(heightMatcher.group(1)) / 100;
        initBitmaps();
    }

    private Bitmap loadBitmap(int res) {
        return BitmapFactory.decodeResource(getResources(), res);
    }

    private void initBitmaps() {
        paint = new Paint();
        paint.setAntiAlias(true);  // 设置画笔的锯齿效果
        centerBitmap = loadBitmap(R.drawable.new_center_circle);
        remoteLeftBitmap = loadBitmap(R.drawable.new_usa_remote_left);
        directionBitmap = loadBitmap(R.drawable.new_direction);
        japBgBitmap = loadBitmap(R.drawable.new_remote_jap_left_bg);
        gravityBitmap = loadBitmap(R.drawable.new_remote_gravity_left_bg);

        // Integer division rounds the radius of an odd-width knob down.
        centerRadius = centerBitmap.getWidth() / 2;
        // The knob centre may move maxRadius from the origin, so its edge stays within 83dp; at
        // density 2 with a 60px knob that is 166 - 30 = 136px.
        maxRadius = dpToPx(83) - centerRadius;
        calculatePositions();
    }

    private void calculatePositions() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The background centre sits 120dp above the heightPercent line of the screen; subtracting
        // half the bitmap width gives its top edge.
        remoteY = (int)(screenHeight * heightPercent - dpToPx(120) - remoteLeftBitmap.getWidth() / 2) - topOffset;
        remoteX = dpToPx(116.5f) - remoteLeftBitmap.getWidth() / 2;
        // The origin is the background's centre, and the knob is reset to it, so each
        // recalculation also recentres the knob.
        originX = remoteX + remoteLeftBitmap.getWidth() / 2;
        originY = remoteY + remoteLeftBitmap.getHeight() / 2;
        handX = originX;
        handY = originY;
    }

    private int dpToPx(float dp) {
        // Truncates toward zero rather than rounding.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads only if detaching recycled the bitmaps, since recycled bitmaps cannot be drawn.
        if (centerBitmap == null || centerBitmap.isRecycled()) {
            initBitmaps();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(centerBitmap);
        recycleBitmap(remoteLeftBitmap);
        recycleBitmap(directionBitmap);
        recycleBitmap(japBgBitmap);
        recycleBitmap(gravityBitmap);
    }

    /**
     * 按照角度移动小圆
     * (float x0, float y0)为大圆圆心坐标
     * float R:为拖动最大距离
     * double angle:为角度
     **/
    public void moveToAngle(float x0, float y0, float R, double angle) {
        // The angle is in radians and screen y grows downward, so negative angles place the knob
        // above the origin.
        handX = x0 + (float) ((R * Math.cos(angle)));
        handY = y0 + (float) ((R * Math.sin(angle)));
        invalidate();
    }

    /**
     * 获取角度
     **/
    public double calculateAngle(float x0, float y0, float x1, float y1) {
        float x = x1 - x0;
        float z = (float) Math.sqrt(Math.pow(x, 2) + Math.pow((y0 - y1), 2));
        //弧度
        float a = (float) Math.acos(x / z);
        //角度
        int b = (int) Math.toDegrees(a);

        // Converts the direction into the degrees described on the angle field; b is truncated to
        // whole degrees.
        if (y1 > y0) {
            angle = 270 - b;
        } else {
            angle = b - ANGLE_ADJUST;
        }
        // acos alone gives 0 to π for both halves, so negating it when the touch is above makes a
        // signed angle for moveToAngle; a touch straight above gives -π/2, which puts the knob R
        // pixels up.
        if (y1 < y0) {
            a = -a;
        }

        return a;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (handMode==UnitSystem.USA) {
            // The background fades to alpha 67 while idle; full alpha is restored before the knob
            // is drawn, so only the background fades. Any other control mode draws no background.
            if (!pressed) {
                paint.setAlpha(67);
            }
            if(remoteModel==ControlMode.ENTITY){
                canvas.drawBitmap(remoteLeftBitmap, remoteX, remoteY, paint);
            }else if(remoteModel==ControlMode.GRAVITY){
                canvas.drawBitmap(gravityBitmap, remoteX, remoteY, paint);
            }
        } else {
            if (!pressed) {
                paint.setAlpha(67);
            }
            if(remoteModel==ControlMode.ENTITY){
                canvas.drawBitmap(japBgBitmap, remoteX, remoteY, paint);
            }else if(remoteModel==ControlMode.GRAVITY){
                canvas.drawBitmap(gravityBitmap, remoteX, remoteY, paint);
            }
        }

        paint.setAlpha(255);
        canvas.drawBitmap(centerBitmap, handX - centerRadius, handY - centerRadius, paint);

        Matrix matrix = new Matrix();
        if (pressed) {
            if(remoteModel==ControlMode.ENTITY){
                matrix.setRotate(-angle, directionBitmap.getWidth() / 2,
                        directionBitmap.getHeight() / 2);
                matrix.postTranslate(remoteX, remoteY);
                canvas.drawBitmap(directionBitmap, matrix, paint);
            }else if(remoteModel==ControlMode.GRAVITY){
                matrix.setRotate(-angle, directionBitmap.getWidth() / 2,
                        directionBitmap.getHeight() / 2);
                matrix.postTranslate(remoteX, remoteY);
                canvas.drawBitmap(directionBitmap, matrix, paint);
            }
        }

        // Reported on every draw, so each invalidate sends the current offset.
        if (progressListener != null) {
            // 回传距离
            int progressX = (int) ((originX - handX) / maxRadius * 100);
            int progressY = (int) ((originY - handY) / maxRadius * 100);
            if (Math.abs(progressX) > 100) {
                progressX = progressX < 0 ? -100 : 100;
            }
            if (Math.abs(progressY) > 100) {
                progressY = progressY < 0 ? -100 : 100;
            }
            progressListener.onProgressChanged(progressX, progressY, handMode,remoteModel);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculatePositions();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
            double distance;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressed = true;
                handX = originX;
                handY = originY;
                // Shifts the view so its joystick centre lands under the finger; later event
                // coordinates are relative to the shifted view.
                setTranslationX(x - originX);
                setTranslationY(y - originY);
            } else {
                //小圆随着手指移动当时不超过大圆半径
                float touchX = (int) x;
                float touchY = (int) y;
                distance = Math.sqrt(Math.pow(originX - touchX, 2) + Math.pow(originY - touchY, 2));
                // Beyond the limit the knob is pinned on the circle in the finger's direction.
                // Inside it, the knob follows the finger, and calculateAngle is called only to
                // update the arrow angle.
                if (distance > maxRadius) {
                    double a = calculateAngle(originX, originY, x, y);
                    moveToAngle(originX, originY, maxRadius, a);
                } else {
                    handX = touchX;
                    handY = touchY;
                    calculateAngle(originX, originY, x, y);
                    invalidate();
                }
            }
        } else if ((event.getAction() == MotionEvent.ACTION_UP) ||
                (event.getAction() == MotionEvent.ACTION_CANCEL)) {
            // Release or cancel recentres the knob, clears the arrow angle and translation, and
            // reports 0,0 at once; the following draw reports 0,0 again.
            handX = originX;
            handY = originY;
            angle = 0;
            setTranslationX(0);
            setTranslationY(0);
            pressed = false;
            //点击释放小圆回弹
            if (progressListener != null) {
                //回传百分比 坐标位置
                progressListener.onProgressChanged(0, 0, handMode,remoteModel);
            }
            invalidate();
        }
        // Consumes every event so move and up events keep arriving after down.
        return true;
    }

    /**
     * There is no invalidate here, so the new mode appears on the next draw.
     */
    public void setRemoteModel(ControlMode remoteModel) {
        this.remoteModel = remoteModel;
    }

    public void setmHandModel(UnitSystem mHandModel) {
        this.handMode = mHandModel;
    }


    public void setmIProgressView(ProgressListener mIProgressView) {
        this.progressListener = mIProgressView;
    }
}
