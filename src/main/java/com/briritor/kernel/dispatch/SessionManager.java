/*
 * Holds the Channel for the current session and tells registered BaseView listeners about session
 * and connection changes on its handler's thread. startSession and endSession set and clear the
 * channel and then post a start or end message. notifyState turns a numeric state into a
 * connected, disconnected or status-changed message, and the handler walks a snapshot of the
 * listener list for each. sendPacket and sendRequest pass data to the current channel and drop it
 * when there is none.
 */
package com.briritor.kernel.dispatch;

import android.os.Handler;
import android.os.Message;

import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.connect.Channel;
import com.briritor.kernel.connect.listener.BaseView;

import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {

    private static final int MSG_START = 0;
    private static final int MSG_END = 1;
    private static final int MSG_STATUS_CHANGED = 3;
    private static final int ON_CONNECTED = 4;
    private static final int ON_DISCONNECTED = 5;
    /**
     * Built at class load, so the handler field is bound to the looper of the thread that first
     * touches the class; init does nothing but trigger that.
     */
    private static SessionManager instance = new SessionManager();
    public boolean running = false;
    private Channel transport;
    private CopyOnWriteArrayList<BaseView> sessionListeners = new CopyOnWriteArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START: {
                	// A null tag reaches listeners as "startSession", so startSession(t, null)
                	// leads to onSessionStart("startSession") on each listener.
                	String tag= (String) msg.obj;
                	if (tag==null) {
						tag="startSession";
					}
                    for (BaseView l : sessionListeners) {
                        l.onSessionStart(tag);
                    }
                    break;
                }
                case MSG_END: {
                    for (BaseView l : sessionListeners) {
                        l.onSessionEnd("removeSession");
                    }
                    break;
                }
                case MSG_STATUS_CHANGED: {
                    for (BaseView l : sessionListeners) {
                        l.onStatusChanged();
                    }
                    break;
                }
                case ON_CONNECTED: {
                    for (BaseView l : sessionListeners) {
                        l.onConnected();
                    }
                    break;
                }
                case ON_DISCONNECTED: {
                    for (BaseView l : sessionListeners) {
                        l.onDisconnected("");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public SessionManager() {
    }

    public static void init() {
        getInstance();
    }

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * 添加
     *
     * @param l
     */
    public void addSessionListener(BaseView l) {
        sessionListeners.add(l);
    }

    /**
     * 删除
     *
     * @param l
     */
    public void removeSessionListener(BaseView l) {
        BaseView listener = null;
        for (BaseView listener1 : sessionListeners) {
            if (listener1 == null) continue;

            if (listener1 == l) {
                listener = listener1;
                break;
            }
        }
        if (listener != null) {
            sessionListeners.remove(listener);
        }
    }

    /******
     * Session Operator
     *****/

    /**
     * @param t       通信通道
     * @param tag 传给监听者的标识，为null时使用"startSession"
     */

    public synchronized void startSession(Channel t, String tag) {
        // The channel is set before the start message is posted, so a listener reacting to
        // onSessionStart already sees it through getTransport.
        transport = t;
        handler.obtainMessage(MSG_START, tag).sendToTarget();
    }

    /**
     * 结束通信
     */
    public void stopTransport() {
        if (transport != null) {
            // For a UdpChannel, stop in turn calls endSession, which clears the channel and posts
            // the end message.
            transport.stop();
        }
    }

    public synchronized Channel getTransport() {
        return transport;
    }

    public synchronized boolean isConnected() {
        // True from startSession until endSession, whether or not the channel has exchanged any
        // data.
        return transport != null;
    }

    /**
     * 0 : ON_CONNECTED
     * 2 : ON_DISCONNECTED
     * 其他 : MSG_STATUS_CHANGED
     */
    public synchronized void notifyState(int state) {
        // State codes do not map one to one onto message codes: 0 gives ON_CONNECTED (4), 2 gives
        // ON_DISCONNECTED (5), and any other value, such as 1 or -1, gives MSG_STATUS_CHANGED (3).
        if (state == 0) {
            handler.sendEmptyMessage(ON_CONNECTED);
        } else if (state == 2) {
            handler.sendEmptyMessage(ON_DISCONNECTED);
        } else {
            handler.sendEmptyMessage(MSG_STATUS_CHANGED);
        }
    }

    public synchronized void endSession() {
        transport = null;
        handler.sendEmptyMessage(MSG_END);
    }

    /**
     * 异步发送数据包
     *
     * @param packet
     */
    public void sendPacket(BaseResponse packet) {
        try {
            // With no channel the packet is dropped, and any exception from enqueue is swallowed,
            // so callers get no sign of failure.
            if (this.transport != null) {
                this.transport.enqueue(packet);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Request 发送
     *
     * @param packet
     */
    public void sendRequest(BaseResponse packet) {
        try {
            if (this.transport != null) {
                this.transport.sendRequest(packet);
            }
        } catch (Exception ex) {
        }
    }

    public void flushListeners() {
        for (BaseView listener : sessionListeners) {
        }
    }

}
