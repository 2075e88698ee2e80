/*
 * Base for the X9 screens. On creation it keeps the display on and registers the activity with
 * SessionManager, and onDestroy removes it again. It implements the session, Wi-Fi and control
 * listener interfaces with empty bodies, so subclasses override only the callbacks they need and
 * the rest are ignored.
 */
package com.briritor.x9.ui.activity;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.connect.listener.BaseView;
import com.briritor.x9.broadcast.WifiListener;
import com.briritor.x9.listener.ControlListener;

import java.util.List;

public abstract class X9BaseActivity extends BaseActivity implements BaseView, WifiListener, ControlListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keep-screen-on flag applies to this activity's window while it is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SessionManager.getInstance().addSessionListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the shared manager stops holding this activity.
        SessionManager.getInstance().removeSessionListener(this);
    }

    @Override
    public void onScanResults(List<ScanResult> list)
    {

    }


    @Override
    public void onWifiPause()
    {

    }




    @Override
    public void onSsidChanged(String ssid)
    {

    }


    @Override
    public void onDisconnected()
    {

    }

    @Override
    public void onConnected(WifiInfo info)
    {

    }

    @Override
    public void onSupplicantError()
    {

    }

    @Override
    public void onSwitchWifiChanged(boolean isSlave)
    {

    }

    @Override
    public void onWifiChanged(String ssid)
    {

    }

    @Override
    public void onStateChanged(int mode)
    {

    }

    @Override
    public void onErrorMessage(String err)
    {

    }

    @Override
    public void onWifiInfoChanged(String password, String ssid)
    {

    }

    @Override
    public void onWifiSetResult(boolean result)
    {

    }

    /**
     * This onStatusChanged and the no-argument one further down are separate overloads told apart
     * by their parameters; both do nothing here.
     */
    @Override
    public void onStatusChanged(int i, int i1, int i2)
    {

    }

    @Override
    public void onDeviceNameChanged(String name)
    {

    }

    @Override
    public void onShown()
    {

    }

    @Override
    public void onRemoteChanged(int remoteModel) {
    }

    @Override
    public void onResetResult(boolean isOk) {
    }

    @Override
    public void onSessionStart(String tag) {
    }

    @Override
    public void onSessionEnd(String reason) {
    }

    @Override
    public void onStatusChanged() {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected(String reason) {
    }

    /**
     * Empty here, so the status bar is left unchanged unless a subclass overrides this, as
     * UpdateDetailActivity does.
     */
    @Override
    protected void setStatusBarColor() {
    }
}
