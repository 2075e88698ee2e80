/*
 * Posts a grid_line_refresh event on the default EventBus whenever the visible display frame of a
 * watched view's window changes size. watch creates a watcher that adds a global layout listener,
 * and each layout compares the frame's width and height with the last pair seen. The watcher is
 * kept alive only by the listener it registers.
 */
package com.briritor.gh2.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.briritor.gh2.event.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Visible frame watcher
 */

public class VisibleFrameWatcher {
    private View view;
    /**
     * Both start at 0, so the first layout with a non-empty frame posts an event.
     */
    private int  lastWidth,lastHeight;

    private VisibleFrameWatcher(View view) {
        this.view = view;

        // 每次布局时检查可见区域尺寸是否变化
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onVisibleFrameChanged(getVisibleHeight(), getVisibleWidth());
            }
        });

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    }

    public static void watch(View view) {
        new VisibleFrameWatcher(view);
    }

    /**
     * The visible display frame is the window area not covered by system decorations such as the
     * status bar or the soft keyboard.
     */
    private int getVisibleHeight() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    private int getVisibleWidth() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        return r.right - r.left;
    }

    /**
     * Posts one event when either dimension changes and then records both, so repeated layouts at
     * the same size post nothing; a keyboard that shrinks the frame posts once.
     */
    private void onVisibleFrameChanged(int visibleHeight, int visibleWidth) {
        if(visibleHeight!=lastHeight||visibleWidth!=lastWidth){
            EventBus.getDefault().post(new EventMessage<>("grid_line_refresh", ""));
            lastHeight=visibleHeight;
            lastWidth=visibleWidth;
        }
    }
}
