package com.briritor.album.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.briritor.widget.StrokeTextView;

/**
 * Outlined text laid over media thumbnails and the live view (video length, recording time).
 */
public class MediaStrokeTextView extends StrokeTextView {

    public MediaStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
