/*
 * Forwards media progress to a HudCallbacks target: each progress update becomes
 * setOffset(progress, max), and finishing becomes reset(). With a null target, both calls do
 * nothing.
 */
package com.briritor.gh2.presenter.camera;

import com.briritor.gh2.presenter.MediaProgressListener;

public class PresenterCallbackAdapter implements MediaProgressListener {
    HudCallbacks target;

    public PresenterCallbackAdapter(HudCallbacks target) {
        this.target = target;
    }

    @Override
    public void onProgress(int progress, int max) {
        if (target != null)
            target.setOffset(progress, max);
    }

    @Override
    public void onFinished() {
        if (target != null)
            target.reset();
    }
}
