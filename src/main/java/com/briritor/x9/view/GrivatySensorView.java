/*
 * Draws a circular calibration dial made of four 80° arcs with 10° gaps between them, a movable
 * pointer ring, a filled centre dot, four tick marks and two numeric labels. Every size is
 * computed once in init from dp values and does not depend on the measured size. Callers drive the
 * view through the CalibrationView methods: updateReading stores the whole-number readings and
 * moves the pointer, setCurrentProgress fills the arcs clockwise from the top one quarter at a
 * time, and setAlreadyCali switches the pointer, arcs and labels to the active colours. One shared
 * Paint is reused, so each draw step sets the colour, width and style it needs.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.briritor.x9.R;
import com.briritor.x9.ui.CalibrationView;

/**
 * 重力传感器
 */
public class GrivatySensorView extends View implements CalibrationView {

    /**
     * Preferred square size in pixels, 40dp margin plus 120dp padding plus 187dp dial; onMeasure
     * falls back to it.
     */
    private int viewHeight;
    private int viewWidth;
    private Paint paint;
    private int baseColor;
    private int activeColor;
    private int ringColor;
    private int activeDimColor;
    private int midColor;//点白色
    /**
     * Inset of the dial square from the top-left corner, the same on both axes.
     */
    private float dialOffset;
    private int dialSize;
    private RectF dialRect;
    /**
     * Absolute pixel centre of the pointer ring; it starts at the view centre.
     */
    private float pointerX;
    private float pointerY;
    private int xValue = 0;
    private int yValue = 0;
    private String unitSuffix = "°";
    private Rect textBounds;
    /**
     * Largest distance in pixels the pointer centre may sit from the view centre.
     */
    private float moveLimit;
    private boolean calibrated = false;
    /**
     * Calibration progress, read only while calibrated; 0 to 100 lights the arcs, and values
     * outside that range light none.
     */
    private int progress;

    public GrivatySensorView(Context context) {
        super(context);
        init();
    }

    public GrivatySensorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GrivatySensorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    //  define pixels per dp
    public int dpToPx(float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating; 187dp at density 2.75 gives
        // 514.25 + 0.5, so 514.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private int resolveColor(int colorId) {
        return getResources().getColor(colorId);
    }

    /**
     * Runs from every constructor and must run before any measure or draw, because every geometry
     * field is derived here.
     */
    public void init() {
        int outerMargin = dpToPx(20) * 2;
        int paddingAllAround = dpToPx(60) * 2;
        int radius = dpToPx(187);
        // At density 2 this is 80 + 240 + 374 = 694 px.
        viewHeight = viewWidth = outerMargin + paddingAllAround + radius;
        dialSize = dpToPx(187);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        int backgroundColor = resolveColor(R.color.grivatysensorbgcolor);
        baseColor = resolveColor(R.color.grivatysensorwhite30);
        midColor = resolveColor(R.color.grivatysensorwhite50);
        ringColor = resolveColor(R.color.grivatysensorwhite100);
        activeColor = resolveColor(R.color.grivatysensorff4c31);
        activeDimColor = resolveColor(R.color.grivatysensorff4c31_50);
        paint.setColor(baseColor);
        paint.setTextSize(dpToPx(16));
        RectF tmpRect = new RectF(0, 0, viewWidth, viewHeight);
        // At density 2, (694 - 374) / 2 = 160 px.
        dialOffset = (viewWidth - dialSize) / 2f;
        dialRect = new RectF(dialOffset, dialOffset, dialOffset + dialSize, dialOffset + dialSize);
        textBounds = new Rect();
        //initialize pointer position
        pointerX = viewWidth / 2f;
        pointerY = viewWidth / 2f;
        //calculate pointer limit from center
        moveLimit = getCenterIndex() - getMaxDistance() - (float) dpToPx(3);
    }

    /**
     * The x and y arguments are pixel offsets from the view centre. Longer offsets are clamped to
     * the moveLimit circle in the same direction; for example, with a limit of 157, an offset of
     * (200, 0) gives angle 90, which places the pointer at (centre + 157, centre).
     */
    public void updatePointer(float x, float y) {
        if (Math.sqrt(Math.pow((double) Math.abs(x), 2) + Math.pow((double) Math.abs(y), 2)) > (double) this.moveLimit) {
            moveToAngle(angleFromCenter(x, y));
        } else {
            // Both axes offset from viewWidth / 2 because init makes the view square.
            this.pointerY = viewWidth / 2f + y;
            this.pointerX = viewWidth / 2f + x;
        }
        invalidate();
    }

