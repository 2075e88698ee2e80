package com.briritor.kernel.connect.interfaces;

import com.briritor.kernel.connect.BaseResponse;

/**
 * What the retransmit threads need of a link: whether it runs, and where a command whose reply
 * never came is reported.
 */
public interface TransportLink {
    /**
     * Of these methods, ReliableSendThread calls only sendToDispatcher.
     */
    boolean isRunning();

    void sendPacket(BaseResponse response);

    /** Reports a command that timed out to its Device, or to every listener when it has none. */
    void sendToDispatcher(int group, int command, BaseResponse response);
}
