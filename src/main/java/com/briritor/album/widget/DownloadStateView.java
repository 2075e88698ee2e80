package com.briritor.album.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Place of the download state over a media thumbnail; the screens show the state through the
 * masks and texts beside it, so this view itself stays blank.
 */
public class DownloadStateView extends View {

    /**
     * Only the attribute constructor exists, so this view is created from layout XML.
     */
    public DownloadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