    private void drawGauge(Canvas canvas) {
        float pixels = (float) dpToPx(1);
        paint.setStrokeWidth(pixels);
        paint.setColor(baseColor);
        paint.setStyle(Paint.Style.STROKE);
        // Canvas angles run clockwise from three o'clock, so 270 is the top; each quarter sweeps
        // 80° starting 5° past its boundary.
        canvas.drawArc(dialRect, 270 + 5, 90 - 10, false, paint);
        canvas.drawArc(dialRect, 0 + 5, 90 - 10, false, paint);
        canvas.drawArc(dialRect, 90 + 5, 90 - 10, false, paint);
        canvas.drawArc(dialRect, 180 + 5, 90 - 10, false, paint);

        // Index of the quarter that is filling; it stays -1 when not calibrated, so no tick
        // lights.
        int p = -1;
        if (calibrated) {
            // Position within the current 25-step quarter.
            int percent = progress % 25;
            if (progress >= 0 && progress < 25) {
                p = 0;
            } else if (25 <= progress && progress < 50) {
                p = 1;
            } else if (50 <= progress && progress < 75) {
                p = 2;
            } else if (45 <= progress && progress <= 100) {
                p = 3;
            }
            paint.setColor(activeColor);
            // A percent of 24 fills the full 80°; for example, progress 37 gives p 1 and percent
            // 12, so 40°.
            float sweepAngle = 80 * percent / 24f;
            // At 100 the percent is 0, so the last arc is forced to full.
            if (progress == 100) {
                sweepAngle = 80;
            }

            // Quarters fill clockwise: 0 is top to right, 1 is right to bottom, 2 is bottom to
            // left and 3 is left to top; earlier quarters are drawn full.
            switch (p) {
                case 0:
                    canvas.drawArc(dialRect, 270 + 5, sweepAngle, false, paint);
                    break;
                case 1:
                    canvas.drawArc(dialRect, 270 + 5, 90 - 10, false, paint);
                    if (sweepAngle != 0) {
                        canvas.drawArc(dialRect, 0 + 5, sweepAngle, false, paint);
                    }
                    break;
                case 2:
                    canvas.drawArc(dialRect, 270 + 5, 90 - 10, false, paint);
                    canvas.drawArc(dialRect, 0 + 5, 90 - 10, false, paint);
                    canvas.drawArc(dialRect, 90 + 5, sweepAngle, false, paint);
                    break;
                case 3:
                    canvas.drawArc(dialRect, 270 + 5, 90 - 10, false, paint);
                    canvas.drawArc(dialRect, 0 + 5, 90 - 10, false, paint);
                    canvas.drawArc(dialRect, 90 + 5, 90 - 10, false, paint);
                    if (sweepAngle != 0) {
                        canvas.drawArc(dialRect, 180 + 5, sweepAngle, false, paint);
                    }
                    break;
            }
        }
        // Ticks are drawn in every state; p only decides which of them are lit.
        drawTicks(canvas, p);
    }

    /**
     * Draws a ring of radius 12dp with a 3dp stroke at the pointer position, then a filled 6dp dot
     * at the fixed view centre.
     */
    private void drawPointer(Canvas canvas) {
        paint.setColor(calibrated ? activeColor : ringColor);
        paint.setStrokeWidth((float) dpToPx(3));
        canvas.drawCircle(this.pointerX, this.pointerY, dpToPx(12), paint);

        paint.setStrokeWidth((float) dpToPx(0));
        paint.setColor(calibrated ? activeColor : midColor);
        // Leaves the paint in FILL, which drawLabels relies on for text and onDraw resets on the
        // next pass.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle((float) (viewWidth / 2), (float) (viewHeight / 2), dpToPx(6), paint);
    }

