/*
 * Draws a right-hand on-screen joystick whose knob follows the finger inside a circle, and reports
 * the knob's offset as percentages. The constructor reads a height percentage from the layout
 * attributes, loads the bitmaps and fixes the resting centre from the screen size. onTouchEvent
 * then moves the whole view under the finger on press, tracks the knob on move and resets
 * everything on release. The angle and knob position are shared by calculateAngle, updatePosition
 * and onDraw, and every onDraw pushes the current offset to the progress listener. In gravity mode
 * the background swaps while pressed, and the listener also gets press and release through
 * onModeChanged.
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
import com.briritor.x9.listener.ChangeViewFrontListener;
import com.briritor.x9.listener.ProgressListener;
import com.briritor.x9.model.ControlMode;
import com.briritor.x9.model.UnitSystem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewRightRemoteControl extends View {

    private Paint paint;

    private Bitmap centerCircleBitmap;
    private Bitmap usaRightBitmap;
    private Bitmap directionBitmap;
    private Bitmap japRightBgBitmap;
    private Bitmap gravityBgBitmap;
    private Bitmap gravityBgPressedBitmap;

    private float circleRadius; // 绿色小圆半径
    private float maxRadius;    // 遥感可移动最大半径
    /**
     * Fraction of the screen height parsed from the layout_heightPercent attribute, e.g. "80%"
     * gives 0.8; it positions the joystick vertically.
     */
    private float heightPercent;

    private float currentX; // 绿色圆心当前X坐标
    private float currentY; // 绿色圆心当前Y坐标
    private float originX;  // 绿色圆心X坐标原始值
    private float originY;  // 绿色圆心Y坐标原始值
    /**
     * Arrow rotation in degrees, set by calculateAngle: 0 for a touch straight above the origin,
     * 90 to its left, 180 below and -90 to its right. onDraw overwrites it in gravity mode, and
     * release resets it to 0.
     */
    private float angle;
    private int top;           // 遥感top坐标
    private int left;          // 遥感left坐标
    private int bottomMargin;  // 遥感bottom坐标与bottomMarging间距
    private int screenWidth;
    private int screenHeight;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; it picks the background, its alpha
     * and whether the arrow is handled.
     */
    private boolean pressed;
    private ProgressListener progressView;
    private UnitSystem handModel = UnitSystem.USA;
    private ControlMode remoteModel = ControlMode.ENTITY;
    private ChangeViewFrontListener changeViewFrontListener;

    public NewRightRemoteControl(Context context) {
        this(context, null);
    }

    public NewRightRemoteControl(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewRightRemoteControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
        String heightStr = typedArray.getString(R.styleable.PercentLayout_Layout_layout_heightPercent);
        // Accepts a number with an optional fraction, or only a fraction, then a percent sign and
        // an optional w or h. Group 1 is the numeric part, so "80%h" yields "80"; matches() must
        // run before group() is read.
        Matcher matcher = Pattern.compile("^(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)%([wh]?)$").matcher(heightStr);
        matcher.matches();
        heightPercent = Float.parseFloat(matcher.group(1)) / 100f;
        init();
    }

    private Bitmap loadBitmap(int resId) {
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        centerCircleBitmap = loadBitmap(R.drawable.new_center_circle);
        usaRightBitmap = loadBitmap(R.drawable.new_usa_remote_right);
        directionBitmap = loadBitmap(R.drawable.new_direction);
        japRightBgBitmap = loadBitmap(R.drawable.new_remote_jap_right_bg);
        gravityBgBitmap = loadBitmap(R.drawable.new_remote_gravity_right_bg);
        gravityBgPressedBitmap = loadBitmap(R.drawable.new_remote_gravity_right_bg2);
        // The division is on integers, so an odd width such as 41 gives a radius of 20.
        circleRadius = centerCircleBitmap.getWidth() / 2;  // 绿色圆形控制杆半径
        // Keeps the knob's edge inside an 83dp circle. At density 2 with a 20 px knob radius this
        // is 166 - 20 = 146 px of travel for the knob centre.
        maxRadius = dpToPx(83) - circleRadius;   // 绿色圆形控制杆可移动最大半径
        calculatePositions();
    }

    private void calculatePositions() {
        // view宽/高/top/left/顶部margin/底部margin
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // 圆形控制杆高度按屏幕高度百分比计算
        top = (int) ((screenHeight * heightPercent - dpToPx(120) - usaRightBitmap.getWidth() / 2)) - bottomMargin;
        // Puts the background's centre 116.5dp left of the screen's horizontal middle.
        left = screenWidth / 2 - dpToPx(116.5f) - usaRightBitmap.getWidth() / 2;
        // The origin is the background bitmap's centre; the knob rests here and the progress
        // percentages are measured from it.
        originX = usaRightBitmap.getWidth() / 2 + left; // 右侧原点X坐标
        currentX = originX;
        originY = usaRightBitmap.getHeight() / 2 + top;    // 右侧原点Y坐标
        currentY = originY;
    }


    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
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
     * 计算触摸点和原点连线与X轴夹角
     * 1.根据三角计算公式：cosα = 临边/斜边； α = arccosα
     * 2.确定点落在第几象限，直接判断y轴坐标值即可
     *
     * @param startX 圆心原点X坐标
     * @param startY 圆心原点Y坐标
     * @param endX   触摸点X坐标
     * @param endY   触摸点Y坐标
     * @return 弧度radius
     */
    public double calculateAngle(float startX, float startY, float endX, float endY) {
        // yLine flips the screen y axis so that upward is positive.
        float xLine = endX - startX;
        float yLine = startY - endY;
        float lineAO = (float) Math.sqrt(Math.pow(xLine, 2) + Math.pow(yLine, 2));
        // acos gives 0..π whatever the vertical side, and the side is handled below. A touch
        // exactly on the origin gives 0/0 = NaN, which the int cast turns into 0.
        float radius = (float) Math.acos(xLine / lineAO);
        angle = (int) Math.toDegrees(radius);
        // Converts to the arrow angle. A touch to the right gives acos 0, so 0 - 90 = -90;
        // straight up gives 90 - 90 = 0; left gives 180 - 90 = 90; straight down gives 270 - 90 =
        // 180.
        if (endY > startY) {
            angle = 270 - angle;
        } else {
            angle = angle - 90;
        }
        // Negating for touches above the origin turns the result into screen coordinates, where y
        // grows downward, so updatePosition's sine term moves the knob up.
        if (endY < startY) { // 第四象限
            return -radius;
        } else {
            return radius;
        }

    }

    /**
     * 根据圆形与直线交点坐标的弧度，计算出交点坐标的xy坐标值
     *
     * @param startX   原点X坐标
     * @param startY   原点Y坐标
     * @param radius   交点到原点距离
     * @param radiusAn 交点坐标与原点连线与X轴夹角弧度
     */
    public void updatePosition(float startX, float startY, float radius, double radiusAn) {
        // Example: origin (300, 500), radius 146 and angle -π/2 put the knob at (300, 354),
        // straight above.
        this.currentX = startX + (float)(radius * Math.cos(radiusAn));
        this.currentY = startY + (float)(radius * Math.sin(radiusAn));
        invalidate();
    }

    /**
     * Sends 1 on press and 0 on release or cancel, only in gravity mode; other actions are
     * ignored.
     */
    public void notifyGravityAction(int action) {
        if (remoteModel == ControlMode.GRAVITY) {    // 重力模式下通知按下/抬起动作
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    progressView.onModeChanged(0);
                    break;
                case MotionEvent.ACTION_DOWN:
                    progressView.onModeChanged(1);
                    break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees each bitmap's pixel memory when the view leaves its window.
        recycleBitmap(centerCircleBitmap);
        recycleBitmap(usaRightBitmap);
        recycleBitmap(directionBitmap);
        recycleBitmap(japRightBgBitmap);
        recycleBitmap(gravityBgBitmap);
        recycleBitmap(gravityBgPressedBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // In entity mode handModel picks the background, USA using its own bitmap and every other
        // value the alternative one; gravity mode uses the same normal and pressed pair for both.
        if (handModel == UnitSystem.USA) {
            // 遥感背景
            if (!pressed && remoteModel != ControlMode.GRAVITY) {
                // 67 of 255 dims the idle entity background; gravity backgrounds are always drawn
                // fully opaque.
                paint.setAlpha(67);    // 透明度指定（26%）
            }
            if (remoteModel == ControlMode.ENTITY) {
                canvas.drawBitmap(usaRightBitmap, left, top, paint);
            } else if (remoteModel == ControlMode.GRAVITY) {
                if (!pressed) {
                    canvas.drawBitmap(gravityBgBitmap, left, top, paint);
                } else if (pressed) {
                    canvas.drawBitmap(gravityBgPressedBitmap, left, top, paint);
                }
            }
        } else {
            // 遥感背景
            if (!pressed && remoteModel != ControlMode.GRAVITY) {
                paint.setAlpha(67);    // 透明度指定（26%）
            }
            if (remoteModel == ControlMode.ENTITY) {
                canvas.drawBitmap(japRightBgBitmap, left, top, paint);
            } else if (remoteModel == ControlMode.GRAVITY) {
                if (!pressed) {
                    canvas.drawBitmap(gravityBgBitmap, left, top, paint);
                } else if (pressed) {
                    canvas.drawBitmap(gravityBgPressedBitmap, left, top, paint);
                }
            }
        }

        // Restoring full alpha here keeps the knob and arrow opaque and gives the next draw a
        // known starting alpha.
        paint.setAlpha(255);     // 恢复不透明
        // 实体模式下绘制绿色
        if (remoteModel == ControlMode.ENTITY) {
            // drawBitmap takes the top-left corner, so subtracting the radius centres the knob on
            // currentX and currentY.
            canvas.drawBitmap(centerCircleBitmap, currentX - circleRadius, currentY - circleRadius, paint);
        } else if (remoteModel == ControlMode.GRAVITY) {
            // 重力模式下不绘制控制杆
        }

        // 触摸箭头
        Matrix matrix = new Matrix();
        if (pressed) {
            if (remoteModel == ControlMode.ENTITY) {
                // Rotates about the arrow bitmap's own centre by the negated angle, then shifts it
                // to the background's corner; at angle 0 it is drawn unrotated.
                matrix.setRotate(-this.angle, directionBitmap.getWidth() / 2, directionBitmap.getHeight() / 2);
                matrix.postTranslate(left, top);    // 箭头绘制左上角开始，这里需要加上left,top偏移量
                canvas.drawBitmap(directionBitmap, matrix, paint);
            } else if (remoteModel == ControlMode.GRAVITY) {
                // Normalises the angle to 0..359 and snaps it to 90 or 270. For example -90 (touch
                // to the right) becomes 270 and stays 270, while 45 becomes 90; the snapped value
                // stays in the field.
                float currentAngle = angle;
                if (currentAngle < 0) {
                    currentAngle = currentAngle + 360;
                }
                if (0 <= currentAngle && currentAngle < 180) {
                    this.angle = 90;
                } else {
                    this.angle = 270;
                }
                matrix.setRotate(-this.angle, directionBitmap.getWidth() / 2, directionBitmap.getHeight() / 2);
                matrix.postTranslate(left, top);
            }
        }
        if (null != progressView) {
            // Offset from the origin as a percentage of maxRadius, positive to the left and
            // upward. For example, a knob 73 px left of the origin with maxRadius 146 gives 50;
            // the clamps keep both values within -100..100.
            int moveX = (int) ((originX - currentX) / maxRadius * 100);
            int moveY = (int) ((originY - currentY) / maxRadius * 100);
            if (Math.abs(moveX) > 100) {
                moveX = moveX < 0 ? -100 : 100;
            }
            if (Math.abs(moveY) > 100) {
                moveY = moveY < 0 ? -100 : 100;
            }
            // Runs on every draw, so each invalidate also reports the current position.
            progressView.onProgressChanged(moveX, moveY, handModel, remoteModel);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Positions depend only on display metrics and bitmap sizes; recomputing them also returns
        // the knob to the origin.
        calculatePositions();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        // getAction is not masked, so secondary-pointer actions match no case and are only
        // consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    notifyGravityAction(event.getAction());
                    pressed = true;
                    currentX = x;
                    currentY = y;
                    // Shifts the view so its origin lands under the finger: touch (350, 520) with
                    // origin (300, 500) translates by (50, 20). Later getX and getY values are
                    // view-relative, so the origin now sits under the finger.
                    setTranslationX(currentX - originX);
                    setTranslationY(currentY - originY);
                    // After the shift the knob starts from rest at the origin.
                    currentX = originX;
                    currentY = originY;
                    if (changeViewFrontListener != null) {
                        // Media is hidden while the stick is held and shown again on release.
                        changeViewFrontListener.setMediaVisible(false);
                    }
                    if (remoteModel == ControlMode.GRAVITY) {
                        // Gravity mode needs a redraw now to show the pressed background; in
                        // entity mode the redraw comes with the next move.
                        invalidate();
                    }
                } else if (Math.sqrt(Math.pow(originX - (int) x, 2) + Math.pow(originY - (int) y, 2)) > maxRadius) {
                    double radiusAn = calculateAngle(originX, originY, x, y);
                    updatePosition(originX, originY, maxRadius, radiusAn);
                } else {
                    // Inside the circle the knob follows the finger, truncated to whole pixels,
                    // and the angle is refreshed for the arrow.
                    this.currentX = (int) x;
                    this.currentY = (int) y;
                    calculateAngle(originX, originY, x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                notifyGravityAction(event.getAction());
                // Release recentres the knob, clears the angle and the view shift, and reports a
                // zero offset right away before the redraw.
                currentX = originX;
                currentY = originY;
                angle = 0;
                setTranslationX(0);
                setTranslationY(0);
                pressed = false;
                if (null != progressView) {
                    progressView.onProgressChanged(0, 0, handModel, remoteModel);
                }
                invalidate();
                if (changeViewFrontListener != null) {
                    changeViewFrontListener.setMediaVisible(true);
                }
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setRemoteModel(ControlMode remoteModel) {
        // No redraw is requested, so the new mode appears on the next draw.
        this.remoteModel = remoteModel;
    }


    public void setmHandModel(UnitSystem handModel) {
        this.handModel = handModel;
    }

    public void setmIChangeViewFront(ChangeViewFrontListener changeViewFrontListener) {
        this.changeViewFrontListener = changeViewFrontListener;
    }

    public void setmIProgressView(ProgressListener progressView) {
        // This listener receives the offset on each draw and, in gravity mode, press and release
        // codes.
        this.progressView = progressView;
    }
}
