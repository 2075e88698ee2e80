/*
 * Starts a gimbal calibration and picks the next screen from the device's reply. onCreateView
 * inflates the layout, and initView binds the views, wires the buttons, sets the start button's
 * enabled state and sizes it for the orientation. Tapping start sends a start-calibration packet
 * through the inherited sessionManager. The reply arrives in notifyTarget, which hands the host
 * either the running screen or the no-action screen and then stops listening. The connect and
 * disconnect callbacks keep the start button in step with the link.
 */
package com.briritor.gh2.ui.calibration;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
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
import com.briritor.gh2.command.CommandFactory;
import com.briritor.gh2.protocol.command.message.GhScenarioMessage;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.FontUtils;

/**
 * 校准主界面（启动校准界面）
 */

public class CaliMainFragment extends BaseGHTwoFragment {
    private TextView titleView;
    private TextView hintView;
    private Button startButton;
    private ImageButton backButton;
    /**
     * Read by updateStartButton: while true, the start button stays disabled even with a live
     * connection.
     */
    private  boolean isStarted = false;
    public static CaliMainFragment newInstance() {
        return new CaliMainFragment();
    }

    private void setListeners(){
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCalibration();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activityCallback != null)
                    activityCallback.onRefresh();
            }
        });
    }
    private  void initView(View view){
        backButton = (ImageButton) view.findViewById(R.id.ibtn_back);
        titleView = (TextView) view.findViewById(R.id.tv_setting_title);
        titleView.setText(R.string.gh2_cali_title);
        hintView = (TextView)view.findViewById(R.id.show_hint);
        startButton = (Button)view.findViewById(R.id.start_cali);
        FontUtils.applyFont(context.getAssets(), titleView,hintView,startButton);
        setListeners();
        updateStartButton();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            setLargeLayout();
        else
            setSmallLayout();
    }

    @SuppressLint("ResourceType")
    private  void updateStartButton(){
        // The button is usable only when connected and isStarted is false; any other combination
        // gives the disabled grey look with 50% black text.
        if(!SessionManager.getInstance().isConnected() || isStarted){
            startButton.setEnabled(false);
            startButton.setClickable(false);
            startButton.setBackgroundResource(R.drawable.gh2_shape_btn_cali_gimbal);
            startButton.setTextColor(this.getResources().getColor(R.color.black_50));
        }else{
            startButton.setEnabled(true);
            startButton.setClickable(true);
            startButton.setBackgroundResource(R.drawable.gh2_selector_version_info__btn);
            startButton.setTextColor(this.getResources().getColorStateList(R.drawable.gh2_bottom_btn_text_selector));
        }

    }
    /**
     * Navigation is left to the host activity; with no callback attached no screen change happens,
     * though notifyTarget still removes its listener.
     */
    private void showFragment(Fragment fragment) {
        if(activityCallback != null) {
            activityCallback.onFragmentAttached(fragment);
        }
    }
    private void setSmallLayout(){

        // Returns without resizing when the fragment has no context, since dip2px needs one to
        // convert dp to pixels.
        if (getContext() == null){
            return;
        }

        ViewGroup.LayoutParams params = startButton.getLayoutParams();
        // The landscape width is 174.54546dp against 300dp in portrait; the height is 44.36dp in
        // both.
        params.width = DensityUtils.dip2px(getContext(), 174.54546f);
        params.height = DensityUtils.dip2px(getContext(), 44.36f);
        startButton.setLayoutParams(params);
    }

    private void setLargeLayout(){

        if (getContext() == null){
            return;
        }

        ViewGroup.LayoutParams params = startButton.getLayoutParams();
        params.width = DensityUtils.dip2px(getContext(), 300f);
        params.height = DensityUtils.dip2px(getContext(), 44.36f);
        startButton.setLayoutParams(params);
    }

    private void startCalibration(){
        // Only sends the command; the outcome is handled asynchronously in notifyTarget, not here.
        sessionManager.sendPacket(new CommandFactory().buildStartCalibration());
    }

    @Override
    public void notifyPacket(int targetId, int messageId, BaseResponse baseResponse) {
    }

    @Override
    public void onConnected() {
        updateStartButton();
    }

    @Override
    public void onSessionEnd(String errorCode) {
    }

    @Override
    public void onDisconnected(String address) {
        updateStartButton();
    }

    @Override
    public void onStatusChanged() {
    }

    @Override
    public void onSessionStart(String message) {
    }

    @Override
    public void notifyTarget(int messageCategory, int messageId, BasePacket basePacket) {
        // Only category 9 with id 50 and a status of 13 is taken as the reply to the start
        // command, and every other packet is ignored. The cast to GhScenarioMessage relies on that
        // category and id.
        if((messageCategory == 9)){
            if((messageId == 50)){
                GhScenarioMessage ghScenarioMessage = (GhScenarioMessage)basePacket;
                if(ghScenarioMessage.getStatus() == 13){
                    int result = ghScenarioMessage.getMode();
                    // A mode of 0 moves to the running screen and any other mode to the no-action
                    // screen. In both branches the listener is then removed from the
                    // MessageDispatcher singleton, so later packets of this kind no longer reach
                    // this fragment.
                    if(result == 0){
                        showFragment(CaliRunningFragment.newInstance());
                        MessageDispatcher.getInstance().removeListener(this);
                    }else{
                        showFragment(CaliNoActionFragment.newInstance());
                        MessageDispatcher.getInstance().removeListener(this);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same orientation rule as initView, so a rotation while the screen is shown resizes the
        // start button.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            setLargeLayout();
        else
            setSmallLayout();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.gh2_cali_gimbal_start,null);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // messageDispatcher can be null, so removal is guarded. The listener is dropped when the
        // view is destroyed.
        if(messageDispatcher != null){
            messageDispatcher.removeListener(this);
        }
    }
}