    /**
     * Draws 15dp strokes just outside the dial at its left, top, right and bottom, using the 1dp
     * width left by drawGauge. The top tick lights once p is 0 or more, the right from 1, the
     * bottom from 2, and the left only at 3.
     */
    private void drawTicks(Canvas canvas, int position) {//绘制四个指示器

        float sx = dialOffset - dpToPx(15);
        float sy = dialSize / 2f + dialOffset;
        float ex = dialOffset;
        float ey = dialSize / 2f + dialOffset;

        paint.setColor(position == 3 ? activeColor : baseColor);
        canvas.drawLine(sx, sy, ex, ey, paint);

        sx = dialSize / 2f + dialOffset;
        sy = dialOffset - dpToPx(15);
        ex = dialSize / 2f + dialOffset;
        ey = dialOffset;

        paint.setColor(position >= 0 ? activeColor : baseColor);
        canvas.drawLine(sx, sy, ex, ey, paint);


        sx = dialSize + dialOffset;
        sy = dialSize / 2f + dialOffset;
        ex = dialSize + dialOffset + dpToPx(15);
        ey = dialSize / 2f + dialOffset;

        paint.setColor(position >= 1 ? activeColor : baseColor);
        canvas.drawLine(sx, sy, ex, ey, paint);


        sx = dialSize / 2f + dialOffset;
        sy = dialSize + dialOffset;
        ex = dialSize / 2f + dialOffset;
        ey = dialSize + dialOffset + dpToPx(15);

        paint.setColor(position >= 2 ? activeColor : baseColor);
        canvas.drawLine(sx, sy, ex, ey, paint);
    }

    /**
     * Places the x reading 10dp beyond the right tick, vertically centred on the dial's horizontal
     * axis, and the y reading horizontally centred with its baseline 10dp above the top tick.
     */
    private void drawLabels(Canvas canvas) {
        paint.setStrokeWidth((float) dpToPx(0));

        paint.setColor(calibrated ? activeDimColor : midColor);

        //在两侧绘制数字
        String xStr = xValue + unitSuffix;
        String yStr = yValue + unitSuffix;

        // The same textBounds is reused to measure each string before it is placed.
        paint.getTextBounds(xStr, 0, xStr.length(), textBounds);
        canvas.drawText(xStr, dialSize + dialOffset + dpToPx(15) + dpToPx(10), dialSize / 2f + dialOffset + textBounds.height() / 2, paint);

        paint.getTextBounds(yStr, 0, yStr.length(), textBounds);
        canvas.drawText(yStr, dialSize / 2f + dialOffset - textBounds.width() / 2, dialOffset - dpToPx(15) - dpToPx(10), paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Resets the style because drawPointer ends the previous frame in FILL; labels are drawn
        // last, over the arcs.
        paint.setStyle(Paint.Style.STROKE);
        drawGauge(canvas);
        drawPointer(canvas);
        drawLabels(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        // Only EXACTLY takes the parent size; AT_MOST and UNSPECIFIED use the precomputed size,
        // and the drawing does not scale either way.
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
     * Returns the direction of an offset measured from the +y (screen-down) axis toward +x: (0, 5)
     * gives 0, (5, 0) gives 90, (0, -5) gives -180 and (-5, 0) gives -90. It needs a non-zero
     * offset; updatePointer calls it only when the length exceeds moveLimit.
     */
    public double angleFromCenter(float x, float y) {
        double x2 = Math.pow((double) x, 2);
        double y2 = Math.pow((double) y, 2);
        float len = (float) Math.sqrt(x2 + y2);
        double ang = Math.toDegrees((float) Math.acos(x / len));
        if (y < 0) {
            ang = 360 - ang;
        }
        ang = 90 - ang;
        return ang;
    }

    public void moveToAngle(double ang) {
        // The inverse of angleFromCenter: cos gives the y offset and sin the x offset, at exactly
        // moveLimit from the centre.
        pointerY = (float) (viewWidth / 2f + moveLimit * Math.cos(ang * Math.PI / 180));
        pointerX = (float) (viewWidth / 2f + moveLimit * Math.sin(ang * Math.PI / 180));
    }

    @Override
    public float getCenterIndex() {
        return this.dialSize / 2f;
    }

    @Override
    public float getMaxDistance() {
        return (float) this.dpToPx(12);
    }

    @Override
    public void setAlreadyCali(boolean calibrated) {
        this.calibrated = calibrated;
    }

    @Override
    public void updateReading(float x, float y, float integerPartX, float integerPartY) {
        xValue = (int) integerPartX;
        yValue = (int) integerPartY;
        updatePointer(x, y);
    }

    @Override
    public void setCurrentProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
