package com.briritor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view whose letters can be spread apart.
 */
public class LetterSpacingTextView extends TextView {

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param spacing extra space between letters, in tenths of the text size
     */
    public void setSpacing(float spacing) {
        // setLetterSpacing takes ems, so setSpacing(2) gives 0.2 em.
        setLetterSpacing(spacing / 10f);
    }
}
