package com.briritor.kernel.comm.session;

import android.bluetooth.BluetoothDevice;

import com.briritor.kernel.comm.callback.listener.WriteListener;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.connect.Channel;
import com.briritor.kernel.connect.DataReceiver;
import com.briritor.kernel.connect.interfaces.Lifecycle;
import com.briritor.kernel.connect.interfaces.ResultCallback;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.codec.Frame;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The session over one Bluetooth LE link. Queued commands are written one at a time through the
 * WriteListener. A command that waits for a reply stays pending until a reply with its group,
 * command id and sequence comes; when its timeout runs out it is written again while it has
 * retries left, else reported to the MessageDispatcher as timed out. Received bytes go to the
 * DataReceiver. While the heartbeat runs, the init command is written again after each second
 * without a write, so the device keeps reporting its state.
 */
public class BleSession extends Channel implements ResultCallback, Lifecycle {
    /**
     * The pause in milliseconds passed with every write.
     */
    private static final int WRITE_PAUSE = 10;
    /**
     * The init command is written again once this many milliseconds pass with no write at all.
     */
    private static final int HEARTBEAT_INTERVAL = 1000;

    private final WriteListener writer;
    private final DataReceiver receiver;
    private final LinkedBlockingQueue<BaseResponse> queue = new LinkedBlockingQueue<>();
    private final List<BaseResponse> pending = new ArrayList<>();
    private BaseResponse initCommand;
    private BluetoothDevice device;
    private volatile boolean running;
    private volatile boolean heartbeat;
    private long lastWrite;
    private Thread sender;

    public BleSession(WriteListener writer, DataReceiver receiver) {
        this.writer = writer;
        this.receiver = receiver;
        // The receiver gets this session both to send through and to report replies to.
        receiver.setSender(this);
        receiver.setReceiver(this);
    }

    /** Queues the command that opens the session; the heartbeat repeats it. */
    public void sendInitCommand(BaseResponse command) {
        // Kept so the heartbeat can repeat it. Heartbeat writes skip the pending list, so they are
        // never retried or timed out.
        initCommand = command;
        enqueue(command);
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /** Starts writing and opens the session, tagged with the device's address. */
    public synchronized void startSession() {
        // Set before the thread starts; otherwise sendLoop would end at once.
        running = true;
        sender = new Thread(new Runnable() {
            @Override
            public void run() {
                sendLoop();
            }
        }, "ble-session");
        sender.start();
        SessionManager.getInstance().running = true;
        // The session is registered before state 0 is reported.
        SessionManager.getInstance().startSession(this, device == null ? null : device.getAddress());
        SessionManager.getInstance().notifyState(0);
    }

    public void startHeartbeat() {
        heartbeat = true;
    }

    public void onReceive(byte[] data) {
        receiver.onReceive(data);
    }

    @Override
    public void enqueue(BaseResponse response) {
        queue.offer(response);
    }

    @Override
    public void sendPacket(BaseResponse response) {
        write(response);
    }

    @Override
    public void stop() {
        release();
    }

    /** Ends the session once: writing stops and the listeners hear that the link is down. */
    public synchronized void release() {
        // Guards against a second release, and against a release before startSession, when sender
        // is still null.
        if (!running) {
            return;
        }
        running = false;
        // The interrupt wakes the poll, so the loop ends without waiting out the 50 ms.
        sender.interrupt();
        SessionManager.getInstance().notifyState(2);
        SessionManager.getInstance().endSession();
    }

    @Override
    public boolean checkAck(int group, int command, int seqIndex, Frame frame) {
        return takePending(group, command, seqIndex, frame, false);
    }

    @Override
    public boolean checkResend(int group, int command, int seqIndex, Frame frame) {
        return takePending(group, command, seqIndex, frame, true);
    }

    /**
     * checkAck matches only commands that are not resendable; checkResend matches only resendable
     * ones. isResend is read at match time, so the count each command has left decides which call
     * finds it. On a match the frame gets the command's device.
     */
    private boolean takePending(int group, int command, int seqIndex, Frame frame, boolean resent) {
        synchronized (pending) {
            for (Iterator<BaseResponse> it = pending.iterator(); it.hasNext(); ) {
                BaseResponse response = it.next();
                if (response.isResend() == resent && response.getFrameGroupId() == group
                        && response.getFrameCommandId() == command && response.getSequence() == seqIndex) {
                    it.remove();
                    frame.setDevice(response.getDevice());
                    return true;
                }
            }
        }
        return false;
    }

    private void sendLoop() {
        while (running) {
            BaseResponse response;
            try {
                // When idle, the heartbeat and expiry checks still run at least every 50 ms.
                response = queue.poll(50, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.currentTimeMillis();
            if (response != null) {
                // Stamped on every write, so the timeout counts from the latest attempt.
                response.setSendTime(now);
                // Added before writing, so a fast reply already finds it. Commands that need no
                // ack are never pending, so they are never retried.
                if (response.isNeedAck()) {
                    synchronized (pending) {
                        pending.add(response);
                    }
                }
                write(response);
            } else if (heartbeat && initCommand != null && now - lastWrite >= HEARTBEAT_INTERVAL) {
                write(initCommand);
            }
            expirePending(now);
        }
    }

    private void write(BaseResponse response) {
        // Every write counts, including sendPacket calls from other threads, so active traffic
        // holds the heartbeat back.
        lastWrite = System.currentTimeMillis();
        writer.onWrite(response.getFrameGroupId(), response.getFrameCommandId(), response.getBytes(), WRITE_PAUSE);
    }

    private void expirePending(long now) {
        List<BaseResponse> expired = new ArrayList<>();
        synchronized (pending) {
            for (Iterator<BaseResponse> it = pending.iterator(); it.hasNext(); ) {
                BaseResponse response = it.next();
                // With the default 5000, a command expires once more than 5 s have passed since
                // its last write.
                if (now - response.getSendTime() > response.getTimeout()) {
                    it.remove();
                    expired.add(response);
                }
            }
        }
        // Expired commands are collected under the lock and handled outside it, so the dispatcher
        // is not called with pending locked.
        for (BaseResponse response : expired) {
            if (response.isResend()) {
                // With retryCount 3, the command is written 4 times in all. After the 4th expiry
                // its count is 0, so it is reported as timed out.
                response.setRetryCount(response.getRetryCount() - 1);
                // Retried commands go to the back of the queue, behind anything queued since.
                queue.offer(response);
            } else if (response.getDevice() == null) {
                MessageDispatcher.getInstance().notifyPacket(response.getFrameGroupId(), response.getFrameCommandId(), response);
            } else {
                MessageDispatcher.getInstance().sendPacket(response.getFrameGroupId(), response.getFrameCommandId(), response, response.getDevice());
            }
        }
    }
}
