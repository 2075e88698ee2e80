/*
 * Runs the accelerometer calibration and shows its progress in a round progress view. A
 * ProgressPresenter built in CALIBRATE_ACCELEROMETER mode feeds onProgress, onResult and
 * onSessionEnd. The run starts at once only if the handshake has already finished. A result or a
 * dropped link opens the result screen with a success flag and closes this one, and finishing
 * releases the presenter.
 */
package com.briritor.x9.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.widget.DialogManager;
import com.briritor.widget.DownRoundProgress;
import com.briritor.x9.R;
import com.briritor.x9.c.callback.ResultListener;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.core.RunMode;
import com.briritor.x9.presenter.ProgressPresenter;

public class X9CalibrationActivity extends X9BaseActivity implements View.OnClickListener, ResultListener {

    private ImageButton returnButton;
    private TextView titleText;
    private Button startButton;
    private TextView tipText;
    private DownRoundProgress progressView;
    private ProgressPresenter presenter;
    private DialogManager exitDialog;

    private void initViews() {
        returnButton = (ImageButton) findViewById(R.id.ibtn_return);
        titleText = (TextView) findViewById(R.id.tv_title);
        startButton = (Button) findViewById(R.id.btn_calibration_start);
        tipText = (TextView) findViewById(R.id.tv_calibration_tip);
        progressView = (DownRoundProgress) findViewById(R.id.rpb_progress);
        // Turns on the numeric readout in the ring; its values arrive through onProgress.
        progressView.enbaleDrawDigital(true);
        progressView.setProgressTextSize(28);
        FontUtils.applyFont(getAssets(), titleText, tipText, startButton);
    }

    /**
     * 进度更新
     * @param progress
     */
    @Override
    public void onProgress(int progress) {
        progressView.setProgress(progress);
    }

    /**
     * 释放被持有的资源 如果有
     */
    public void releasePresenter() {
        if(presenter != null){
            presenter.unregister();
            presenter = null;
        }
    }

    public void initExitDialog() {
        exitDialog = new DialogManager(mContext, mContext.getString(R.string.x9_calibration_exit_tip_title),
                mContext.getString(R.string.x9_calibration_exit_tip_message),
                mContext.getString(R.string.cancel), mContext.getString(R.string.ensure));
        exitDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {
                stopCalibration();
                if (!isFinishing()){
                    finish();
                }
            }

            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {

            }
        });
    }

    public void startCalibration() {
        // Needs a non-null presenter, so it only works between initData and the first finish().
        presenter.start();
    }

    public void stopCalibration() {
        presenter.reset();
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
    }

    @Override
    public void finish() {
        super.finish();
        releasePresenter();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_x9_calibration;
    }

    @Override
    public void initData() {
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        initExitDialog();
        presenter = new ProgressPresenter(this, RunMode.CALIBRATE_ACCELEROMETER);
        presenter.register();
        // Without a finished handshake nothing in this screen starts the run, and the progress
        // view stays where it is.
        if(HandshakeContext.isHandshakeFinished()){
            startCalibration();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves without the confirm dialog and without calling stopCalibration, though
        // finish() still releases the presenter.
        if(!isFinishing()){
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePresenter();
    }

    @Override
    public void onResult(boolean isSuccess, String errReason) {
        // A null presenter means the screen is already finishing, and the result is dropped.
        // Otherwise the result screen gets isSuccess under the "Result" extra, for example true
        // after a successful run.
        if(presenter != null){
            readyGo(X9CalibrationResultActivity.class, "Result", isSuccess);
            if(!isFinishing()){
                finish();
            }
        }
    }

    /**
     * A dropped link counts as a failure and opens the result screen with false.
     */
    @Override
    public void onSessionEnd(String visitState) {
        stopCalibration();
        readyGo(X9CalibrationResultActivity.class, "Result", false);
        finish();
    }
}
