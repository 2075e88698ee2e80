package com.briritor.kernel.connect.retransmit;

import android.os.SystemClock;

import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.connect.interfaces.TransportLink;
import com.briritor.kernel.protocol.codec.Frame;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the commands sent once that wait for a reply. The device answers a command with a frame
 * of the same group whose header carries the command's sequence number; that reply takes the
 * command off the list and carries its Device on to the dispatcher. The reply's SeqIndex (its
 * payload length minus one) is not part of the match. A command left without a reply for its
 * timeout (on the clock SystemClock.uptimeMillis, as its send time) is reported through the link.
 */
public class ReliableSendThread extends Thread {
    private final TransportLink link;
    /**
     * Every access locks on this list, since run scans it on this thread while other threads add
     * and match.
     */
    private final List<BaseResponse> waiting = new ArrayList<>();
    /**
     * volatile so that quit, called from another thread, is seen by the run loop.
     */
    private volatile boolean running = true;

    public ReliableSendThread(TransportLink link) {
        this.link = link;
    }

    public void addPacket(BaseResponse response) {
        synchronized (waiting) {
            waiting.add(response);
        }
    }

    public boolean matchAck(int group, int command, int seqIndex, Frame frame) {
        synchronized (waiting) {
            for (Iterator<BaseResponse> it = waiting.iterator(); it.hasNext(); ) {
                BaseResponse response = it.next();
                // Matches on group and the frame header's sequence only. Command and seqIndex play
                // no part, so of two waiting commands of one group with the same sequence, the one
                // added first is taken.
                if (response.getGroup() == group && response.getSequence() == frame.getHeader().getSequence()) {
                    it.remove();
                    // Gives the frame the command's Device so the reply can be routed to that one
                    // listener.
                    frame.setDevice(response.getDevice());
                    return true;
                }
            }
        }
        return false;
    }

    public void quit() {
        running = false;
        // Wakes the 50 ms sleep so the thread ends at once rather than after one more scan.
        interrupt();
    }

    /** A command whose timeout ran out: reported as timed out. */
    protected void onExpired(BaseResponse response) {
        link.sendToDispatcher(response.getGroup(), response.getCmd(), response);
    }

    @Override
    public void run() {
        while (running) {
            try {
                // Scans every 50 ms, so a command is reported up to about 50 ms after its timeout
                // runs out.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            // Expired commands are collected under the lock and reported after it is released, so
            // a slow onExpired never holds up addPacket or matchAck.
            List<BaseResponse> expired = new ArrayList<>();
            long now = SystemClock.uptimeMillis();
            synchronized (waiting) {
                for (Iterator<BaseResponse> it = waiting.iterator(); it.hasNext(); ) {
                    BaseResponse response = it.next();
                    // Strictly greater: a command sent at 1000 with timeout 500 expires at the
                    // first scan after 1500, not at 1500 itself.
                    if (now - response.getSendTime() > response.getTimeout()) {
                        it.remove();
                        expired.add(response);
                    }
                }
            }
            for (BaseResponse response : expired) {
                onExpired(response);
            }
        }
    }
}
