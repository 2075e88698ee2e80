/*
 * Lays out children at a height stretched by the inverse of a scale factor, then shrinks the whole
 * group by that factor and shifts it so the result stays pinned at its top-left. onMeasure
 * enlarges the height before onLayout positions the children, and both read the same SCALE field.
 */
package com.google.blockly.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.briritor.kernel.utils.DensityUtils;

public class FlyoutRelativeLayout extends RelativeLayout {
    private static final String TAG = "MyRelativeLayout";

    public FlyoutRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Shared by onMeasure and onLayout: child heights are divided by it, and the view is then
     * scaled by it, so at 0.8 a 100 px child is laid out 125 px tall before the shrink brings it
     * back to 100.
     */
    private float SCALE = 0.8f;//view的缩放因子

    public FlyoutRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlyoutRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FlyoutRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childNum = getChildCount();
        int left = 0;
        for (int i = 0; i < childNum; i++) {
            // Only the first child uses its left margin. left is set from that child and never
            // advanced, so every later child starts at that same x.
            if (i == 0) {
                View childView = getChildAt(i);
                childView.layout(((LayoutParams) childView.getLayoutParams()).leftMargin, 0,
                        childView.getMeasuredWidth() + ((LayoutParams) childView.getLayoutParams()).leftMargin, (int) (childView.getMeasuredHeight() / SCALE));
                left = childView.getMeasuredWidth() + ((LayoutParams) childView.getLayoutParams()).leftMargin + ((LayoutParams) childView.getLayoutParams()).rightMargin;
            } else {
                View childView = getChildAt(i);
                Log.i(TAG, "onLayout: " + childView.getLayoutParams().height + ",width:" + childView.getLayoutParams().width + ",left:" + ((LayoutParams) childView.getLayoutParams()).leftMargin);
                childView.layout(left, 0, left + childView.getMeasuredWidth(), (int) (childView.getMeasuredHeight() / SCALE));
            }
        }
        // Scaling pivots on the view centre by default, so the shrunk content moves inward, and
        // the translation below undoes that. A width of 500 gives an offset of (500 - 400) / 2 =
        // 50, and the view moves by -50.
        setScaleX(SCALE);
        setScaleY(SCALE);
        int offsetX = (int) (getMeasuredWidth() - SCALE * getMeasuredWidth()) / 2;
        int offsetY = (int) (getMeasuredHeight() - SCALE * getMeasuredHeight()) / 2;
        setTranslationX(-offsetX);
        setTranslationY(-offsetY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredSize(widthMeasureSpec, getMeasuredWidth());
        // Height ignores the spec mode. A 400 px spec becomes 400 / 0.8 = 500 px plus 25 dp, which
        // the later 0.8 scale shrinks back.
        int height = (int) ((int) (MeasureSpec.getSize(heightMeasureSpec) / SCALE) + DensityUtils.dpToPx(getContext(), 25.0f));
        setMeasuredDimension(width, height);
    }

    /**
     * Resolves a size from a spec: AT_MOST caps the default at the spec size, UNSPECIFIED keeps
     * the default, and EXACTLY takes the spec size.
     */
    private static int getMeasuredSize(int measureSpec, int defaultSize) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, defaultSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                result = defaultSize;
                break;
            default:
                result = specSize;
        }
        return result;
    }
}
