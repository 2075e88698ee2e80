/*
 * Shows two speed sliders and two control switches and keeps them in step with the connected
 * device. While a slider is dragged its label shows the slider value plus 10. When the drag is
 * released, that value goes to the StatusPresenter as a vertical or horizontal orientation speed.
 * Speeds reported back through onZoomChanged move the sliders on the UI thread. Tapping a switch
 * sends a packet carrying both switch states, and status replies from MessageDispatcher set the
 * switches. Session callbacks enable or dim the sliders, and onStart needs the presenter that
 * initData creates.
 */
package com.briritor.gh2.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.presenter.OrientationCallback;
import com.briritor.gh2.presenter.camera.StatusPresenter;
import com.briritor.gh2.command.CommandFactory;
import com.briritor.gh2.protocol.command.message.GhScenarioMessage;
import com.briritor.gh2.ui.ZoomCallback;
import com.briritor.gh2.widget.SwitchButton;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.connect.listener.BaseFragmentView;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.utils.FontUtils;

/**
 * One instance is the SeekBar listener for both sliders and the click listener for both switches,
 * so every callback first tells them apart by view id.
 */
public class CloudTurnActivity extends HostActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, ZoomCallback, BaseFragmentView {

    SwitchButton numericalControlSwitch;
    SwitchButton aboutControlSwitch;

    private TextView turnSpeedView;
    private TextView updownSpeedView;
    private SeekBar directionSeekBar;
    private SeekBar updownSeekBar;
    /**
     * Created in initData as a StatusPresenter, and onDestroy casts it back to that type, so
     * assigning any other implementation breaks that cast.
     */
    private OrientationCallback presenter;
    TextView cabrageSpeedView;
    TextView aboutControlView;
    TextView cabrageSpeedView2;
    TextView numericalControlView;

