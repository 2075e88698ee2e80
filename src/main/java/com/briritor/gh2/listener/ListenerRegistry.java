/*
 * Keeps a process-wide list of status listeners and forwards each component/status pair to all of
 * them in registration order. The copy-on-write list lets a listener register or unregister while
 * dispatch is running, because the loop walks a snapshot of the list.
 */
package com.briritor.gh2.listener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerRegistry {
    public static ListenerRegistry instance;
    private List<StatusListener> listeners = new CopyOnWriteArrayList<>();

    public static ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    public void register(StatusListener listener) {
        listeners.add(listener);
    }

    public void dispatch(String component, String status) {
        for (StatusListener listener : listeners) {
            listener.onStatusChanged(component, status);
        }
    }

    /**
     * A listener registered twice is called twice per dispatch and needs two unregister calls,
     * because remove drops only one occurrence.
     */
    public void unregister(StatusListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

}
