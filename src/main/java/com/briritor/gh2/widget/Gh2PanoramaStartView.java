/*
 * Inflates the panorama start layout into this RelativeLayout and drives its shot-count hint:
 * setPanoramaNumber fills a string resource with the total and current shot numbers, and
 * setViewRotation turns the inflated content.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.briritor.gh2.R;
import com.briritor.widget.StrokeTextView;

public class Gh2PanoramaStartView extends RelativeLayout {
    private View contentView;
    private StrokeTextView numberHint;

    private Context context;

    public Gh2PanoramaStartView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public Gh2PanoramaStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        contentView = LinearLayout.inflate(context, R.layout.gh2_layout_panorama_start, null);
        addView(contentView);
        numberHint = (StrokeTextView) contentView.findViewById(R.id.gh2_stv_panorama_number_hint);
    }

    /**
     * Shows the hint if it is hidden, then fills the resource format with total as the first
     * argument and num as the second.
     */
    public void setPanoramaNumber(int total, int num) {
        if (numberHint.getVisibility() != VISIBLE)
            numberHint.setVisibility(VISIBLE);
        String panoramaNumberHintFormat = context.getString(R.string.gh2_panorama_shoot_number);
        String str = "" + panoramaNumberHintFormat;
        String hintString = String.format(str, total, num);
        numberHint.setText(hintString);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setPanoramaNumberView(int visible) {
        numberHint.setVisibility(visible);
    }

    /**
     * Rotates only the inflated content, not this container.
     */
    public void setViewRotation(int rotation) {
        contentView.setRotation(rotation);
    }
}
