package com.briritor.kernel.comm.callback.listener;

/**
 * Hears the state of a Bluetooth LE link: 0 connecting, 1 connect failure, 2 no GATT client,
 * 3 connected, 4 connection lost.
 */
public interface ConnectStateListener {
    /**
     * Values other than 0 to 4 have no meaning given here.
     */
    void onConnectState(int state);
}
