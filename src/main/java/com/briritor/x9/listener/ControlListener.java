package com.briritor.x9.listener;

/**
 * What DronePresenter hears from the drone, for the X9 screens (X9BaseActivity gives each a
 * no-op): Wi-Fi name and password, the result of setting them, the stick mode, the signal and
 * link rates, the flight controller's version and a reset's result.
 */
public interface ControlListener {
    void onWifiPause();

    void onSsidChanged(String ssid);

    /**
     * isSlave is passed as the drone reported it.
     */
    void onSwitchWifiChanged(boolean isSlave);

    void onWifiChanged(String ssid);

    void onStateChanged(int mode);

    void onErrorMessage(String err);

    /**
     * Note the order: the password comes first, then the SSID.
     */
    void onWifiInfoChanged(String password, String ssid);

    /**
     * True when the drone took the new Wi-Fi name and password.
     */
    void onWifiSetResult(boolean result);

    /** Signal level and the link's uplink and downlink rates. */
    void onStatusChanged(int level, int uplinkRate, int downlinkRate);

    /** The flight controller's version text. */
    void onDeviceNameChanged(String name);

    void onShown();

    /** The stick mode the drone keeps: 0 USA, any other JAP. */
    void onRemoteChanged(int remoteModel);

    /** The drone's answer to a plane reset: true when it was reset. */
    void onResetResult(boolean isOk);
}
