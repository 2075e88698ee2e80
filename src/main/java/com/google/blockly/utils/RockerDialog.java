/*
 * Shows a dialog with a scale control. Its signed progress is echoed as text, classed into a slow,
 * mid or fast speed label, and returned to a listener on confirm. The constructor inflates the
 * layout, finds the views in initView, fills the two side labels from string resource IDs, sizes
 * the window, and then attaches listeners in initData. initData must follow initView because it
 * uses the views that initView finds. The shared mProgress field is written by the scale callback
 * and by setProgress, and it is read by setSpeedValue and the confirm key.
 */
package com.google.blockly.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.blockly.android.R;

public class RockerDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "RockerDialog";
    private Button mRightClick;
    private Button mLeftClick;
    private int mProgress;
    private boolean isInit = false;
    private TextView mTvLeft;
    private TextView mTvRight;
    private TextView mTvRiseValue;
    private TextView mTvRiseLable;
    private TextView mTvRockValue;
    private TextView mTvRockLable;
    private BlocklyScaleView mScaleView;
    private OnClickListener mOnClickListener;

    public RockerDialog(@NonNull Context context, int left, int right) {
        super(context, R.style.number_dialog);
        View view = LinearLayout.inflate(context, R.layout.blockltlib_core_dialog_rocker, null);
        setContentView(view);
        initView(view, context);
        mTvLeft.setText(getContext().getString(left));
        mTvRight.setText(getContext().getString(right));
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dip2px(context, 580);

        lp.height = dip2px(context, 207);
        window.setAttributes(lp);
        initData();
        // mProgress is still 0 here, so the speed label starts as slow.
        setSpeedValue();
    }

    public static int dip2px(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5);
    }

    //初始化数据
    private void initData() {
        //拖动进度条监听
        mScaleView.setOnScaleViewChangeListener(new BlocklyScaleView.OnScaleViewChangeListener() {
            @Override
            public void onProgressChanged(int progress) {
                Log.i(TAG, "onProgressChanged: " + progress);
                if (progress > 0) {
                    // Positive values get an explicit plus sign: 3 shows "+3", while 0 shows "0"
                    // and -2 shows "-2".
                    mTvRockValue.setText("+" + (progress));
                } else {
                    mTvRockValue.setText((progress) + "");
                }
                mProgress = progress;
                setSpeedValue();
            }
        });
        mRightClick.setOnClickListener(this);
        mLeftClick.setOnClickListener(this);
    }

    //初始化控件
    private void initView(View view, Context context) {
        mTvRockLable = view.findViewById(R.id.tv_lable);
        mTvRockValue = view.findViewById(R.id.tv_value);
        mTvRiseLable = view.findViewById(R.id.tv_v_lable);
        mTvRiseValue = view.findViewById(R.id.tv_v_value);
        mScaleView = view.findViewById(R.id.scale_value);
        mTvLeft = view.findViewById(R.id.tv_left);
        mTvRight = view.findViewById(R.id.tv_right);
        mRightClick = view.findViewById(R.id.btn_right);
        mLeftClick = view.findViewById(R.id.btn_left);
    }

    //设置升降速度
    private void setSpeedValue() {
        // Only the magnitude matters: 7 and above in either direction is fast, below 4 is slow,
        // and 4 to 6 is mid, so -5 is mid.
        if (mProgress >= 7 || mProgress <= -7) {
            mTvRiseValue.setText(R.string.blockly_fast);
        } else if (mProgress < 4 && mProgress > -4) {
            mTvRiseValue.setText(R.string.blockly_slow);
        } else {
            mTvRiseValue.setText(R.string.blockly_mid);
        }
    }

    public interface OnClickListener {
        //每个方法再dismiss，需要有返回值 结果：progress
        public void onRightClick(int progress);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right) {
            if (mOnClickListener != null) {
                // Reports the last stored progress, whether it came from the scale callback or
                // from setProgress.
                mOnClickListener.onRightClick(mProgress);
            }
            dismiss();
        } else if (v.getId() == R.id.btn_left) {
            dismiss();
        }
    }

    //设置进度
    public void setProgress(int progress) {
        // Stores the value even before the scale view exists. The speed label is not recomputed
        // here; it changes only through the scale view's change callback, if that fires.
        mProgress = progress;
        if (mScaleView != null) {
            mScaleView.setProgress(mProgress);
        }
    }
}
