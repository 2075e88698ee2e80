/*
 * Confirms that gimbal calibration has finished and lets the user leave. onCreateView inflates the
 * layout, and initView sets the title, applies fonts, sizes the complete button for the current
 * orientation and wires the buttons. onConfigurationChanged repeats the sizing after a rotation.
 * It sends no packets and overrides none of the connection callbacks.
 */
package com.briritor.gh2.ui.calibration;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.BaseGHTwoFragment;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.FontUtils;

/**
 * 云台校准完毕
 */

public class CaliSuccessFragment extends BaseGHTwoFragment {
    private TextView titleView;

    private TextView hintView;
    private ImageButton backButton;
     Button completeButton;
    /**
     * The running screen opens this one when the reported progress reaches 100.
     */
    public static CaliSuccessFragment newInstance(){
       return  new CaliSuccessFragment();
    }
    private void initView(View view){
        backButton = (ImageButton) view.findViewById(R.id.ibtn_back);
        completeButton = (Button) view.findViewById(R.id.btn_calibration_complete);
        titleView = (TextView) view.findViewById(R.id.tv_setting_title);
        titleView.setText(R.string.gh2_cali_title);
        hintView = (TextView)view.findViewById(R.id.show_hint);
        FontUtils.applyFont(context.getAssets(), titleView,hintView);
        // Portrait gets a 300dp-wide complete button and landscape a 174.54546dp one, both 44.36dp
        // high.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            setLargeLayout();
        else
            setSmallLayout();
        setListeners();

    }

    private void setSmallLayout(){

        // Without a context the dp-to-pixel conversion cannot run, so the button keeps its layout
        // size.
        if (getContext() == null){
            return;
        }
        ViewGroup.LayoutParams params = completeButton.getLayoutParams();
        params.width = DensityUtils.dip2px(getContext(), 174.54546f);
        params.height = DensityUtils.dip2px(getContext(), 44.36f);
        completeButton.setLayoutParams(params);
    }

    private void setLargeLayout(){

        if (getContext() == null){
            return;
        }
        ViewGroup.LayoutParams params = completeButton.getLayoutParams();
        params.width = DensityUtils.dip2px(getContext(), 300f);
        params.height = DensityUtils.dip2px(getContext(), 44.36f);
        completeButton.setLayoutParams(params);
    }

    /**
     * Complete and back do the same thing: both ask the host activity to refresh, and both do
     * nothing if no callback is set.
     */
    public void setListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activityCallback != null)
                    activityCallback.onRefresh();
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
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
        // Repeats the orientation rule from initView, so the complete button is resized when the
        // device rotates while this screen is shown.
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
        View view = inflater.inflate(R.layout.gh2_cali_gimbal_sucess,null);
        initView(view);
        return view;
    }
}
