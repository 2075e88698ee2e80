package com.briritor.kernel.connect.interfaces;

import com.briritor.kernel.protocol.codec.Frame;

/**
 * Matches a received reply against the commands that are resent until it comes.
 */
public interface Lifecycle {
    /**
     * @return true when the reply answers a command being resent; the frame then carries that
     * command's Device
     */
    boolean checkResend(int group, int command, int seqIndex, Frame frame);
}
