/*
 * Runs the six-direction calibration and lights one of six direction labels as each direction
 * completes. A ProgressPresenter in CALIBRATE_SIX_DIRECTIONS mode drives onProgress, onResult and
 * onSessionEnd, and its getState() value decides what the start button, back key and return button
 * do. In state 0 the start button can begin a run and leaving needs no confirmation; any other
 * state makes leaving ask first. A run only begins when the drone is on the ground and the
 * handshake has finished, and after a result the same button shows complete or restart.
 */
package com.briritor.x9.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.widget.DialogManager;
import com.briritor.x9.R;
import com.briritor.x9.c.callback.ResultListener;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.core.RunMode;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.presenter.ProgressPresenter;

public class X9CalibrationSixDirectionsActivity extends X9BaseActivity implements View.OnClickListener, ResultListener {

    private ImageButton returnButton;
    private TextView titleText;
    private ImageButton flagImage;
    private Button startButton;
    private TextView tipText;
    private RelativeLayout calibrationLayout;
    private TextView directionLabel1;
    private TextView directionLabel2;
    private TextView directionLabel3;
    private TextView directionLabel4;
    private TextView directionLabel5;
    private TextView directionLabel6;
    private ProgressPresenter presenter;
    private DialogManager exitDialog;

    private void initViews() {
        returnButton = (ImageButton) findViewById(R.id.ibtn_return);
        titleText = (TextView) findViewById(R.id.tv_title);
        flagImage = (ImageButton) findViewById(R.id.iv_calibration_flag);
        startButton = (Button) findViewById(R.id.btn_calibration_start);
        tipText = (TextView) findViewById(R.id.tv_calibration_tip);
        calibrationLayout = (RelativeLayout) findViewById(R.id.ly_calibration);
        directionLabel1 = (TextView) findViewById(R.id.tv_direction1);
        directionLabel2 = (TextView) findViewById(R.id.tv_direction2);
        directionLabel3 = (TextView) findViewById(R.id.tv_direction3);
        directionLabel4 = (TextView) findViewById(R.id.tv_direction4);
        directionLabel5 = (TextView) findViewById(R.id.tv_direction5);
        directionLabel6 = (TextView) findViewById(R.id.tv_direction6);
        // Alpha 100 out of 255 dims each label to about 40 percent, so the directions not yet done
        // look faded; onProgress raises them to 255.
        directionLabel1.getBackground().setAlpha(100);
        directionLabel2.getBackground().setAlpha(100);
        directionLabel3.getBackground().setAlpha(100);
        directionLabel4.getBackground().setAlpha(100);
        directionLabel5.getBackground().setAlpha(100);
        directionLabel6.getBackground().setAlpha(100);
        titleText.setText(R.string.x9_setting_calibration_six_directions);
        // The starting look depends only on the handshake; the drone's on-ground state is checked
        // later, on click.
        if (HandshakeContext.isHandshakeFinished()) {
            tipText.setText(R.string.x9_calibration_tip1);
            flagImage.setBackgroundResource(R.drawable.x9_calibration_connect);
            startButton.setEnabled(true);
            startButton.setBackgroundResource(R.drawable.x9_calibration_start__selector);
            startButton.setTextColor(getResources().getColor(R.color.white_100));
        } else {
            tipText.setText(R.string.x9_calibration_tip2);
            flagImage.setBackgroundResource(R.drawable.x9_calibration_no_connect);
            startButton.setEnabled(false);
            startButton.setTextColor(getResources().getColor(R.color.white_30));
            startButton.setBackgroundResource(R.drawable.x9_calibration_start1);
        }
    }

    @Override
    public void onProgress(int progress) {
        // Progress n from 1 to 6 lights label n and leaves the others as they were. For example,
        // after 1, 2 and 3 arrive, the first three labels are lit. A value of 7 lights all six at
        // once, and any other value is ignored.
        switch (progress) {
            case 1: {
                directionLabel1.getBackground().setAlpha(255);
                break;
            }
            case 2: {
                directionLabel2.getBackground().setAlpha(255);
                break;
            }
            case 3: {
                directionLabel3.getBackground().setAlpha(255);
                break;
            }
            case 4: {
                directionLabel4.getBackground().setAlpha(255);
                break;
            }
            case 5: {
                directionLabel5.getBackground().setAlpha(255);
                break;
            }
            case 6: {
                directionLabel6.getBackground().setAlpha(255);
                break;
            }
            case 7: {
                directionLabel1.getBackground().setAlpha(255);
                directionLabel2.getBackground().setAlpha(255);
                directionLabel3.getBackground().setAlpha(255);
                directionLabel4.getBackground().setAlpha(255);
                directionLabel5.getBackground().setAlpha(255);
                directionLabel6.getBackground().setAlpha(255);
                break;
            }
            default:
                break;
        }
    }

