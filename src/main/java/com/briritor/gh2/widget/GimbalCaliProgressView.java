/*
 * Draws a horizontal calibration slider: a faint track, a white centre tick, a draggable icon and
 * a coloured line from the centre towards the icon. The icon's pixel offset from the centre maps
 * linearly to degrees, with ±maxDegress at ±(centerX - edgeMargin) pixels, so on a 380-pixel half
 * track 190 px is 5.0 degrees. Dragging, changeDegress and setDegress change the offset and
 * redraw, and onDraw converts the offset back and reports degrees to the DegressCallback. The
 * flags syncDegress, skipCallback and measuring each last one draw and decide whether onDraw
 * recomputes degrees and fires the callback.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.briritor.gh2.R;
import com.briritor.kernel.utils.DecimalUtil;

public class GimbalCaliProgressView extends View {

    /**
     * Receives the degree value from onDraw; while it is null, nothing is reported.
     */
    private DegressCallback callback;

    /**
     * 默认长度
     */
    private int defaultWidth = dpToPx(5);

    /**
     * 该view实际宽度
     */
    private int viewWidth = dpToPx(847);

    /**
     * 默认高度
     */
    private int trackHeight = dpToPx(48);
    /**
     * 该view实际高度
     */
    private int viewHeight = dpToPx(50);

    private Paint paint;

    private Bitmap dragIconDark;

    private Bitmap dragIconLight;

    /**
     * 按下时的拖动图标
     */
    private Bitmap dragIconPress;

    /**
     * 拖动图标起始x坐标
     */
    private int iconX;

    /**
     * 拖动图标相对起始位置的偏移
     */
    private float dragOffset;
    /**
     * 中心点x坐标
     */
    private int centerX;

    /**
     * 默认线的颜色
     */
    private int lineColor = Color.argb(0x33, 0xff, 0xff, 0xff);

    /**
     * 变化线颜色
     */
    private int indicatorColor = Color.argb(0xff, 0x15, 0xAF, 0xCB);
    /**
     * 中间标签偏移量
     */
    private int markOffset = dpToPx(5);

    /**
     * Pixels kept free at each end of the track; it also limits how far the icon can travel, and
     * onMeasure replaces it with dpToPx(25).
     */
    private int edgeMargin = dpToPx(23);

    /**
     * 是否可以拖动
     */
    private boolean canDrag = true;

    //角度计算
    private double maxDegress = 10;
    /**
     * Current angle in degrees; changeDegress steps it by 0.1, and onDraw recomputes it from the
     * icon offset unless syncDegress was cleared.
     */
    double degress = 0;
    /**
     * Cleared by changeDegress so the next draw keeps the stepped value instead of recomputing it
     * from the pixel offset.
     */
    private boolean syncDegress = true;
    /**
     * Set by setDegress so that a value applied from outside is not reported back through the
     * callback on the next draw.
     */
    private boolean skipCallback = false;
    /**
     * Set by onMeasure so that draws caused by layout do not report; a touch-down clears it.
     */
    private boolean measuring = false;

    /**
     * Steps by 0.1 up or down, or not at all for none. Once the magnitude exceeds maxDegress it
     * returns before moving the icon; otherwise, on a 200-pixel half track, 2.5 degrees places the
     * icon 50 px from the centre.
     */
    public void changeDegress(DegressStep step) {
        syncDegress = false;
        if (step == DegressStep.add) {
            degress += 0.1;
        } else if (step == DegressStep.reduct) {
            degress -= 0.1;
        }
        if (Math.abs(degress) - maxDegress > 0) return;
        double offset = degress / maxDegress * (centerX - edgeMargin);
        dragOffset = (float) offset;
        updateDragPosition();
    }

    private Bitmap loadBitmap(int id) {
        return BitmapFactory.decodeResource(getResources(), id);
    }

    private void initPaint(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        dragIconDark = loadBitmap(R.drawable.gh2_cali_hor_drag_icon_dark);
        dragIconLight = loadBitmap(R.drawable.gh2_cali_hor_drag_icon_light);
        dragIconPress = loadBitmap(R.drawable.gh2_cali_hor_drag_icon_press);
        centerX = viewWidth / 2;
        iconX = centerX - (dragIconLight.getWidth() / 2);
    }

    /**
     * Keeps the offset within ±(centerX - edgeMargin) and redraws: with centerX 400 and edgeMargin
     * 20 the limit is 380, so a drag to +450 becomes +380.
     */
    private void updateDragPosition() {
        int minLineLength = centerX - edgeMargin;
        if (minLineLength - Math.abs(dragOffset) >= 0) {
            invalidate();
        } else {
            if (dragOffset > 0) {
                dragOffset = minLineLength;
            } else {
                dragOffset = -minLineLength;
            }
            invalidate();
        }
    }

    /**
     * The value is divided by 3 before conversion, so dpToPx(48) converts 16 dp.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp / 3f, getResources().getDisplayMetrics());
    }

    /**
     * Skips null or already recycled bitmaps, so a repeated detach recycles nothing twice.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This constructor calls initPaint without attributes, so the default sizes are used.
     */
    public GimbalCaliProgressView(Context context) {
        super(context);
        initPaint(context, null);
    }

    public GimbalCaliProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs);
    }

    /**
     * Only this constructor reads cali_width and cali_height, falling back to defaultWidth and
     * trackHeight; initPaint reads nothing from attrs.
     */
    public GimbalCaliProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.cali, defStyleAttr, 0);
        viewWidth = (int) array.getDimension(R.styleable.cali_cali_width, defaultWidth);
        viewHeight = (int) array.getDimension(R.styleable.cali_cali_height, trackHeight);
        array.recycle();
        initPaint(context, attrs);
    }

    /**
     * Reloads the light and dark icons recycled by an earlier detach; the press icon is not
     * recycled on detach, so it is not reloaded here.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (dragIconDark == null || dragIconDark.isRecycled()) {
            dragIconDark = loadBitmap(R.drawable.gh2_cali_hor_drag_icon_dark);
        }
        if (dragIconLight == null || dragIconLight.isRecycled()) {
            dragIconLight = loadBitmap(R.drawable.gh2_cali_hor_drag_icon_light);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(dragIconDark);
        recycleBitmap(dragIconLight);
    }

    /**
     * Draws in order: the track at half the track height, the centre tick over the full track
     * height, the icon picked by canDrag and pressed (placed vertically using the light icon's
     * width), then the indicator line. That line appears only when the offset is at least
     * edgeMargin, and runs from half of markOffset beyond the centre to edgeMargin short of the
     * icon: with offset 100, edgeMargin 20 and markOffset 4 it spans centerX+2 to centerX+80.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(lineColor);
        paint.setStrokeWidth(6.0F);
        canvas.drawLine(0, trackHeight / 2, viewWidth, trackHeight / 2, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5.0F);
        canvas.drawLine(centerX, 0, centerX, trackHeight, paint);
        if (canDrag) {
            if (pressed) {
                canvas.drawBitmap(dragIconPress, iconX + dragOffset, trackHeight / 2 - dragIconLight.getWidth() / 2, paint);
            } else {
                canvas.drawBitmap(dragIconLight, iconX + dragOffset, trackHeight / 2 - dragIconLight.getWidth() / 2, paint);
            }
        } else {
            canvas.drawBitmap(dragIconDark, iconX + dragOffset, trackHeight / 2 - dragIconLight.getWidth() / 2, paint);
        }
        paint.setColor(indicatorColor);
        paint.setStrokeWidth(6.0F);
        if (Math.abs(dragOffset) >= edgeMargin) {
            if (dragOffset >= 0) {
                canvas.drawLine(centerX + markOffset / 2, trackHeight / 2, centerX + dragOffset - edgeMargin, trackHeight / 2, paint);
            } else {
                canvas.drawLine(centerX + dragOffset + edgeMargin, trackHeight / 2, centerX - markOffset / 2, trackHeight / 2, paint);
            }
        }

        // Converts the offset back to degrees: 190 px on a 380-pixel half track gives 190 * 10 /
        // 380 = 5.0.
        if (syncDegress) {
            degress = dragOffset * maxDegress / (centerX - edgeMargin);
        }

        // The callback gets degrees passed through DecimalUtil.format with 1 and parsed back;
        // setDegress and onMeasure suppress it for one draw.
        if (callback != null && !skipCallback && !measuring) {
            callback.onDegressChanged(Double.parseDouble(DecimalUtil.format(degress, 1)));
        }

        // Resetting here limits each flag to a single draw.
        syncDegress = true;
        skipCallback = false;
        measuring = false;
    }

    /**
     * Exact specs override the stored size; otherwise the configured size is kept. The centre,
     * margin and icon start are then recomputed, and setDegress places the icon at the same angle
     * for the new width, with measuring set so that the resulting draw does not report.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpeMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpeMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpaSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpaSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthSpeMode == MeasureSpec.EXACTLY) {
            viewWidth = widthSpaSize;
        }
        if (heightSpeMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSpaSize;
        }
        setMeasuredDimension(viewWidth, viewHeight);
        centerX = viewWidth / 2;
        edgeMargin = dpToPx(25);

        iconX = centerX - (dragIconLight.getWidth() / 2);
        measuring = true;
        setDegress(degress);
    }

    /**
     * Selects the press icon in onDraw; down and move set it, up clears it.
     */
    boolean pressed = false;

    /**
     * While dragging is allowed it consumes the whole gesture. A move sets the offset to the touch
     * x minus centerX, cut to a whole number, then clamps it, so x 500 with centerX 400 gives
     * +100. Up only clears pressed before falling through to default. When dragging is not
     * allowed, the event goes to View's own handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canDrag) {
            float x = event.getX();
            event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    measuring = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragOffset = (int) (x - centerX);
                    updateDragPosition();
                    pressed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    pressed = false;
                default:
                    break;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setmCallBackDegress(DegressCallback callback) {
        this.callback = callback;
    }

    public interface DegressCallback {
        void onDegressChanged(double degress);
    }

    /**
     * Reverses the onDraw mapping: -5 degrees on a 380-pixel half track gives -190 px. Unlike
     * changeDegress it does not check the range, and skipCallback keeps the next draw from
     * reporting this value.
     */
    public void setDegress(double degress) {
        skipCallback = true;
        this.degress = degress;
        double offset = degress / maxDegress * (centerX - edgeMargin);
        dragOffset = (float) offset;
        invalidate();
    }

    /**
     * none leaves the angle unchanged but still places the icon again.
     */
    public enum DegressStep {
        add, reduct, none;
    }
}
