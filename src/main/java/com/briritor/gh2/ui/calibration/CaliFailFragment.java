/*
 * Shows why a gimbal calibration failed and lets the user go back to the start screen to try
 * again. A caller builds it with newInstance, which stores the failure text in the arguments.
 * onCreateView inflates the layout, and initView binds the views, sizes the restart button for the
 * current orientation, copies that text into the error hint and sets the button's enabled state
 * from the session. The connect and disconnect callbacks re-run the enabled-state check, and
 * rotation re-runs the sizing, so the screen follows the link and the orientation while it is
 * shown.
 */
package com.briritor.gh2.ui.calibration;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.BaseGHTwoFragment;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.FontUtils;

/**
 * 校准失败
 */

public class CaliFailFragment extends BaseGHTwoFragment {
    private TextView titleView;
    private TextView errorHintView;
    private TextView hintView;
    private Button  restartButton;
    private ImageButton backButton;

    /**
     * The reason travels in the fragment arguments under the key "CaliFaileReason", which initView
     * reads back; a null or empty reason leaves the layout's own error text in place.
     */
    public static CaliFailFragment newInstance(String reason){
        CaliFailFragment  caliFailFragment = new CaliFailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CaliFaileReason",reason);
        caliFailFragment.setArguments(bundle);
        return caliFailFragment;
    }

    private void initView(View view){
        errorHintView = (TextView) view.findViewById(R.id.show_hint_error);
        backButton = (ImageButton) view.findViewById(R.id.ibtn_back);
        titleView = (TextView) view.findViewById(R.id.tv_setting_title);
        titleView.setText(R.string.gh2_cali_title);
        hintView = (TextView)view.findViewById(R.id.show_hint);
        restartButton = (Button)view.findViewById(R.id.restart_cali);

        FontUtils.applyFont(context.getAssets(), titleView,hintView,restartButton, errorHintView);
        // Portrait uses the wide 300dp button and landscape the 174.54546dp one, the same rule
        // onConfigurationChanged applies after a rotation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            setLargeLayout();
        else
            setSmallLayout();
        setListeners();
        // Arguments are null when the fragment was created without newInstance, in which case the
        // default error text stays.
        Bundle bundle = getArguments();
        if(bundle != null){
            String reasonString = bundle.getString("CaliFaileReason");
            if(!TextUtils.isEmpty(reasonString))
                errorHintView.setText(reasonString);
        }
        updateRestartButton();

    }
    @SuppressLint("ResourceType")
    private void updateRestartButton(){
        if(!SessionManager.getInstance().isConnected()){
            restartButton.setEnabled(false);
            restartButton.setClickable(false);
            restartButton.setBackgroundResource(R.drawable.gh2_shape_btn_cali_gimbal);
            restartButton.setTextColor(this.getResources().getColor(R.color.black_50));
        }else{
            restartButton.setEnabled(true);
            restartButton.setClickable(true);
            restartButton.setBackgroundResource(R.drawable.gh2_selector_version_info__btn);
            restartButton.setTextColor(this.getResources().getColorStateList(R.drawable.gh2_bottom_btn_text_selector));
        }

    }
    /**
     * Screen changes go through the hosting activity's callback; if no callback is set, the click
     * does nothing.
     */
    private void showFragment(Fragment fragment){
        if(activityCallback != null)
            activityCallback.onFragmentAttached(fragment);
    }

    private void setSmallLayout(){

        // Without an attached context dip2px cannot convert units, so the button keeps its current
        // size.
        if (getContext() == null){
            return;
        }
        ViewGroup.LayoutParams params = restartButton.getLayoutParams();
        params.width = DensityUtils.dip2px(getContext(), 174.54546f);
        params.height = DensityUtils.dip2px(getContext(), 44.36f);
        restartButton.setLayoutParams(params);
    }

    private void setLargeLayout(){

        if (getContext() == null){
            return;
        }
        ViewGroup.LayoutParams params = restartButton.getLayoutParams();
        params.width = DensityUtils.dip2px(getContext(), 300f);
        params.height = DensityUtils.dip2px(getContext(), 44.36f);
        restartButton.setLayoutParams(params);
    }
    @Override
    public void onConnected() {
        updateRestartButton();
    }

    @Override
    public void onSessionEnd(String errorCode) {
    }

    @Override
    public void onDisconnected(String address) {
        updateRestartButton();
    }

    public void setListeners(){
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarting opens a fresh start screen, which sends the start command only once
                // the user taps its button.
                showFragment(CaliMainFragment.newInstance());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back asks the host to refresh rather than stepping back through the calibration
                // screens.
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
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gh2_cali_gimbal_faile,null);
        initView(view);
        return view;
    }
}
