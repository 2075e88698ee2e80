/*
 * Shown when the device answers the start command with a non-zero mode; it offers only a way out.
 * onCreateView inflates its layout, and initView sets the title, applies fonts and wires back,
 * which asks the host activity to refresh. It has no connection handling and no orientation sizing
 * of its own.
 */
package com.briritor.gh2.ui.calibration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.BaseGHTwoFragment;
import com.briritor.kernel.utils.FontUtils;

/**
 * 云台校准没有动作
 */

public class CaliNoActionFragment extends BaseGHTwoFragment {

    private TextView titleView;
    private TextView errorHintView;
    private TextView hintView;
    private ImageButton backButton;

    public static CaliNoActionFragment newInstance(){
        return new CaliNoActionFragment();
    }

    private void initView(View view){
        errorHintView = (TextView) view.findViewById(R.id.show_hint_error);
        backButton = (ImageButton) view.findViewById(R.id.ibtn_back);
        titleView = (TextView) view.findViewById(R.id.tv_setting_title);
        titleView.setText(R.string.gh2_cali_title);
        hintView = (TextView)view.findViewById(R.id.show_hint);

        // The error text shown is the layout's own; unlike the failure screen, no reason is passed
        // in.
        FontUtils.applyFont(context.getAssets(), titleView,hintView, errorHintView);
        setBackListener();

    }
    /**
     * Back is the only exit; with no host callback set, the tap does nothing.
     */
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gh2_cali_gimbal_noaction,null);
        initView(view);
        return view;
    }
}
