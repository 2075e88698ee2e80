/*
 * Base fragment that keeps its host both as a context and as a FragmentCallback. It joins
 * SessionManager and MessageDispatcher as a listener in onStart and leaves both in onDestroy. The
 * connection and message callbacks are empty for subclasses to override.
 */
package com.briritor.gh2.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.briritor.gh2.callback.FragmentCallback;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.connect.listener.BaseFragmentView;
import com.briritor.kernel.connect.listener.BaseView;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.codec.BasePacket;

/**
 * Tips:GH2 Fragment基础类
 */
public class BaseGHTwoFragment extends Fragment implements BaseFragmentView, BaseView {

    protected FragmentCallback activityCallback;
    protected Context context;
    protected SessionManager sessionManager;
    protected MessageDispatcher messageDispatcher;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Forwards the older Activity form to the Context form, so subclasses need to override
        // only one.
        onAttach((Context) activity);
    }

    /** Called when the fragment is attached, with its host; subclasses override this form. */
    public void onAttach(Context context) {
        this.context = context;
        // The host must implement FragmentCallback, or this cast throws ClassCastException on
        // attach.
        activityCallback = (FragmentCallback) context;

    }

    /**
     * Returns the host activity, which is null while the fragment is detached.
     */
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null checks cover a fragment destroyed without ever reaching onStart, when these fields
        // were never set.
        if (sessionManager != null) {
            sessionManager.removeSessionListener(this);
        }
        if (messageDispatcher != null) {
            messageDispatcher.removeListener(this);
        }
        if (activityCallback != null) {
            activityCallback = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The singletons are kept in fields so that onDestroy can remove this fragment from the
        // same instances.
        sessionManager = SessionManager.getInstance();
        sessionManager.addSessionListener(this);
        messageDispatcher = MessageDispatcher.getInstance();
        messageDispatcher.addListener(this);
    }


    @Override
    public void notifyTarget(int tag, int what, BasePacket cmd) {

    }

    @Override
    public void notifyPacket(int aimKey, int msgKey, BaseResponse event) {

    }

    @Override
    public void onSessionStart(String message) {

    }

    @Override
    public void onDisconnected(String reason) {

    }

    @Override
    public void onSessionEnd(String message) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onStatusChanged() {

    }


}
