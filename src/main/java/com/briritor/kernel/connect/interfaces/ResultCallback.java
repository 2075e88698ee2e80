package com.briritor.kernel.connect.interfaces;

import com.briritor.kernel.protocol.codec.Frame;

/**
 * Matches a received reply against the commands waiting for one without being resent.
 */
public interface ResultCallback {
    /**
     * @return true when the reply answers a waiting command; the frame then carries that
     * command's Device
     */
    boolean checkAck(int group, int command, int seqIndex, Frame frame);
}
