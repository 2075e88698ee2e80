/*
 * Keeps one lazily created shared instance whose methods hand out new Handler objects. A handler
 * can be plain or take a callback on the main looper, or take a callback on the looper of a
 * freshly started background thread. Each call builds a new Handler, and none are cached.
 */
package app.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ItemEventBus {

    private static ItemEventBus eventBus;
    private ItemEventBus() {
    }

    public static ItemEventBus getInstance() {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops two threads that both saw null from each building one.
        if (eventBus == null) {
            synchronized (ItemEventBus.class) {
                if (eventBus == null) {
                    eventBus = new ItemEventBus();
                }
            }
        }
        return eventBus;
    }

    public Handler newMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public Handler newMainHandlerWithCallback(Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback);
    }

    public Handler newThreadHandler(Handler.Callback callback) {
        // Each call starts another thread. start() must come before getLooper(), which returns
        // null for a thread not yet started.
        final HandlerThread otherThread = new HandlerThread("otherThreadHandler");
        otherThread.start();
        return new Handler(otherThread.getLooper(), callback);
    }
}
