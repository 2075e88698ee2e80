/*
 * Base for settings pages that registers itself with the shared SessionManager from onCreate until
 * onDestroy, so subclasses can override the empty session callbacks to react to link events. The
 * root view built by the kernel base class is cached and returned again on later onCreateView
 * calls.
 */
package com.briritor.x9.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.kernel.base.BaseKernelFragment;
import com.briritor.kernel.connect.listener.BaseView;
import com.briritor.kernel.dispatch.SessionManager;

public abstract class BaseFragment extends BaseKernelFragment implements BaseView {
    private View rootView;

    public View getRootView() {
        return rootView;
    }


    @Override
    public void onConnected() {

    }

    @Override
    public void onStatusChanged() {

    }

    @Override
    public void onSessionStart(String deviceId) {

    }

    @Override
    public void onSessionEnd(String stauts) {

    }

    @Override
    public void onDisconnected(String background) {

    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager.getInstance().addSessionListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, Bundle savedInstanceState) {
        // Reusing the first view keeps the same widgets and their state when the view is created
        // again after onDestroyView.
        if (rootView == null) {
            rootView=super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the manager keeps no listener for a
        // destroyed fragment.
        SessionManager.getInstance().removeSessionListener(this);
    }


}
