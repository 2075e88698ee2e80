package com.briritor.kernel.connect;

/**
 * A link the SessionManager holds for the open session: commands are queued on it, or sent at
 * once as requests, and stopping it ends the session.
 */
public abstract class Channel {

    /** Queues the command; the link's sender sends it and tracks its reply. */
    public abstract void enqueue(BaseResponse response);

    /** Sends the command's bytes at once. */
    public abstract void sendPacket(BaseResponse response);

    /**
     * Abstract: each link decides how it shuts down its own sender and connection.
     */
    public abstract void stop();

    /** A request goes out at once, outside the queue. */
    public void sendRequest(BaseResponse request) {
        // Routes through sendPacket, so a subclass that overrides sendPacket changes how requests
        // go out too.
        sendPacket(request);
    }
}
