package com.briritor.x9.network;

/**
 * The drone's Wi-Fi band.
 */
public enum WifiBand {
    /**
     * 2.4 GHz band.
     */
    WIFI_2_4G,
    /**
     * 5.8 GHz band.
     */
    WIFI_5_8G
}
