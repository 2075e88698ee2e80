/*
 * Lets a caller ask an object to stop through a single call.
 */
package app.download.listener;

public interface Stoppable {
    void stop();
}
