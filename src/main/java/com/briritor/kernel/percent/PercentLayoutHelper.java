package com.briritor.kernel.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.host.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sizes the children of the percent layouts. A child gives layout_widthPercent or
 * layout_heightPercent as "50%" (of the parent's width or height respectively), "50%w" (of the
 * parent's width) or "50%h" (of the parent's height).
 */
public class PercentLayoutHelper {
    /**
     * Group 1 is the number ("12", "12.5" or ".5") and group 7 the optional w or h. A bare "%"
     * matches with an empty group 1, which parse rejects.
     */
    private static final Pattern PERCENT = Pattern.compile("^(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)%([wh]?)$");

    /** Layout params that carry a child's percent sizes. */
    public interface PercentParams {
        PercentInfo getPercentInfo();
    }

    /** A child's percent width and height; null where none is given. */
    public static class PercentInfo {
        final PercentValue width;
        final PercentValue height;

        PercentInfo(Context context, AttributeSet attrs) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
            // Without a w or h suffix, width takes the parent's width and height takes its height.
            width = PercentValue.parse(array.getString(R.styleable.PercentLayout_Layout_layout_widthPercent), true);
            height = PercentValue.parse(array.getString(R.styleable.PercentLayout_Layout_layout_heightPercent), false);
            // recycle returns the TypedArray to the system, and it must not be read after this.
            array.recycle();
        }
    }

    /** A fraction of the parent's width or height. */
    static class PercentValue {
        final float fraction;
        final boolean ofWidth;

        private PercentValue(float fraction, boolean ofWidth) {
            this.fraction = fraction;
            this.ofWidth = ofWidth;
        }

        static PercentValue parse(String text, boolean ofWidthByDefault) {
            if (text == null) {
                return null;
            }
            Matcher matcher = PERCENT.matcher(text.trim());
            // Text that fails the pattern, such as "50", "-5%" or "5.%", gives no size rather than
            // an error.
            if (!matcher.matches() || matcher.group(1).isEmpty()) {
                return null;
            }
            // Group 7 is never null on a match, only empty when there is no suffix.
            String base = matcher.group(7);
            boolean ofWidth = base.isEmpty() ? ofWidthByDefault : base.equals("w");
            // For example, "12.5%h" gives 0.125 of the parent's height, and ".5%" gives 0.005.
            return new PercentValue(Float.parseFloat(matcher.group(1)) / 100f, ofWidth);
        }

        int resolve(int parentWidth, int parentHeight) {
            // Rounds to the nearest pixel: 0.333 of 300 is 99.9, giving 100. Nothing caps it, so
            // "150%" exceeds the parent.
            return Math.round(fraction * (ofWidth ? parentWidth : parentHeight));
        }
    }

    /** Sets each child's width and height from its percents before the parent measures. */
    static void adjustChildren(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
        // Padding comes off first: 50% of a 400-pixel parent with 20 padding on each side is 180.
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec) - parent.getPaddingLeft() - parent.getPaddingRight();
        int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec) - parent.getPaddingTop() - parent.getPaddingBottom();
        for (int i = 0; i < parent.getChildCount(); i++) {
            ViewGroup.LayoutParams params = parent.getChildAt(i).getLayoutParams();
            // Children whose params carry no percents keep their own sizes.
            if (!(params instanceof PercentParams)) {
                continue;
            }
            PercentInfo info = ((PercentParams) params).getPercentInfo();
            if (info.width != null) {
                // A percent replaces the child's width on every measure, so a width set in code
                // does not last.
                params.width = info.width.resolve(parentWidth, parentHeight);
            }
            // Without a height percent, the child keeps the height from layout_height.
            if (info.height != null) {
                params.height = info.height.resolve(parentWidth, parentHeight);
            }
        }
    }
}
