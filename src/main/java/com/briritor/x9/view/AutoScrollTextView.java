/*
 * Replaces TextView's own text drawing with a one-line marquee. While scrolling is on, each frame
 * moves the text left by speed pixels and requests another redraw. prepareScroll captures the
 * current text, its width and the paint, and resets the position; setText and the wrap step in
 * onDraw both call it. A click toggles scrolling on and off.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

public class AutoScrollTextView extends AppCompatTextView implements View.OnClickListener {

	public boolean scrolling;
	private CharSequence scrollText;
	private int textColor;
	/** 右边循环出来的字符指针 */
	private int repeatCount;

	/** 移动是的位图的偏移量 */
	private float startOffset, scrollX, textWidth, baseline, endX,
			wrapX;
	/** 移动的步长/速度 */
	private float speed;
	/** 图片/文字移动的画笔 */
	private Paint textPaint;

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AutoScrollTextView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		textPaint = null;
		scrollText = "";
		textWidth = 0.0f;
		baseline = 0.0f;
		startOffset = 0.0f;
		scrollX = 0.0f;
		scrolling = false;
		speed = 0.5f;
		setOnClickListener(this);
		textColor = 0xffff8800;
		repeatCount = 0;
		endX = 0.0f;
		wrapX = 0.0f;
		setGravity(Gravity.CENTER);
		prepareScroll(0.0f);
	}

	/**
	 * The draw x is offset + textWidth - scrollX, so starting scrollX at textWidth puts the text
	 * at offset. For example, with offset 0 and textWidth 200, x starts at 0 and the wrap limit is
	 * 300, which is reached once half the text has passed the left edge.
	 */
	public void prepareScroll(float offset) {
		// 记录原字符串
		scrollText = super.getText();
		textPaint = super.getPaint();
		// 记录滚动的字符串
		scrollText = getText().toString();
		// 记录字符串占用像素点宽度
		textWidth = textPaint.measureText(scrollText.toString());
		startOffset = getWidth();
		startOffset = offset;

		scrollX = textWidth;

		endX = offset + textWidth;
		wrapX = offset + textWidth * 1.5f;
		baseline = getPaddingTop() + getTextSize();
		// 设置画笔颜色
		textPaint.setColor(textColor);
	}

	public void startScroll() {
		scrolling = true;
		invalidate();
	}

	public void stopScroll() {
		scrolling = false;
		invalidate();
	}

	public float getSpeed() {
		return speed;
	}

	public int getTextColor() {
		return textColor;
	}

	public void onClick(View v) {
		if (scrolling) {
			stopScroll();
		} else {
			startScroll();
		}
	}

	/**
	 * Does not call super, so this drawText is the only text that appears.
	 */
	public void onDraw(Canvas canvas) {
		if (textPaint == null)
			return;
		canvas.drawText(scrollText, 0, scrollText.length(),
				endX - scrollX, baseline,
				textPaint);
		if (scrolling) {
			scrollX += speed;
			if (scrollX > wrapX) {
				repeatCount++;
				if (repeatCount == scrollText.length())
					repeatCount = 0;
				prepareScroll(0.0f);
				scrollX = textWidth;
			}
			invalidate();
		}
	}


	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		prepareScroll(0.0f);
	}

	public void setTextColor(int color) {
		textColor = color;
	}
}
