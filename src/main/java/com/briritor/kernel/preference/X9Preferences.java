package com.briritor.kernel.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The X9 module's settings on SharedPreferences. The last flight message that was announced is
 * kept here and handed to the registered listener as it is stored.
 */
public class X9Preferences {
    private static final String NAME = "x9_preferences";
    private static final String KEY_MESSAGE = "last_message";
    private static X9Preferences instance;

    private final SharedPreferences prefs;
    private ConnectionListener listener;

    /** Told of each message stored while it is registered. */
    public interface ConnectionListener {
        void onMessage(String message);
    }

    private X9Preferences(Context context) {
        // Holds the application context, so an Activity passed in is not kept alive by the
        // singleton.
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; later calls ignore theirs.
     */
    public static synchronized X9Preferences getInstance(Context context) {
        if (instance == null) {
            instance = new X9Preferences(context);
        }
        return instance;
    }

    public synchronized void register(ConnectionListener listener) {
        // One listener at a time: registering replaces the previous one.
        this.listener = listener;
    }

    public synchronized void unregister() {
        listener = null;
    }

    public void putMessage(String message) {
        // apply writes in the background, so the listener may run before the value is on disk.
        prefs.edit().putString(KEY_MESSAGE, message).apply();
        ConnectionListener current;
        // The listener is read under the lock but called outside it. A listener that registers or
        // unregisters then does not block, and one removed meanwhile may still get this message.
        synchronized (this) {
            current = listener;
        }
        if (current != null) {
            current.onMessage(message);
        }
    }
}
