/*
 * Calls a listener about once a second on the main thread. start queues message 1, and each time
 * it is handled, onTick runs and the next message is queued 1000 ms later. stop removes every
 * pending message, which ends the loop.
 */
package app.media.ui;

import android.os.Handler;
import android.os.Message;

import app.handler.ItemEventBus;
import app.media.listener.TickListener;

public class PeriodicTicker implements Handler.Callback {
    private Handler handler;
    private TickListener listener;

    public PeriodicTicker(TickListener listener) {
        this.listener = listener;
        this.handler = ItemEventBus.getInstance().newMainHandlerWithCallback(this);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public void start() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            if (listener != null) {
                listener.onTick();
            }
            handler.sendEmptyMessageDelayed(1, 1000);
        }
        return true;
    }
}