    public void initExitDialog() {
        exitDialog = new DialogManager(mContext, mContext.getString(R.string.x9_calibration_exit_tip_title),
                mContext.getString(R.string.x9_calibration_exit_tip_message),
                mContext.getString(R.string.cancel), mContext.getString(R.string.ensure));
        exitDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {
                // Confirming exit resets the presenter before leaving, so a run in progress is not
                // left going.
                stopCalibration();
                finish();
            }

            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {

            }
        });
    }

    public void startCalibration() {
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
                // While the presenter state is not 0, leaving needs confirmation through the exit
                // dialog; in state 0 the screen just closes.
                if (presenter.getState() != 0) {
                    exitDialog.showDialog();
                } else {
                    finish();
                }
            }
        });
        startButton.setOnClickListener(this);
    }

    @Override
    public void onStatusChanged() {
        tipText.setText(R.string.x9_calibration_tip1);
        flagImage.setBackgroundResource(R.drawable.x9_calibration_connect);
        startButton.setEnabled(true);
        startButton.setBackgroundResource(R.drawable.x9_calibration_start__selector);
        startButton.setTextColor(getResources().getColor(R.color.white_100));
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_x9_calibration_six_directions;
    }

    @Override
    public void initData() {
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        initExitDialog();
        presenter = new ProgressPresenter(this, RunMode.CALIBRATE_SIX_DIRECTIONS);
        // Registering here routes the presenter's callbacks to this screen; onDestroy unregisters
        // it.
        presenter.register();
    }

    @Override
    public void onBackPressed() {
        // Same rule as the return button: a nonzero state asks first through the dialog.
        if (presenter.getState() != 0)
            exitDialog.showDialog();
        else finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_calibration_start:
                // A click in state 0 tries to start a run, and a click in state 3 closes the
                // screen; in any other state it does nothing.
                if (presenter.getState() == 0) {
                    if (ConnectionConstants.droneState == ConnectionConstants.STATE_ON_GROUND && HandshakeContext.isHandshakeFinished()) {
                        // Dims all six labels again, so a restart after a failed run begins with
                        // none of them lit.
                        directionLabel1.getBackground().setAlpha(100);
                        directionLabel2.getBackground().setAlpha(100);
                        directionLabel3.getBackground().setAlpha(100);
                        directionLabel4.getBackground().setAlpha(100);
                        directionLabel5.getBackground().setAlpha(100);
                        directionLabel6.getBackground().setAlpha(100);
                        startCalibration();
                        startButton.setText(R.string.x9_calibrationing);
                        flagImage.setVisibility(View.INVISIBLE);
                        calibrationLayout.setVisibility(View.VISIBLE);
                        // The button stays disabled during the run; onResult enables it again.
                        startButton.setEnabled(false);
                        startButton.setTextColor(getResources().getColor(R.color.white_30));
                        startButton.setBackgroundResource(R.drawable.x9_calibration_start1);
                    } else {
                        // The same tip text covers both failing conditions: being airborne and a
                        // missing handshake.
                        Toast.makeText(this, getString(R.string.x9_calibration_tip3), Toast.LENGTH_SHORT).show();
                    }
                } else if (presenter.getState() == 3) finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before initData has created the presenter.
        if(presenter != null){
            presenter.unregister();
        }
    }

    @Override
    public void onSessionEnd(String reason) {
        // The screen returns to its disconnected look only in state 0; in any other state the
        // current view is left as it is.
        if(presenter.getState() == 0){
            flagImage.setVisibility(View.VISIBLE);
            calibrationLayout.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            tipText.setText(R.string.x9_calibration_tip2);
            flagImage.setBackgroundResource(R.drawable.x9_calibration_no_connect);
            startButton.setEnabled(false);
            startButton.setText(R.string.x9_calibration_start);
            startButton.setTextColor(getResources().getColor(R.color.white_30));
            startButton.setBackgroundResource(R.drawable.x9_calibration_start1);
        }
        // The presenter is reset in every case, whether or not the view was changed above.
        stopCalibration();
    }

    @Override
    public void onResult(boolean isSuccess, String errReason) {
        // Both branches restore the flag image and hide the direction labels. They differ only in
        // the image, the tip and the button text, which is complete on success and restart on
        // failure.
        if (isSuccess) {
            flagImage.setBackgroundResource(R.drawable.x9_calibration_success);
            tipText.setText(R.string.x9_calibration_success);
            startButton.setText(R.string.x9_calibration_compelete);
            startButton.setVisibility(View.VISIBLE);
            flagImage.setVisibility(View.VISIBLE);
            calibrationLayout.setVisibility(View.GONE);
        } else {
            flagImage.setBackgroundResource(R.drawable.x9_calibration_failed);
            tipText.setText(R.string.x9_calibration_failed);
            startButton.setText(R.string.x9_calibration_restart);
            startButton.setVisibility(View.VISIBLE);
            flagImage.setVisibility(View.VISIBLE);
            calibrationLayout.setVisibility(View.GONE);
        }
        // Shared by both outcomes so the button can be pressed again; what that press does depends
        // on the presenter state checked in onClick.
        startButton.setEnabled(true);
        startButton.setBackgroundResource(R.drawable.x9_calibration_start__selector);
        startButton.setTextColor(getResources().getColor(R.color.white_100));
    }
}
