package com.briritor.kernel.upgrade.api;

import java.util.List;

/**
 * Hears an upgrade run: the bytes of the current image taken so far, each image's start (with
 * how it starts: 0 at once, 1 after a restart), an error on one image, the end of the run (0 none,
 * 1 some, 2 all images done) and its abort.
 */
public interface UpgradeCallback {
    /**
     * Bytes of the current image only, so sent starts again at 0 with each new image.
     */
    void onProgress(long total, long sent);

    void onFinished(int status, List<UpdateItem> list);

    void onStageChanged(int type);

    void onAborted(String reason, List<UpdateItem> list);

    void onError(String error);
}
