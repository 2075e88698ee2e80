package com.briritor.x9.contract;

import com.briritor.x9.errors.ErrorEntity;
import com.briritor.x9.presenter.WifiStatusPresenter;

import java.util.List;

/**
 * What WifiStatusPresenter reads from the drone's system info and the phone's Wi-Fi, handed to a
 * screen: flight mode, hit report, battery, signal, flip and headless flags, readiness to take
 * off, and the warnings.
 */
public interface WifiInfoView {
    void setFlightMode(int flightMode);

    /** The system info's flags word and the word after it. */
    void onVideoSizeChanged(int flags, int value);

    void setBatteryPercent(int percent);

    /**
     * The Wi-Fi signal as WifiStatusPresenter grades it.
     */
    void onWifiSignalChanged(WifiStatusPresenter.SignalLevel signalLevel);

    /**
     * False disables the flip buttons.
     */
    void updateFlipButtons(boolean enabled);

    void onHeadlessModeChanged(boolean enabled);

    void setTakeoffEnabled(boolean enabled);

    /** The warnings in force and the raw error flags they come from. */
    void onMediaList(List<ErrorEntity> errors, long errorFlags);

    /** No warning is in force. */
    void onRefresh();

    /**
     * A warning as text, besides the list that onMediaList gives.
     */
    void onErrorText(String text);
}
