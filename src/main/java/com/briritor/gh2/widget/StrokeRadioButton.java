/*
 * Draws a radio button's label twice to give it an outline: first a 3-pixel stroke pass in
 * outerColor, then the normal fill pass in innerColor. Both colors come from the StrokeTextView
 * attributes.
 */
package com.briritor.gh2.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briritor.sdk.R;

import java.lang.reflect.Field;

@SuppressLint("AppCompatCustomView")
public class StrokeRadioButton extends RadioButton {
    /**
     * The view's own paint, changed in place between the two passes.
     */
    TextPaint textPaint;

	public StrokeRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.textPaint = getPaint();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        this.innerColor = a.getColor(R.styleable.StrokeTextView_innnerColor, 16777215);
        this.outerColor = a.getColor(R.styleable.StrokeTextView_outerColor, 1275068416);
    }

    private boolean strokeEnabled = true;
    int outerColor;
    int innerColor;

    /**
     * Writes the color into TextView's private mCurTextColor field, which TextView's drawing reads
     * for the text color, and also into the paint. If reflection fails, the trace is printed and
     * only the paint changes.
     */
    private void setTextColorUseReflection(int color) {
        try {
            Field textColorField = TextView.class.getDeclaredField("mCurTextColor");
            textColorField.setAccessible(true);
            textColorField.set(this, color);
            textColorField.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        this.textPaint.setColor(color);
    }

    protected void onDraw(Canvas canvas) {
        if (this.strokeEnabled) {
            setTextColorUseReflection(this.outerColor);
            this.textPaint.setStrokeWidth(3.0f);
            this.textPaint.setStyle(Paint.Style.STROKE);
            this.textPaint.setFakeBoldText(false);
            super.onDraw(canvas);
            // Restores the fill style for the second pass and for any later draw.
            setTextColorUseReflection(this.innerColor);
            this.textPaint.setStrokeWidth(0.0f);
            this.textPaint.setStyle(Paint.Style.FILL);
            this.textPaint.setFakeBoldText(false);
        }
        // Draws the fill over the outline, or only the plain label when the stroke is off.
        super.onDraw(canvas);
    }
}
