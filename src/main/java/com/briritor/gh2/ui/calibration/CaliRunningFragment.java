/*
 * Shows a calibration in progress and polls the device for its state until the run finishes or
 * fails. onCreate starts a handler loop that sends a progress query every 500ms while the fragment
 * is visible and isPolling is true. Replies arrive in notifyTarget, which updates the round
 * progress bar and hint text or switches to the success or failure screen. A disconnection or a
 * status change hands the host the reconnect screen instead. Error codes are read as a bit field
 * with getBit and getErrorMessage.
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
import com.briritor.gh2.command.CommandFactory;
import com.briritor.gh2.protocol.command.message.GhScenarioMessage;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.widget.RoundProgressBar;

/**
 * 正在进行校准
 */

public class CaliRunningFragment extends BaseGHTwoFragment {

    private TextView titleView;
    private TextView hintView;
    private  TextView hintMessageView;
    private ImageButton backButton;
    private Button startButton;
    private RoundProgressBar progressBar;
    private SessionManager caliManager = SessionManager.getInstance();
    /**
     * Set true in onCreate and false once the run ends in success or a bit-0 failure; while it is
     * true, each handled poll schedules the next one.
     */
    private boolean isPolling;

    /**
     * 获取第几位（从右往左数，0开始）
     */
    public static int getBit(int data, int n) {
        // Masks bit n and shifts it down to 0 or 1. For n = 31 the arithmetic shift yields -1,
        // which Math.abs turns into 1. Example: getBit(36, 5) = (36 & 32) >> 5 = 1, while
        // getBit(36, 1) = 0.
        return Math.abs((data & (1 << n)) >> n);
    }

    public static CaliRunningFragment newInstance(){
        return new CaliRunningFragment();
    }

