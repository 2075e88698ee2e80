/*
 * Lays out children in a row or column like LinearLayout. Each child inflated from XML also gets a
 * PercentInfo read from its own attributes. At the start of every measure pass, before
 * LinearLayout measures, the parent is handed to PercentLayoutHelper.adjustChildren.
 */
package com.briritor.kernel.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children may give their size as a percent of it (see
 * PercentLayoutHelper).
 */
public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context) {
        super(context);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * LayoutInflater asks the parent to build params from each child's XML attributes. Returning
     * this subclass is what gives those children a PercentInfo.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs before super.onMeasure with the same specs, so any change it makes to the
        // children's params is in place when LinearLayout measures them.
        PercentLayoutHelper.adjustChildren(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams implements PercentLayoutHelper.PercentParams {
        private final PercentLayoutHelper.PercentInfo percentInfo;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Built from the same AttributeSet the base class just read for width, height and
            // weight, so one XML tag feeds both.
            percentInfo = new PercentLayoutHelper.PercentInfo(context, attrs);
        }

        @Override
        public PercentLayoutHelper.PercentInfo getPercentInfo() {
            return percentInfo;
        }
    }
}
