/*
 * Wraps a MediaShareFragment for a presenter: the constructor keeps it both through a
 * WeakReference and in a plain field, and refresh calls onClosed on that fragment's listener
 * through the field.
 */
package com.briritor.x9.presenter;

import com.briritor.x9.settings.MediaShareFragment;

import java.lang.ref.WeakReference;

public class ActivityHolder<T extends MediaShareFragment> {
    private WeakReference<T> activityRef;
    private MediaShareFragment activity;


    public ActivityHolder(T activity) {
        this.activityRef = new WeakReference<T>(activity);
        this.activity = activityRef.get();
    }

    public void refresh() {
        activity.getListener().onClosed();
    }
}
