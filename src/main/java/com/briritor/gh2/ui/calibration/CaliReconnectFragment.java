/*
 * Waits for the link to the device to come back during a calibration. onCreate arms a 20-second
 * timeout message. If the connection returns first, onConnected cancels the timeout and, three
 * seconds later, hands the host the start screen so calibration can begin again; otherwise the
 * timeout opens the failure screen with a reconnect-timeout reason. The view itself shows only a
 * title, a hint and a button sized per orientation, and back asks the host to refresh.
 */
package com.briritor.gh2.ui.calibration;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.BaseGHTwoFragment;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.FontUtils;

/**
 * 校准重连界面
 */

public class CaliReconnectFragment extends BaseGHTwoFragment {

    private TextView titleView;
    private  TextView hintView;
    Button reconnectButton;
    private ImageButton backButton;
    /**
     * Milliseconds before the timeout fires, counted from onCreate, not from when the view
     * appears.
     */
    private int timeoutDelay = 20000;
    /**
     * The what code of the timeout message; only messages with this code trigger the failure
     * screen.
     */
    private int timeoutWhat = 10;

    private Handler timeoutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the fragment is no longer visible when the timeout fires, the message is dropped
            // and nothing replaces the screen.
            if (!isVisible()) return;
            if (msg.what == timeoutWhat) {
                showFragment(CaliFailFragment.newInstance(getResources().getString(R.string.gh2_cali_reconnect_out_time)));
            }
        }
    };

    public static CaliReconnectFragment newInstance(){
        return new CaliReconnectFragment();
    }

    private void initView(View view){
        backButton = (ImageButton) view.findViewById(R.id.ibtn_back);
        titleView = (TextView) view.findViewById(R.id.tv_setting_title);
        titleView.setText(R.string.gh2_cali_title);
        hintView = (TextView)view.findViewById(R.id.show_hint);
        reconnectButton = (Button) view.findViewById(R.id.btn_reconnection);
        // Fonts go only to the title and the hint; the reconnect button keeps its default
        // typeface.
        FontUtils.applyFont(context.getAssets(), titleView,hintView);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            setLargeLayout();
        else
            setSmallLayout();
        setBackListener();
    }
    private void showFragment(Fragment fragment){
        if(activityCallback != null)
            activityCallback.onFragmentAttached(fragment);
    }

    private void setSmallLayout(){

        if (getContext() == null){
            return;
        }
        ViewGroup.LayoutParams params = reconnectButton.getLayoutParams();
        // These buttons are narrower than on the other calibration screens: 160 by 41dp in
        // landscape and 300 by 41dp in portrait.
        params.width = DensityUtils.dip2px(getContext(), 160f);
        params.height = DensityUtils.dip2px(getContext(), 41f);
        reconnectButton.setLayoutParams(params);
    }

    private void setLargeLayout(){

        if (getContext() == null){
            return;
        }
        ViewGroup.LayoutParams params = reconnectButton.getLayoutParams();
        params.width = DensityUtils.dip2px(getContext(), 300f);
        params.height = DensityUtils.dip2px(getContext(), 41f);
        reconnectButton.setLayoutParams(params);
    }

    @Override
    public void onConnected() {
        // Cancels the pending timeout so that a successful reconnect is not later replaced by the
        // failure screen.
        if (timeoutHandler.hasMessages(timeoutWhat))
            timeoutHandler.removeMessages(timeoutWhat);
        // A posted Runnable is run directly and does not pass through handleMessage, so the
        // visibility check there does not cover this switch to the start screen after 3000ms.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFragment(CaliMainFragment.newInstance());
            }
        },3000);
    }

    @Override
    public void onSessionEnd(String errorCode) {
    }

    @Override
    public void onDisconnected(String address) {
    }

    @Override
    public void onStatusChanged() {
    }

    @Override
    public void onSessionStart(String message) {
    }

    @Override
    public void notifyPacket(int targetId, int messageId, BaseResponse baseResponse) {
    }

    public void setBackListener(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activityCallback != null)
                    activityCallback.onRefresh();
            }
        });
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            setLargeLayout();
        else
            setSmallLayout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timeout starts here, once per fragment instance; onConnected is the only place that
        // removes it.
        timeoutHandler.sendEmptyMessageDelayed(timeoutWhat, timeoutDelay);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gh2_cali_gimbal_reconnect,null);
        initView(view);
        return view;
    }
}
