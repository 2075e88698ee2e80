package com.briritor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * The progress ring of the upgrade and calibration screens; it writes no number unless asked to.
 */
public class DownRoundProgress extends RoundProgressBar {

    public DownRoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike RoundProgressBar, the number is hidden until enbaleDrawDigital(true).
        drawDigital = false;
    }

    public void enbaleDrawDigital(boolean drawDigital) {
        this.drawDigital = drawDigital;
        invalidate();
    }

    /**
     * @param size text size in sp
     */
    public void setProgressTextSize(int size) {
        // Sp follows the user's font scale: 18 sp is 18 px only at scale 1 and density 1.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        invalidate();
    }
}
