/*
 * Forwards stop() to the Stoppable set by setListener, which must be called first.
 */
package app.proxy;

import app.download.listener.Stoppable;

public class ListenerProxy implements Stoppable {

    Stoppable listener;

    @Override
    public void stop() {
        listener.stop();
    }

    public void setListener(Stoppable listener){
        this.listener = listener;
    }
}
