package com.briritor.gh2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob, the knob on the right and the
 * track coloured when on. A click flips it and tells the {@link OnSwitchListener}; a caller that
 * sets its own click listener replaces that flip and changes the state with setSwitchState.
 */
public class SwitchButton extends View {

    private static final int COLOR_ON = 0xFFFF4C31;
    private static final int COLOR_OFF = 0xFF9E9E9E;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean toggleOn;
    private OnSwitchListener switchListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default click flips the state and tells the listener; a click listener set later
        // replaces this.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSwitchState(!toggleOn, true);
            }
        });
    }

    public boolean getToggleOn() {
        return toggleOn;
    }

    public void setSwitchState(boolean on) {
        setSwitchState(on, false);
    }

    /**
     * @param notify whether the {@link OnSwitchListener} hears of the change
     */
    public void setSwitchState(boolean on, boolean notify) {
        // Set and redrawn even when unchanged, so with notify the listener hears even a repeat of
        // the same state.
        toggleOn = on;
        invalidate();
        if (notify && switchListener != null) {
            switchListener.onSwitch(this, on);
        }
    }

    public void setOnSwitchListener(OnSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 48 × 26 dp, within what the parent allows; at density 2 that is 96 × 52 px.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (26 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height rounds the track ends into half circles, and the knob centre sits one
        // radius in from either edge.
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(toggleOn ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float knobX = toggleOn ? getWidth() - radius : radius;
        // The knob is 2 px smaller than the track's half-height, leaving a coloured rim.
        canvas.drawCircle(knobX, radius, radius - 2, paint);
    }

    public interface OnSwitchListener {
        void onSwitch(View view, boolean isOn);
    }
}
