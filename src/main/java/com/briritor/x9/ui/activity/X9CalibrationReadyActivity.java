/*
 * Shows whether the accelerometer calibration may start and, when it may, opens the calibration
 * screen. The tip text, flag image and start button are set from the handshake state and the drone
 * state. This happens first in initViews, then on each StatusPresenter callback and on a dropped
 * link. The start button checks both conditions again on click, so a stale enabled button still
 * cannot start a run while airborne or disconnected.
 */
package com.briritor.x9.ui.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;
import com.briritor.x9.contract.CalibrationReadyView;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.presenter.StatusPresenter;

public class X9CalibrationReadyActivity extends X9BaseActivity implements View.OnClickListener, CalibrationReadyView {

    private ImageButton returnButton;
    private TextView titleText;
    private ImageButton flagImage;
    private Button startButton;
    private TextView tipText;
    private StatusPresenter presenter;

    private void initViews() {
        returnButton = (ImageButton) findViewById(R.id.ibtn_return);
        titleText = (TextView) findViewById(R.id.tv_title);
        flagImage = (ImageButton) findViewById(R.id.iv_calibration_flag);
        startButton = (Button) findViewById(R.id.btn_calibration_start);
        tipText = (TextView) findViewById(R.id.tv_calibration_tip);
        // There are three outcomes. Handshake finished and on the ground gives the connected tip,
        // finished and not on the ground gives the flying tip, and no handshake gives the
        // disconnected tip.
        if (HandshakeContext.isHandshakeFinished()) {
            if (ConnectionConstants.droneState == ConnectionConstants.STATE_ON_GROUND)
                showConnectedTip();
            else
                showFlyingTip();
        } else showDisconnectedTip();
        FontUtils.applyFont(getAssets(), titleText, tipText, startButton);
    }

    @Override
    public void onStatusChanged() {
        if (ConnectionConstants.droneState == ConnectionConstants.STATE_ON_GROUND) {
            showConnectedTip();
        } else {
            showFlyingTip();
        }
    }

    @Override
    public void onStateChanged(int state) {
        // Only 0, 1 and 2 are handled; any other value leaves the current tip as it is.
        if (state == 0) {
            showConnectedTip();
        } else if (state == 1) {
            showFlyingTip();
        } else if (state == 2) {
            showSensorErrorTip();
        }
    }


    /**
     * 显示连接状态为连接上的可进行的界面
     */
    public void showConnectedTip() {
        tipText.setText(R.string.x9_calibration_tip1);
        flagImage.setBackgroundResource(R.drawable.x9_calibration_connect);
        startButton.setEnabled(true);
    }

    /**
     * 显示连接状态为没有连接上的界面
     */
    public void showDisconnectedTip() {
        flagImage.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.VISIBLE);
        tipText.setText(R.string.x9_calibration_tip2);
        flagImage.setBackgroundResource(R.drawable.x9_calibration_no_connect);
        startButton.setEnabled(false);
        startButton.setText(R.string.x9_calibration_start);
    }

    /**
     * 在飞行状态的禁止界面
     */
    public void showFlyingTip() {
        flagImage.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.VISIBLE);
        tipText.setText(R.string.x9_calibration_tip3);
        flagImage.setBackgroundResource(R.drawable.activity_x9_calibration_on_flying);
        startButton.setEnabled(false);
        startButton.setText(R.string.x9_calibration_start);
    }

    /**
     * 传感器异常
     */
    public void showSensorErrorTip() {
        flagImage.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.VISIBLE);
        tipText.setText(R.string.x9_calibration_tip4);
        flagImage.setBackgroundResource(R.drawable.activity_x9_calibration_sensor_exception);
        startButton.setEnabled(false);
        startButton.setText(R.string.x9_calibration_start);
    }

    @Override
    public void doTrans() {
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        // The start button is handled by onClick below; the return button only closes the screen.
        startButton.setOnClickListener(this);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_x9_calibration_ready;
    }

    /**
     * A dropped link shows the disconnected tip.
     */
    @Override
    public void onSessionEnd(String reason) {
        showDisconnectedTip();
    }

    @Override
    public void initData() {
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        // The presenter is created here, so onDestroy's unregister call depends on initData having
        // run.
        presenter = new StatusPresenter(this);
        presenter.setView(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_calibration_start:
                // The click shows the flying tip text for either failing condition, including a
                // missing handshake.
                if (ConnectionConstants.droneState != ConnectionConstants.STATE_ON_GROUND || !HandshakeContext.isHandshakeFinished()) {
                    Toast.makeText(X9CalibrationReadyActivity.this, getString(R.string.x9_calibration_tip3), Toast.LENGTH_SHORT).show();
                } else {
                    // The ready screen closes after launching calibration, so it is no longer on
                    // the back stack behind it.
                    readyGo(X9CalibrationActivity.class);
                    if (!isFinishing()){
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unregister();
    }
}
