/*
 * Fans protocol results out to registered BaseFragmentView listeners on its handler's thread, or
 * hands device-bound results to a MessageSink. notifyTarget and notifyPacket post a message whose
 * what code selects the callback, and the handler calls that same method on each listener.
 * sendTarget and sendPacket put the payload in a Bundle under "target" and the Device in obj, and
 * give the message to the sink instead. Text messages go to the single TextCallback.
 */
package com.briritor.kernel.dispatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.connect.MessageSink;
import com.briritor.kernel.connect.listener.BaseFragmentView;
import com.briritor.kernel.connect.interfaces.Device;
import com.briritor.kernel.protocol.codec.BasePacket;

import java.util.concurrent.CopyOnWriteArrayList;

public class MessageDispatcher  implements BaseFragmentView {
	 private static final int MSG_TARGET = 0;
	    private static final int MSG_PACKET = 1;
	    private static final int MSG_TEXT = 2;
	    /**
	     * Created at class load together with the handler below. A Handler built without a Looper
	     * binds to the loading thread's looper, so that thread must have one, and calling init is
	     * enough to trigger this.
	     */
	    private static MessageDispatcher instance = new MessageDispatcher();
	    /**
	     * Copy-on-write, so each dispatch walks a snapshot, and a listener added or removed during
	     * a callback counts from the next message.
	     */
	    private CopyOnWriteArrayList<BaseFragmentView> listeners = new CopyOnWriteArrayList<>();
	    private MessageSink sender = new MessageSink();
	    TextCallback listener;
	    
	    public MessageDispatcher() {
	    }

		private final Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case MSG_TARGET: {
	                    for (BaseFragmentView l : listeners) {
	                        // The cast relies on what: notifyTarget posts a BasePacket under
	                        // MSG_TARGET and notifyPacket posts a BaseResponse under MSG_PACKET.
	                        l.notifyTarget(msg.arg1, msg.arg2, (BasePacket) msg.obj);
	                    }
	                    break;
	                }
	                case MSG_PACKET: {
	                    for (BaseFragmentView l : listeners) {
	                        l.notifyPacket(msg.arg1, msg.arg2, (BaseResponse) msg.obj);
	                    }
	                    break;
	                }
	                case MSG_TEXT: {
	                    if (listener != null)
	                        listener.onText((String) msg.obj);
	                    break;
	                }
	                default:
	                    break;
	            }
	        }
	    };

	    public static void init() {
	        getInstance();
	    }

	    public static MessageDispatcher getInstance() {
	        return instance;
	    }

	    @Override
	    public void notifyTarget(int group, int command, BasePacket packet) {
	        // For example notifyTarget(3, 7, p) returns at once, and later each listener gets
	        // notifyTarget(3, 7, p) on the handler's thread.
	        handler.obtainMessage(MSG_TARGET, group, command, packet).sendToTarget();
	    }

	    /**
	     * 中心分发数据
	     * @param group
	     * @param command
	     * @param packet
	     * @param connection
	     */
	    public void sendTarget(int group, int command,  BasePacket packet,Device connection) {
	        Bundle bundle = new Bundle();
	        Message msg = new Message();
	        bundle.putSerializable("target", packet);
	        msg.setData(bundle);
	        // Here obj carries the Device and the packet sits in the Bundle; this message goes to
	        // the sink, not to the local handler.
	        msg.obj = connection;
	        msg.what = MSG_TARGET;
	        msg.arg1 = group;
	        msg.arg2 = command;
	        sender.sendMessage(msg);
	    }

	    /**
	     * 中心分发数据
	     * @param group
	     * @param command
	     * @param response
	     * @param connection
	     */
	    public void sendPacket(int group, int command, BaseResponse response, Device connection) {
	        Bundle bundle = new Bundle();
	        Message msg = new Message();
	        bundle.putSerializable("target", response);
	        msg.setData(bundle);
	        msg.obj = connection;
	        msg.what = MSG_PACKET;
	        msg.arg1 = group;
	        msg.arg2 = command;
	        sender.sendMessage(msg);
	    }

	    @Override
	    public void notifyPacket(int group, int command, BaseResponse response) {
	        handler.obtainMessage(MSG_PACKET, group, command, response).sendToTarget();
	    }

	    /**
	     * 添加
	     * @param l
	     */
	    public void addListener(BaseFragmentView l) {
	    	listeners.add(l);
	    }

	    /**
	     * 删除
	     * @param l
	     */
	    public void removeListener(BaseFragmentView l) {
	        // Looks the entry up by reference and skips null entries.
	        BaseFragmentView listener = null;
	        for (BaseFragmentView l1 : listeners) {
	            if (l1 == null) continue;

	            if (l1 == l) {
	                listener = l1;
	                break;
	            }
	        }
	        if (listener != null) {
	        	listeners.remove(listener);
	        }
	        
	        // The text callback is cleared on every call, whether or not l was registered.
	        if(this.listener != null){
	        	this.listener=null;
	        }
	    }
}
