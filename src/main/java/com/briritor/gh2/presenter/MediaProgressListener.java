/*
 * Reports a media operation's progress as current and maximum values, then completion.
 */
package com.briritor.gh2.presenter;

public interface MediaProgressListener {
    void onProgress(int currProgress, int maxProgress);
    void onFinished();
}
