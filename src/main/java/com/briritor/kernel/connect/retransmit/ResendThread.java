package com.briritor.kernel.connect.retransmit;

import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.dispatch.SessionManager;

/**
 * Holds the commands that are sent again until their reply comes. A command whose timeout runs
 * out goes back on the session's queue with one retry less; once no retry is left the link keeps
 * it with the commands sent once, which report it as timed out when the last wait runs out.
 * Replies are matched as in ReliableSendThread.
 */
public class ResendThread extends ReliableSendThread {

    public ResendThread() {
        // No link, since onExpired is overridden and never reports through it.
        super(null);
    }

    @Override
    protected void onExpired(BaseResponse response) {
        // Decremented before going back on the queue, so the session sees how many retries remain.
        response.setRetryCount(response.getRetryCount() - 1);
        SessionManager.getInstance().sendPacket(response);
    }
}
