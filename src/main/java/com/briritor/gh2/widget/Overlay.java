/*
 * Lets the user drag out a rectangle on screen and reports it to a listener. A press stores the
 * start point and each move updates the end point. onDraw turns the two points into left, top,
 * right and bottom and draws a frame of 5-pixel bars, and the release hands that box to
 * OverlayListener.onSelect. invalidValue marks a coordinate that holds no point, and while
 * touching is true, setPoints and reset leave the box alone.
 */
package com.briritor.gh2.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("WrongCall")
public class Overlay extends View {
    /**
     * Receives onReset on each press and onSelect on release; while null, neither is called.
     */
    private OverlayListener listener = null;
    /**
     * While true, onDraw draws nothing.
     */
    private boolean tracking = false;
    public int selectedColor = -13637121;
    /**
     * Color of the frame; reset sets it to selectedColor.
     */
    private int lostColor = 0;
    private float startX = 0.0f;
    private float startY = 0.0f;
    private float endX = 0.0f;
    private float endY = 0.0f;
    private float left = 0.0f;
    private float top = 0.0f;
    private float right = 0.0f;
    private float bottom = 0.0f;
    public boolean touching = false;

    public Overlay(Context context) {
        super(context);
    }

    public void setOverlayListener(OverlayListener overlayListener) {
        this.listener = overlayListener;
    }

    public void setCustomOverlay(boolean isCustom) {
    }

    public void setLostColor(int c) {
        this.lostColor = c;
    }

    public void setSelectedColor(int c) {
        this.selectedColor = c;
    }

    public void setLost(boolean x) {
    }

    /**
     * Clears every coordinate to invalidValue so onDraw stops drawing the frame. It ends by
     * setting touching, so later reset and setPoints calls return early until a release clears it.
     */
    public void reset() {
        if (this.touching) {
            return;
        }
        this.startX = (float) this.invalidValue;
        this.left = (float) this.invalidValue;
        this.startY = (float) this.invalidValue;
        this.top = (float) this.invalidValue;
        this.endX = (float) this.invalidValue;
        this.right = (float) this.invalidValue;
        this.endY = (float) this.invalidValue;
        this.bottom = (float) this.invalidValue;
        setLostColor(this.selectedColor);
        postInvalidate();
        this.touching = true;
    }

    public void setTracking(boolean isTracking) {
        this.tracking = isTracking;
    }

    /**
     * Sets the box from outside the touch path; it is ignored during a touch so it cannot
     * overwrite the user's drag.
     */
    public void setPoints(float startx, float starty, float endx, float endy) {
        if (this.touching) {
            return;
        }
        this.startX = startx;
        this.startY = starty;
        this.endX = endx;
        this.endY = endy;
        postInvalidate();
    }

    public boolean getTracking() {
        return this.tracking;
    }

    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        // Only the start point is checked against invalidValue, because start and end are set
        // together on press.
        if (!this.tracking && this.startX != ((float) this.invalidValue) && this.startY != ((float) this.invalidValue)) {
            paint.setColor(this.lostColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(4.0f);
            // Orders the corners whatever the drag direction: dragging from (300,400) to (100,150)
            // gives left 100, top 150, right 300, bottom 400.
            if (this.startX <= this.endX) {
                this.left = this.startX;
                this.right = this.endX;
            } else {
                this.left = this.endX;
                this.right = this.startX;
            }
            if (this.startY <= this.endY) {
                this.top = this.startY;
                this.bottom = this.endY;
            } else {
                this.top = this.endY;
                this.bottom = this.startY;
            }
            // Four bars, each 5 pixels thick, along the top, bottom, left and right edges.
            canvas.drawRect(this.left, this.top, this.right, this.top + 5.0f, paint);
            canvas.drawRect(this.left, this.bottom, this.right + 5.0f, this.bottom + 5.0f, paint);
            canvas.drawRect(this.left, this.top, this.left + 5.0f, this.bottom, paint);
            canvas.drawRect(this.right, this.top, this.right + 5.0f, this.bottom, paint);
            Log.e("xywh", "x:" + this.left + "y:" + this.top + "w:" + this.right + "h:" + this.bottom);
        }
    }

    /**
     * Sentinel marking a coordinate as unset; onDraw and the release check compare against it.
     */
    int invalidValue = -10000;

    public boolean onTouchEvent(MotionEvent event) {
        // A press clears the old box, marks the touch and tells the listener, then puts start and
        // end on the press point so the frame starts with no size.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.startX = (float) this.invalidValue;
            this.left = (float) this.invalidValue;
            this.startY = (float) this.invalidValue;
            this.top = (float) this.invalidValue;
            this.endX = (float) this.invalidValue;
            this.right = (float) this.invalidValue;
            this.endY = (float) this.invalidValue;
            this.bottom = (float) this.invalidValue;
            this.touching = true;
            if (this.listener != null) {
                this.listener.onReset();
            }
            this.endX = event.getX();
            this.startX = this.endX;
            this.endY = event.getY();
            this.startY = this.endY;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            this.endX = event.getX();
            this.endY = event.getY();
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // left, top, right and bottom are set only in onDraw, so the values reported are those
            // from the last draw. Nothing is reported when there is no listener or no start point.
            if (!(this.listener == null || this.startX == ((float) this.invalidValue) || this.startY == ((float) this.invalidValue))) {
                // Under 5 pixels wide or high, the press point is reported as the origin: a press
                // at (102,260) and a release at (100,200) give left 100, width 2, so
                // onSelect(102,260,2,60).
                if (this.right - this.left < 5.0f || this.bottom - this.top < 5.0f) {
                    this.listener.onSelect(this.startX, this.startY, this.right - this.left, this.bottom - this.top);
                } else {
                    this.listener.onSelect(this.left, this.top, this.right - this.left, this.bottom - this.top);
                }
            }
            this.touching = false;
        }
        // Returning true keeps the gesture's move and release events coming to this view.
        return true;
    }

    public Overlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OverlayListener {
        void onReset();

        void onSelect(float x, float y, float width, float height);
    }
}
