package com.briritor.x9.iview;

import com.briritor.network.entity.UpfirewareDto;

import java.util.List;

/**
 * The firmware update screen as FirmwareUpgradeManager reports to it: running or done, progress
 * 0..100, the results and the module's name.
 */
public interface UpdatingView {
    /**
     * Progress runs from 0 to 100, and name is the module being reported on.
     */
    void onUpdateProgress(boolean success, int progress, List<UpfirewareDto> results, String name);
}
