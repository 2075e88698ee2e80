package com.briritor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the live stream's frame rate and bit rate. The figures are hidden again when no new ones
 * arrive for {@link #STALE_MILLIS}, so a stalled stream does not keep showing old numbers.
 */
public class MedieQualityView extends TextView {

    private static final long STALE_MILLIS = 3000;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    public MedieQualityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param fps     frames per second
     * @param bitrate kilobits per second
     */
    public void setMediaQuality(int fps, int bitrate) {
        setText(fps + " fps  " + bitrate + " kbps");
        setVisibility(VISIBLE);
        // Removing the pending hide first makes each new figure restart the 3 s countdown.
        removeCallbacks(hideTask);
        postDelayed(hideTask, STALE_MILLIS);
    }

    /**
     * Drops the pending hide, for when the screen goes away.
     */
    public void removeMessage() {
        // The view keeps its current visibility.
        removeCallbacks(hideTask);
    }
}
