package com.briritor.kernel.connect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.briritor.kernel.connect.interfaces.Device;
import com.briritor.kernel.protocol.codec.BasePacket;

/**
 * Hands a reply, or a command's time-out, to the one Device the command was sent for, on the main
 * thread. The message carries the Device in obj, group and command in arg1 and arg2, and the
 * packet under "target" in its data; what 0 is a reply, what 1 a time-out.
 */
public class MessageSink extends Handler {

    public MessageSink() {
        // Bound to the main looper, so Device callbacks run on the UI thread whatever thread posts
        // the message.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // obj must hold a Device: a message with what 0 or 1 and a null obj throws here.
        Device device = (Device) msg.obj;
        Object target = msg.getData().getSerializable("target");
        // Any other what value is ignored.
        if (msg.what == 0) {
            device.onPersonalDataCallBack(msg.arg1, msg.arg2, (BasePacket) target);
        } else if (msg.what == 1) {
            device.onPersonalSendTimeOut(msg.arg1, msg.arg2, (BaseResponse) target);
        }
    }
}
