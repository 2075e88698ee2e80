package com.briritor.kernel.connect.interfaces;

import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.protocol.codec.BasePacket;

/**
 * The one listener a command was sent for: it gets that command's reply, or its time-out.
 */
public interface Device {
    void onPersonalDataCallBack(int group, int command, BasePacket packet);

    /**
     * Gets the command itself, not a reply, since none arrived before its timeout.
     */
    void onPersonalSendTimeOut(int group, int command, BaseResponse response);
}
