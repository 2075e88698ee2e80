/*
 * Shows the outcome of a calibration run, passed in through the "Result" boolean extra, and lets
 * the user either finish or go back to the ready screen to retry. initData picks the tip, button
 * text and image from that flag, and the button's click reads the same flag.
 */
package com.briritor.x9.ui.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;

public class X9CalibrationResultActivity extends X9BaseActivity implements View.OnClickListener {

    private ImageButton returnButton;
    private TextView titleText;
    private ImageButton flagImage;
    private Button startButton;
    private TextView tipText;

    private void initViews() {
        returnButton = (ImageButton) findViewById(R.id.ibtn_return);
        titleText = (TextView) findViewById(R.id.tv_title);
        flagImage = (ImageButton) findViewById(R.id.iv_calibration_flag);
        startButton = (Button) findViewById(R.id.btn_calibration_start);
        tipText = (TextView) findViewById(R.id.tv_calibration_tip);
        FontUtils.applyFont(getAssets(), titleText, tipText, startButton);
    }

    @Override
    public void doTrans() {
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFinishing()){
                    finish();
                }
            }
        });
        startButton.setOnClickListener(this);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_x9_calibration_result;
    }

    private boolean calibrationSucceeded;

    @Override
    public void initData() {
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        // A missing extra reads as false, so the screen then shows failure and the button offers a
        // restart.
        calibrationSucceeded = getIntent().getBooleanExtra("Result", false);
        if (calibrationSucceeded) {
            tipText.setText(R.string.x9_calibration_success);
            startButton.setText(R.string.x9_calibration_compelete);
            flagImage.setBackgroundResource(R.drawable.x9_calibration_success);
        } else {
            flagImage.setBackgroundResource(R.drawable.x9_calibration_failed);
            tipText.setText(R.string.x9_calibration_failed);
            startButton.setText(R.string.x9_calibration_restart);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_calibration_start:
                // On failure the ready screen is opened so the user can try again; on success the
                // screen only closes. Both cases finish this screen.
                if (!calibrationSucceeded)
                    readyGo(X9CalibrationReadyActivity.class);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
