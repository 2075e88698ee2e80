package com.briritor.kernel.upgrade.api;

import java.util.List;

/**
 * Hears an upgrade as the user sees it: the overall percentage, the end of the run (0 none, 1 some,
 * 2 all images done) and an aborted run.
 */
public interface UpdateListener {
    /**
     * progress is the percentage of the whole run, not of one image.
     */
    void onProgressChanged(int progress, int type);

    void onUpdateStateChanged(int state, List<UpdateItem> items);

    void onUpdateFinished(List<UpdateItem> items);
}
