package com.briritor.kernel.connect.listener;

import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.protocol.codec.BasePacket;

/**
 * Listens to the MessageDispatcher: every message from the device that no single Device asked
 * for, and every command of no Device that timed out.
 */
public interface BaseFragmentView {
    void notifyTarget(int group, int command, BasePacket packet);

    /**
     * Gets the timed-out command itself, as there is no reply to pass on.
     */
    void notifyPacket(int group, int command, BaseResponse response);
}
