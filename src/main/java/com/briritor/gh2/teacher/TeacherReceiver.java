/*
 * Forwards each connectivity change that NetworkStateReceiver detects onto the default EventBus,
 * tagged with AppConstants.noMobileNetKey. The subscribers in TeacherActivity and
 * TeacherPlayActivity ignore messages with any other tag.
 */
package com.briritor.gh2.teacher;

import android.content.Context;

import com.briritor.gh2.base.AppConstants;
import com.briritor.gh2.event.EventMessage;
import com.briritor.receiver.NetworkStateReceiver;

import org.greenrobot.eventbus.EventBus;

public class TeacherReceiver extends NetworkStateReceiver {

    @Override
    public void onNetStateChanged(NetState netState, Context context) {
        EventBus.getDefault().post(new EventMessage<NetworkStateReceiver.NetState>(AppConstants.noMobileNetKey,netState));
    }

}
