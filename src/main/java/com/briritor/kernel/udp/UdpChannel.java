/*
 * Carries a session's traffic over UDP to one remote endpoint, using a socket it is given. start
 * builds and runs a receiver that passes each datagram to the DataReceiver and refreshes the
 * activity time. It also runs a sender that drains the queue filled by enqueue, registers packets
 * needing acknowledgement with a retransmit thread and then transmits them, and a watchdog that
 * stops the channel after three seconds without incoming data. stop ends these threads, closes the
 * socket and ends the session in SessionManager.
 */
package com.briritor.kernel.udp;

import android.os.SystemClock;

import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.connect.Channel;
import com.briritor.kernel.connect.DataReceiver;
import com.briritor.kernel.connect.RemoteEndpoint;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.connect.interfaces.Lifecycle;
import com.briritor.kernel.connect.interfaces.ResultCallback;
import com.briritor.kernel.connect.interfaces.TransportLink;
import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.utils.ByteUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class UdpChannel extends Channel implements TransportLink, ResultCallback, Lifecycle {
    /**
     * Each channel has its own socket and datagrams, so stopping an older channel leaves a newer
     * one's socket open.
     */
    private DatagramSocket socket;
    private DatagramPacket sendDatagram;
    private DatagramPacket receiveDatagram;
    private com.briritor.kernel.connect.retransmit.ReliableSendThread reliableSender;
    private com.briritor.kernel.connect.retransmit.ResendThread resendThread;
    private RemoteEndpoint endpoint;
    private DataReceiver receiver;
    private ReceiveWorker receiveThread;
    private SendWorker sendThread;
    private boolean running = true;
    /**
     * Shared by every receive, so the socket cuts a datagram longer than 1024 bytes to that size.
     */
    private byte[] buffer = new byte[1024];
    InetAddress address = null;
    public LinkedBlockingDeque<Object> queue = new LinkedBlockingDeque<>();
    boolean waiting = false;
    private long lastActivity;
    private Watchdog watchdog;

    public UdpChannel(DatagramSocket socket, RemoteEndpoint endpoint, DataReceiver bytesReceiver) throws UnknownHostException {
        this.endpoint = endpoint;
        this.receiver = bytesReceiver;
        this.socket = socket;
        this.receiveDatagram = new DatagramPacket(buffer, buffer.length);
        address = InetAddress.getByName(endpoint.getHost());
    }

    @Override
    public void sendPacket(BaseResponse response) {
        // Sends at once on the caller's thread, skipping the queue and any acknowledgement
        // tracking.
        transmit(response);
    }

    @Override
    public boolean checkAck(int group, int command, int seqIndex, Frame frame) {
        if (reliableSender == null) {
            return false;
        }
        return reliableSender.matchAck(group, command, seqIndex, frame);
    }

    @Override
    public boolean checkResend(int group, int command, int seqIndex, Frame frame) {
        if (resendThread == null) {
            return false;
        }
        return resendThread.matchAck(group, command, seqIndex, frame);
    }

    /**
     * 停止发送跟发送线程及释放存在通道表示
     */
    @Override
    public void stop() {
        running = false;
        if (receiveThread != null)
            receiveThread.interrupt();
        if (sendThread != null)
            sendThread.interrupt();
        if (reliableSender != null)
            reliableSender.quit();
        if (watchdog != null)
            watchdog.shutdown();
        if (resendThread != null) {
            // Once this is cleared, checkResend answers false, while checkAck still delegates to
            // the stopped reliableSender.
            resendThread.quit();
            resendThread = null;
        }
        // Closing the socket is what unblocks ReceiveWorker, since an interrupt does not end a
        // blocking DatagramSocket.receive; the resulting exception is caught and the loop then
        // sees running is false.
        if (socket != null)
            socket.close();
        // Clears SessionManager's channel and sends listeners onSessionEnd on each call to stop.
        SessionManager.getInstance().endSession();
    }

    /**
     * 分发数据
     *
     * @param group
     * @param command
     * @param response
     */
    @Override
    public void sendToDispatcher(int group, int command, BaseResponse response) {
        // A response with no Device goes to every dispatcher listener through its handler; one
        // with a Device goes to MessageSink with the Device attached.
        if (response.getDevice() == null) {
            MessageDispatcher.getInstance().notifyPacket(group, command, response);
        } else {
            MessageDispatcher.getInstance().sendPacket(group, command, response, response.getDevice());
        }
    }

    /*****************************
     * 通信功能区
     ********************************/
    private class SendWorker extends Thread {
        @Override
        public void run() {
            super.run();
            while (running) {
                if (!queue.isEmpty()) {
                    BaseResponse response = (BaseResponse) queue.poll();
                    if (response != null) {
                        response.setSendTime(SystemClock.uptimeMillis());
                        // The packet is registered before it goes out, so a reply arriving right
                        // after transmit can already be matched by checkAck or checkResend.
                        if (response.isNeedAck()) {
                            if (response.isResend()) {
                                resendThread.addPacket(response);
                            } else {
                                reliableSender.addPacket(response);
                            }

                        }
                        transmit(response);
                    }
                } else {
                    // Blocks while the queue is empty until enqueue notifies. An interrupt from
                    // stop also ends the wait, after which running is false and the loop exits.
                    signalQueue();
                }
            }
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void enqueue(BaseResponse response) {
        try {
            // The deque has no capacity bound, so offer does not wait out the timeout.
            queue.offer(response, response.getTimeout(), TimeUnit.MILLISECONDS);
            synchronized (queue) {
                // signalQueue checks for an empty queue and sets waiting while holding this same
                // lock. An item offered just after that check is therefore still followed by this
                // notify, and the sender cannot sleep past it.
                if (waiting) {
                    waiting = false;
                    queue.notify();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void transmit(BaseResponse response) {
        // Payloads of 1024 bytes or more go to ByteUtils.splitBytes, and each piece is sent as its
        // own datagram. A 1023-byte payload leaves as one datagram, while one of exactly 1024
        // bytes takes the split path.
        if (response.getBytes().length >= 1024) {
            Object[] bufs = ByteUtils.splitBytes(response.getBytes(), 1024);
            for (Object buff : bufs) {
                byte[] result = (byte[]) buff;
                sendBytes(result);
            }
        } else {
            sendBytes(response.getBytes());
        }
    }

    private void sendBytes(byte[] buf) {
        try {
            // Each call sends its own datagram, so calls from different threads do not overwrite
            // each other's reference.
            DatagramPacket packet = new DatagramPacket(buf, buf.length, address, endpoint.getPort());
            socket.send(packet);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * 控制数据队列
     */
    public void signalQueue() {
        // The sender waits here while the queue is empty, and enqueue wakes it.
        synchronized (queue) {
            if (waiting) {
                waiting = false;
                queue.notify();
            } else if (queue.isEmpty()) {
                waiting = true;
                try {
                    queue.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void start() {
        receiveThread = new ReceiveWorker();
        sendThread = new SendWorker();
        reliableSender = new com.briritor.kernel.connect.retransmit.ReliableSendThread(this);
        resendThread = new com.briritor.kernel.connect.retransmit.ResendThread();
        watchdog = new Watchdog();
        receiver.setSender(this);
        receiver.setReceiver(this);
        // Both retransmit threads exist before SendWorker starts, since it calls addPacket on them
        // without null checks.
        reliableSender.start();
        resendThread.start();
        // Refreshing the activity time before the watchdog starts keeps it from measuring from
        // zero and stopping the channel on its first check.
        this.updateLastActivity();
        watchdog.start();
        receiveThread.start();
        sendThread.start();
    }

    /**
     * 接收数据线程
     */
    class ReceiveWorker extends Thread {
        @Override
        public void run() {
            while (running) {
                try {
                    socket.receive(receiveDatagram);
                    updateLastActivity();
                    if (receiver != null) {
                        // Only the received length is copied out, since the buffer is reused by
                        // the next receive.
                        receiver.onReceive(Arrays.copyOf(receiveDatagram.getData(), receiveDatagram.getLength()));
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public void updateLastActivity() {
        lastActivity = System.currentTimeMillis();
    }

    public class Watchdog extends Thread {
        private boolean alive = true;

        public void shutdown() {
            alive = false;
            this.interrupt();
        }

        @Override
        public void run() {
            while (alive) {
                // no data received for more than 3 seconds: close the channel
                if (System.currentTimeMillis() - lastActivity > 3000) {
                    // stop also calls shutdown on this watchdog, which clears alive and interrupts
                    // the sleep, so the loop ends after this pass. For example, last data at 10000
                    // ms and a check at 13001 ms gives 3001 > 3000 and stops the channel.
                    UdpChannel.this.stop();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
