/*
 * Receives a component name and its new status string, as sent by ListenerRegistry.dispatch.
 */
package com.briritor.gh2.listener;

public interface StatusListener {
    void onStatusChanged(String component, String status);
}
