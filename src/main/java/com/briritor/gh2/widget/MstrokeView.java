/*
 * Draws text with a colored outline behind it. A second TextView, never attached, is built from
 * the same attributes, and its paint is switched to stroke style with the outline color and width.
 * Measure, layout and layout params are passed on to it so it keeps this view's size and bounds,
 * and its text is copied from this view whenever the two differ. onDraw paints the outline first
 * and the normal filled text last, so the fill covers the inner half of the stroke.
 */
package com.briritor.gh2.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.gh2.R;

@SuppressLint("AppCompatCustomView")
public class MstrokeView extends TextView {
	/**
	 * Outline width in pixels, read from borderSize; it falls back to 1 when the attribute is
	 * absent.
	 */
	float borderSize = 1.0F;
	private String fontPath;
	private Paint strokePaint;
	private boolean needRotation = false;
	int strokeColor;
	private TextView textView = null;

	public MstrokeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textView = new TextView(context, attrs);
		applyAttributes(context, attrs);
	}

	public MstrokeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		textView = new TextView(context, attrs, defStyleAttr);
		applyAttributes(context, attrs);
	}

	public void applyAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.StrokeView);
		this.strokeColor = a.getColor(R.styleable.StrokeView_strokeColor, 645631);
		this.borderSize = a.getDimension(R.styleable.StrokeView_borderSize, 1.0F);
		this.needRotation = a.getBoolean(R.styleable.StrokeView_needRotation, false);
		// strokePaint is the companion's own paint, so every setting below also changes how the
		// companion draws its text.
		this.strokePaint = this.textView.getPaint();
		// Size, flags and alpha are copied once here, so later changes to this view's paint do not
		// reach the outline.
		this.strokePaint.setTextSize(getPaint().getTextSize());
		this.strokePaint.setFlags(getPaint().getFlags());
		this.strokePaint.setAlpha(getPaint().getAlpha());
		this.strokePaint.setStrokeWidth(this.borderSize);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.textView.setTextColor(this.strokeColor);
		this.textView.setGravity(getGravity());
		// fontPath is an asset path; when set, the same typeface goes to both paints so the
		// outline and the fill use the same glyphs.
		this.fontPath = a.getString(R.styleable.StrokeView_fontPath);
		if (this.fontPath != null) {
			Typeface tf = Typeface.createFromAsset(context.getAssets(),this.fontPath);
			this.strokePaint.setTypeface(tf);
			setTypeface(tf);
		}
	}

	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.needRotation) {
			// The outline turns 90 degrees only in portrait.
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				this.textView.setRotation(90.0F);
			} else {
				this.textView.setRotation(0.0F);
			}
		}
	}

	protected void onDraw(Canvas canvas) {
		this.textView.draw(canvas);
		String text = getText().toString();
		// With rotation on, the text is also synced here, and postInvalidate schedules another
		// pass so the companion draws the new text.
		if (this.needRotation) {
			CharSequence currentText = this.textView.getText();
			if ((currentText == null) || (!currentText.equals(getText()))) {
				this.textView.setText(getText());
				postInvalidate();
			}
		}
		// The stroke text starts where this view's layout puts its first line, so it follows the
		// gravity and padding as the text itself does.
		float mTextX = getCompoundPaddingLeft() + getLayout().getLineLeft(0);
		float mTextY = getBaseline();
		canvas.drawText(text, mTextX, mTextY, this.strokePaint);
		// Runs after both outline draws so the filled text ends up on top.
		super.onDraw(canvas);
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Same bounds as this view, so the companion's layout lines up with this one.
		this.textView.layout(left, top, right, bottom);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Text is copied before measuring so the companion measures the current text.
		CharSequence currentText = this.textView.getText();
		if ((currentText == null) || (!currentText.equals(getText()))) {
			this.textView.setText(getText());
			postInvalidate();
		}
		this.textView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		this.textView.setLayoutParams(params);
	}
}
