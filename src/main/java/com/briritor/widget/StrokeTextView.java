package com.briritor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.briritor.sdk.R;

import java.lang.reflect.Field;

/**
 * Text drawn with an outline: a first pass strokes the glyphs in outerColor, a second fills them
 * in innerColor (the text colour when the attribute is not given), so the text reads on any
 * video frame.
 */
public class StrokeTextView extends TextView {

    private final int outerColor;
    private final int innerColor;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        // Translucent black outline when the attribute is absent.
        outerColor = a.getColor(R.styleable.StrokeTextView_outerColor, 0x4C000000);
        // The text colour is read once here, so a later setTextColor does not change the fill.
        innerColor = a.getColor(R.styleable.StrokeTextView_innnerColor, getCurrentTextColor());
        a.recycle();
    }

    /**
     * Sets TextView's current colour without setTextColor, which would invalidate and so draw
     * again from inside onDraw.
     */
    private void setDrawColor(int color) {
        try {
            // If the field cannot be reached, only the paint's colour changes.
            Field field = TextView.class.getDeclaredField("mCurTextColor");
            field.setAccessible(true);
            field.set(this, color);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        getPaint().setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        // Stroke first, then fill, so the fill covers the inner half of the outline.
        setDrawColor(outerColor);
        // 3 px, whatever the screen density.
        paint.setStrokeWidth(3.0f);
        paint.setStyle(Paint.Style.STROKE);
        super.onDraw(canvas);
        setDrawColor(innerColor);
        // Width and style are reset, so the second pass and later draws are plain filled text.
        paint.setStrokeWidth(0f);
        paint.setStyle(Paint.Style.FILL);
        super.onDraw(canvas);
    }
}