    private Handler pollHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returning here also skips the rescheduling below, so a poll that lands while the
            // fragment is not visible ends the loop for good; only onCreate starts it.
            if (!isVisible()) return;
            if (msg.what == 10) {
                requestProgress();
            }
            if (isPolling) {
                // 500ms between queries; the first query goes out 200ms after onCreate.
                pollHandler.sendEmptyMessageDelayed(10,500);
            }
        }
    };

    private void initView(View view){
        progressBar=(RoundProgressBar) view.findViewById(R.id.rpb_cali_plan);
        hintMessageView = (TextView) view.findViewById(R.id.show_hint_message);
        backButton = (ImageButton) view.findViewById(R.id.ibtn_back);
        titleView = (TextView) view.findViewById(R.id.tv_setting_title);
        titleView.setText(R.string.gh2_cali_title);

        hintView = (TextView)view.findViewById(R.id.show_hint);
        startButton = (Button)view.findViewById(R.id.start_cali);
        hintView.setText(getString(R.string.gh2_begin_caliing,"0%"));
        FontUtils.applyFont(context.getAssets(), titleView,hintView,hintMessageView);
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

        ViewGroup.LayoutParams params = startButton.getLayoutParams();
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
    private String getErrorMessage(int errorCode){
        // Scans bits 0 to 7 from the lowest and returns the text for the first set bit, so the
        // lowest error wins: errorCode 34 (bits 1 and 5) yields the overheat text. Returns null
        // when none of these eight bits is set, e.g. for 256.
        for(int i = 0;i<8;i++){
            if(getBit(errorCode,i)>0){
                switch (i){
                    case 0:
                    return  getStringById(R.string.gh2_cali_gimbal_faile);
                    case 1:
                        return  getStringById(R.string.gh2_cali_overheate);
                    case 2:
                        return  getStringById(R.string.gh2_cali_heate);
                    case 3:
                        return getStringById(R.string.gh2_cali_tempeaccuracy);
                    case 4:
                        return getStringById(R.string.gh2_cali_horizon);
                    case 5:
                        return getStringById(R.string.gh2_cali_vibration);
                    case 6:
                        return getStringById(R.string.gh2_cali_error_result);
                    case 7:
                        return getStringById(R.string.gh2_cali_motorstall);
                    default:break;
                }
            }
        }
        return null;
    }
    private void unregisterListener(){
        MessageDispatcher.getInstance().removeListener(this);
    }
    private void requestProgress(){
        // Skipped while disconnected; the polling loop keeps its schedule regardless.
        if(caliManager.isConnected()){
            caliManager.sendPacket(new CommandFactory().buildCalibrationProgressQuery());
        }
    }

    @Override
    public void onStatusChanged() {
        super.onStatusChanged();
        // Any status change is handled like a lost link and moves to the reconnect screen.
        showFragment(CaliReconnectFragment.newInstance());
    }

    @Override
    public void notifyTarget(int messageCategory, int messageId, BasePacket basePacket) {
        // Only category 9 with id 50 is handled, and the cast to GhScenarioMessage relies on that
        // pair.
        if((messageCategory == 9)){
            if((messageId == 50)){
                GhScenarioMessage ghScenarioMessage = (GhScenarioMessage)basePacket;
                int result = ghScenarioMessage.getMode();
                // Mode 0 means the run continues and commandData3 holds the error bits; any other
                // mode goes straight to the failure screen with the generic gimbal-failure text.
                if(result == 0){
                    int errorCode = ghScenarioMessage.getCommandData3();
                    if(errorCode == 0){
                        // Progress is written to the bar and into the hint as a percentage, e.g.
                        // 45 becomes "45%" in gh2_begin_caliing.
                        int p = ghScenarioMessage.getCalibrationProcess();
                        progressBar.setProgress(p);
                        hintView.setText(getString(R.string.gh2_begin_caliing,p+"%"));
                        // Restores the normal message, for instance after a bit-5 warning has
                        // cleared, and leaves the text alone when it is already shown.
                        if(!hintMessageView.getText().equals(getString(R.string.gh2_begin_caliing_message))) hintMessageView.setText(getString(R.string.gh2_begin_caliing_message));
                        // Exactly 100 ends the run: polling stops, the success screen is shown and
                        // the dispatcher listener is removed.
                        if(p==100){
                            isPolling = false;
                            showFragment(CaliSuccessFragment.newInstance());
                            unregisterListener();
                        }
                    }else{
                        String message = getErrorMessage(errorCode);
                        // Only bit 0 ends the run. Because bit 0 is the first bit getErrorMessage
                        // checks, the message is then the gimbal-failure text. For errorCode 33
                        // (bits 0 and 5) the run fails; for 32 (bit 5 only) the warning is shown
                        // and polling continues.
                        if(getBit(errorCode,0)>0){
                            isPolling = false;
                            showFragment(CaliFailFragment.newInstance(message));
                            unregisterListener();
                        }else if(getBit(errorCode,5)>0){
                            hintMessageView.setText(getString(R.string.gh2_begin_caliing_error_message));
                        }else{
                            hintMessageView.setText(getString(R.string.gh2_begin_caliing_message));
                        }
                    }
                }else{
                    String message = getString(R.string.gh2_cali_gimbal_faile);
                    showFragment(CaliFailFragment.newInstance(message));
                    unregisterListener();
                }
            }
        }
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
    public String getStringById(int id){
        return context.getResources().getString(id);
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
        isPolling = true;
        pollHandler.sendEmptyMessageDelayed(10,200);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gh2_cali_gimbal_caliing,null);
        initView(view);
        return view;
    }

    @Override
    public void onDisconnected(String address) {
        super.onDisconnected(address);
        // A disconnection leads to the reconnect screen, which waits up to 20 seconds for the
        // link.
        showFragment(CaliReconnectFragment.newInstance());
    }

    @Override
    public void notifyPacket(int targetId, int messageId, BaseResponse baseResponse) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // messageDispatcher can be null, so removal is guarded. The dispatcher listener is removed
        // separately on completion or failure.
        if(messageDispatcher != null){
            messageDispatcher.removeListener(this);
        }
    }
}
