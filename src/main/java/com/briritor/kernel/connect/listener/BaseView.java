package com.briritor.kernel.connect.listener;

/**
 * Listens to the SessionManager: a session opening (with the tag it was opened with) and ending,
 * the link's state changing, and the link coming up or going down.
 */
public interface BaseView {
    void onSessionStart(String tag);

    void onSessionEnd(String reason);

    /**
     * Passes nothing, so a listener must read the new state for itself.
     */
    void onStatusChanged();

    void onConnected();

    void onDisconnected(String reason);
}
