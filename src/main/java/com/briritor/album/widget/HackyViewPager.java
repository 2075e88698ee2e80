package com.briritor.album.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The media pager. Swiping can be switched off (while a video plays or items are being picked),
 * and a touch the pager cannot read, as when a zoomed photo inside hands it a stray pointer, is
 * dropped instead of crashing. Several page listeners can be added beside the one that is set.
 */
public class HackyViewPager extends ViewPager {

    private boolean scrollable = true;
    private OnPageChangeListener setListener;
    private final List<OnPageChangeListener> addedListeners = new ArrayList<>();

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            // Returning false leaves every touch to the child, such as a zoomed photo or a video.
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When swiping is off, super never sees the touch, so the pager does not move.
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Replaces only the previously set listener; the added ones stay.
        setListener = listener;
        // The parent only ever holds the dispatcher, which passes each event on to all listeners.
        super.setOnPageChangeListener(dispatcher);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // No duplicate check: a listener added twice is called twice.
        addedListeners.add(listener);
        super.setOnPageChangeListener(dispatcher);
    }

    private List<OnPageChangeListener> listeners() {
        // The list is copied each time, so a listener that adds another while handling an event
        // causes no concurrent-modification error. Added listeners run first in the order they
        // were added, then the set one.
        List<OnPageChangeListener> all = new ArrayList<>(addedListeners);
        if (setListener != null) {
            all.add(setListener);
        }
        return all;
    }

    private final OnPageChangeListener dispatcher = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            for (OnPageChangeListener listener : listeners()) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (OnPageChangeListener listener : listeners()) {
                listener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            for (OnPageChangeListener listener : listeners()) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };
}