    /**
     * Ends by setting the enabled look from the current connection state, so the screen matches a
     * session that was already open when the views were bound.
     */
    private void initViews() {
        TextView titletTV = findViewById(R.id.tv_setting_title);
        titletTV.setText(getResources().getString(R.string.cloud_speed_setting));
        titletTV.setVisibility(View.VISIBLE);
        ImageView backBtn = findViewById(R.id.ibtn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudTurnActivity.this.finish();
            }
        });
        turnSpeedView = findViewById(R.id.tv_turn_speed);
        updownSpeedView = findViewById(R.id.tv_updown_speed);

        directionSeekBar = findViewById(R.id.sbar_direction_speed);
        updownSeekBar = findViewById(R.id.sbar_updown_speed);

        cabrageSpeedView = findViewById(R.id.tv_cabrage_speed);
        aboutControlView = findViewById(R.id.tv_about_control);
        cabrageSpeedView2 = findViewById(R.id.tv_cabrage_speed2);
        numericalControlView = findViewById(R.id.tv_numerical_control);
        FontUtils.applyFont(getResources().getAssets(), cabrageSpeedView, aboutControlView, cabrageSpeedView2, numericalControlView, turnSpeedView, updownSpeedView);

        directionSeekBar.setOnSeekBarChangeListener(this);
        updownSeekBar.setOnSeekBarChangeListener(this);

        aboutControlSwitch = findViewById(R.id.sbtn_about_control);
        aboutControlSwitch.setOnClickListener(this);
        numericalControlSwitch = findViewById(R.id.sbtn_numerical_control);
        numericalControlSwitch.setOnClickListener(this);
        boolean isConnected = SessionManager.getInstance().isConnected();
        setControlsEnabled(isConnected);
    }


    @Override
    public void onDisconnected(String reason) {
        super.onDisconnected(reason);
        setControlsEnabled(false);
    }

    @Override
    public void notifyTarget(int resultType, int cmdType, BasePacket basePacket) {
        // Only result type 9 with command 50 is handled, and the cast relies on that pair carrying
        // a GhScenarioMessage.
        if (resultType == 9 && cmdType == 50) {
            GhScenarioMessage message = (GhScenarioMessage) basePacket;
            // Only status 9 replies update the switches: rocker bit 1 sets the about switch and
            // bit 0 the numerical switch, each on when the bit equals 1.
            if (message.getStatus() == 9) {
                aboutControlSwitch.setSwitchState(message.getRockerSettingBit1() == 1);
                numericalControlSwitch.setSwitchState(message.getRockerSettingBit0() == 1);
            }
        }
    }

    @Override
    public void initView() {
        initViews();
        // The query only sends a packet, and its reply is applied later in notifyTarget.
        queryControlSwitches();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_cloud_turn_speed;
    }

    @Override
    public void initData() {
        this.presenter = new StatusPresenter(this);
        MessageDispatcher.getInstance().addListener(this);
    }

    @Override
    public void onConnected() {
        super.onConnected();
        setControlsEnabled(true);
    }

    @Override
    public void onZoomChanged(final byte updownSpeed, final byte turnSpeed) {
        // Views may only be touched on the UI thread, so the update is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updownSpeedView.setText(String.valueOf(updownSpeed));
                turnSpeedView.setText(String.valueOf(turnSpeed));
                // The sliders hold speed minus 10 because their listeners add 10 back, so speed 25
                // gives progress 15. Speeds outside 10 to 99 are set unchanged. When the progress
                // changes, setProgress calls onProgressChanged, which rewrites the label as
                // progress plus 10.
                if (updownSpeed >= 10 && updownSpeed < 100) {
                    updownSeekBar.setProgress(updownSpeed - 10);
                } else {
                    updownSeekBar.setProgress(updownSpeed);
                }
                if (turnSpeed >= 10 && turnSpeed < 100) {
                    directionSeekBar.setProgress(turnSpeed - 10);
                } else {
                    directionSeekBar.setProgress(turnSpeed);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sbtn_about_control) {
            onAboutControlToggled();
        } else if (id == R.id.sbtn_numerical_control) {
            onNumericalControlToggled();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SessionManager.getInstance().removeSessionListener(this);
        MessageDispatcher.getInstance().removeListener(this);
        // The cast is valid because initData only ever assigns a StatusPresenter, and this removes
        // that presenter from the dispatcher as well as the activity.
        MessageDispatcher.getInstance().removeListener((StatusPresenter) presenter);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for setProgress calls from onZoomChanged alike, because fromUser
        // is not checked. For example, progress 0 shows 10 and progress 50 shows 60.
        byte temSpeed = (byte) (seekBar.getProgress() + 10);
        int id = seekBar.getId();
        if (id == R.id.sbar_updown_speed) {
            updownSpeedView.setText(String.valueOf(temSpeed));
        } else if (id == R.id.sbar_direction_speed) {
            turnSpeedView.setText(String.valueOf(temSpeed));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requires initData to have assigned presenter before the activity starts.
        presenter.onReady();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The speed is sent only when the touch ends, so positions passed during the drag are
        // shown but never sent. The value is the same progress plus 10, for example progress 40
        // sends 50.
        byte temSpeed = (byte) (seekBar.getProgress() + 10);
        int id = seekBar.getId();
        if (id == R.id.sbar_updown_speed) {
            presenter.onOrientationChanged(OrientationCallback.Orientation.vertical, temSpeed);
        } else if (id == R.id.sbar_direction_speed) {
            presenter.onOrientationChanged(OrientationCallback.Orientation.horizontal, temSpeed);
        }

    }

    public void queryControlSwitches() {
        sendPacket(new CommandFactory().buildControlSwitchQuery());
    }

    /**
     * Only the two sliders are enabled or disabled, and the switches are left as they are. All
     * eight labels and sliders get alpha 1.0 when enabled or 0.6 when dimmed.
     */
    public void setControlsEnabled(boolean isEnabled) {
        if (isEnabled) {
            directionSeekBar.setEnabled(true);
            updownSeekBar.setEnabled(true);
            turnSpeedView.setAlpha(1.0F);
            updownSpeedView.setAlpha(1.0F);
            directionSeekBar.setAlpha(1.0F);
            updownSeekBar.setAlpha(1.0F);
            cabrageSpeedView.setAlpha(1.0F);
            aboutControlView.setAlpha(1.0F);
            cabrageSpeedView2.setAlpha(1.0F);
            numericalControlView.setAlpha(1.0F);
        } else {
            directionSeekBar.setEnabled(false);
            updownSeekBar.setEnabled(false);
            turnSpeedView.setAlpha(0.6F);
            updownSpeedView.setAlpha(0.6F);
            directionSeekBar.setAlpha(0.6F);
            updownSeekBar.setAlpha(0.6F);
            cabrageSpeedView.setAlpha(0.6F);
            aboutControlView.setAlpha(0.6F);
            cabrageSpeedView2.setAlpha(0.6F);
            numericalControlView.setAlpha(0.6F);
        }
    }

    @Override
    public void notifyPacket(int messageId, int resultId, BaseResponse object) {
    }

    @Override
    protected void initParams() {

    }

    // First value is the numerical control state, second the about control state
    public void sendControlSwitches(byte numericalState, byte aboutState) {
        sendPacket(new CommandFactory().buildControlSwitches(numericalState, aboutState));
    }

    /**
     * Sends the about state inverted from what the switch reports and the numerical state as
     * reported. For example, about on and numerical off sends numerical 0 and about 0.
     */
    public void onAboutControlToggled() {
        boolean isOn = aboutControlSwitch.getToggleOn();
        byte state = isOn ? (byte) 0 : (byte) 1;
        boolean numerOn = numericalControlSwitch.getToggleOn();
        byte numberState = numerOn ? (byte) 1 : (byte) 0;
        sendControlSwitches(numberState, state);
    }

    /**
     * Works like onAboutControlToggled with the roles swapped: the numerical state is inverted and
     * the about state is sent as reported, so both switches on send numerical 0 and about 1.
     */
    public void onNumericalControlToggled() {
        boolean aboutOn = aboutControlSwitch.getToggleOn();
        byte aboutState = aboutOn ? (byte) 1 : (byte) 0;
        boolean numerOn = numericalControlSwitch.getToggleOn();
        byte numberState = !numerOn ? (byte) 1 : (byte) 0;
        sendControlSwitches(numberState, aboutState);
    }
}
