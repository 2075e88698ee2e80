package com.briritor.album.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The download state place of the media detail screens (see {@link DownloadStateView}).
 */
public class MediaDetailDownloadStateView extends DownloadStateView {

    /**
     * Built from layout XML; all behaviour comes from DownloadStateView.
     */
    public MediaDetailDownloadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
