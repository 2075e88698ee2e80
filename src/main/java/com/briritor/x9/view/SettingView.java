package com.briritor.x9.view;

/**
 * Told by FirmwareUpdatePresenter when the drone's versions ask for an update check, and whether
 * an update can run now (false with the reason's string id).
 */
public interface SettingView {
    void checkFirmwareUpdate();

    /**
     * reason is a string resource id, read only when result is false.
     */
    void onUpdateCheck(boolean result, int reason);
}
