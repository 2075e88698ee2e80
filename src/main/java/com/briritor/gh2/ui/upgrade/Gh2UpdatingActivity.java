/*
 * Drives a firmware upgrade through an UpgradeTask and shows its callbacks as progress, failure or
 * success views. initData creates the task and registers this activity as its listener, and
 * initView starts it, so they must run in that order. Progress updates fill the round bar. States
 * 0 and 1 show the failure view, while state 2 shows a reboot prompt and switches to the success
 * view only after 25 seconds. The static FeatureSwitch.updating and exitAllowed flags and
 * UpgradeStateMachine.running are set and cleared here as signals to other screens. The progress
 * block is resized for the orientation on resume and on configuration change.
 */
package com.briritor.gh2.ui.upgrade;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.firmware.FirmwareManager;
import com.briritor.gh2.command.CommandFactory;
import com.briritor.gh2.upgrade.UpgradeStateMachine;
import com.briritor.gh2.upgrade.UpgradeTask;
import com.briritor.kernel.FeatureSwitch;
import com.briritor.kernel.upgrade.api.UpdateItem;
import com.briritor.kernel.upgrade.api.UpdateListener;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.StatusBarUtils;
import com.briritor.widget.DownRoundProgress;

import java.util.List;

public class Gh2UpdatingActivity extends HostActivity implements UpdateListener {


    View statusLayout;
    DownRoundProgress progressBar;
    Button reconnectButton;
    ImageView resultImage;
    TextView warningView, progressText, resultText;
    TextView titleView;
    /**
     * cancelUpdate sets this to null, so the task is cancelled at most once.
     */
    private UpgradeTask updatePresenter;
    /**
     * Holds the last known orientation, refreshed in onResume and onConfigurationChanged.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;

    @Override
    protected void initParams() {
        super.initParams();
        StatusBarUtils.setTranslucent(this);
    }

    /**
     * Replaces the progress widgets with the failure image and turns the bottom button into an
     * enabled connect button. A click on it still runs cancelUpdate.
     */
    @SuppressLint("ResourceType")
    void showFailedState() {
        progressBar.setVisibility(View.INVISIBLE);
        warningView.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);
        resultImage.setImageResource(R.drawable.fimisdk_img_updating_fail);
        resultImage.setVisibility(View.VISIBLE);

        reconnectButton.setEnabled(true);
        reconnectButton.setText(R.string.fimi_sdk_update_connect);
        reconnectButton.setBackgroundResource(R.drawable.gh2_selector_btn_update_update);
        reconnectButton.setTextColor(getResources().getColorStateList(R.drawable.gh2_selector_btn_down));
    }

    /**
     * Shows the failure view whatever the per-item outcomes are, then lists the items through
     * showResult.
     */
    @Override
    public void onUpdateFinished(List<UpdateItem> items) {
        FeatureSwitch.updating = false;
        showFailedState();
        showResult(items);
    }

    @Override
    public void onUpdateStateChanged(int state, final List<UpdateItem> items) {
        if (state == 0) {
            showFailedState();
            showResult(items);
        } else if (state == 1) {
            showFailedState();
            showResult(items);
            FirmwareManager.getInstance().clearFirmwareMap();
            FeatureSwitch.updating = false;
            FeatureSwitch.exitAllowed = true;

            sendPacket(new CommandFactory().buildGimbalVersionQuery());
            sendPacket(new CommandFactory().buildHandleVersionQuery());
        } else if (state == 2) {
            warningView.setVisibility(View.INVISIBLE);
            progressText.setText(getString(R.string.gh2_reboot_prompt));


            reconnectButton.setText(R.string.fimi_sdk_restart_in);
            // Wait for the device to reboot before showing the result
            reconnectButton.postDelayed(new Runnable() {
                // Runs on the main thread 25000 ms after the callback. It switches to the success
                // image, relabels the button and lists the items captured from the callback. It
                // then clears all three shared flags and queries the handle and gimbal versions.
                @SuppressLint("ResourceType")
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressText.setVisibility(View.INVISIBLE);
                    resultImage.setImageResource(R.drawable.fimisdk_img_updating_success);
                    resultImage.setVisibility(View.VISIBLE);

                    reconnectButton.setEnabled(true);
                    reconnectButton.setText(R.string.fimi_sdk_update_success);
                    reconnectButton.setBackgroundResource(R.drawable.gh2_selector_btn_update_update);
                    reconnectButton.setTextColor(getResources().getColorStateList(R.drawable.gh2_selector_btn_down));

                    showResult(items);
                    FeatureSwitch.updating = false;
                    FeatureSwitch.exitAllowed = true;
                    UpgradeStateMachine.running = false;
                    sendPacket(new CommandFactory().buildHandleVersionQuery());
                    sendPacket(new CommandFactory().buildGimbalVersionQuery());
                }
            }, 25000);

        }
    }

    @Override
    public void initView() {
        // The listener was registered in initData, so callbacks can arrive as soon as the task
        // starts.
        updatePresenter.start();
        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button acts as the connect, restart and success button. Every tap
                // cancels the task if it is still held and leaves the screen.
                cancelUpdate();
            }
        });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_gh2_updating;
    }

    @Override
    public void initData() {
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FeatureSwitch.updating = true;
        // exitAllowed stays false until state 1, the delayed success step or cancelUpdate sets it
        // back to true.
        FeatureSwitch.exitAllowed = false;
        statusLayout = findViewById(R.id.rl_status_layout);
        titleView = (TextView) findViewById(R.id.tv_update_titlt);
        progressBar = (DownRoundProgress) findViewById(R.id.rpb_update_progress);
        warningView = (TextView) findViewById(R.id.tv_update_warnming);
        progressText = (TextView) findViewById(R.id.tv_updating_progress);
        resultText = (TextView) findViewById(R.id.tv_updating);
        reconnectButton = (Button) findViewById(R.id.btn_reconnect);
        resultImage = (ImageView) findViewById(R.id.img_update_result);
        FontUtils.applyFont(getAssets(), titleView, warningView, resultText, progressText);
        updatePresenter = new UpgradeTask(this);
        updatePresenter.setListener(this);
    }

    @Override
    public void onProgressChanged(final int progress, int progress_bak) {
        // Example: a progress of 42 sets the bar to 42 and formats "42%" into the
        // gh2_begin_upgrade_firmware text.
        progressBar.setProgress(progress);
        progressText.setText(getString(R.string.gh2_begin_upgrade_firmware, progress + "%"));
    }

    public void cancelUpdate() {
        // After the first call the field is null, so a repeated call skips cancelTask but still
        // resets the flags and finishes.
        if (updatePresenter != null) {
            updatePresenter.cancelTask();
            updatePresenter = null;
        }
        FeatureSwitch.updating = false;
        FeatureSwitch.exitAllowed = true;
        finish();
    }

    /**
     * Builds one line of failed names and one line of succeeded names, each joined with "、" and
     * followed by its status label. Example: A succeeds, B fails and C succeeds. The failed line
     * is "B" plus the failed label, and the success line is "A、C" plus the success label. They are
     * shown failed line first, then a newline, then the success line. With an empty list both
     * buffers stay empty and the text is blank.
     */
    private void showResult(List<UpdateItem> items) {
        StringBuffer successBuffer = new StringBuffer();
        StringBuffer failedBuffer = new StringBuffer();
        for (UpdateItem item : items) {
            if (item.isSuccess()) {
                successBuffer.append(item.getName() + "、");
            }
            if (!item.isSuccess()) {
                failedBuffer.append(item.getName() + "、");
            }
        }
        if (!TextUtils.isEmpty(successBuffer.toString())) {
            // Drops the trailing one-character separator that the loop leaves, before the label is
            // appended.
            successBuffer.deleteCharAt(successBuffer.length() - 1);
            successBuffer.append(getString(R.string.fimi_sdk_update_success));
        }

        if (!TextUtils.isEmpty(failedBuffer.toString())) {
            failedBuffer.deleteCharAt(failedBuffer.length() - 1);
            failedBuffer.append(getString(R.string.fimi_sdk_update_failed));
        }
        boolean fail = false;
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(failedBuffer.toString())) {
            builder.append(failedBuffer.toString() + "\n");
            fail = true;
        }
        if (!TextUtils.isEmpty(successBuffer.toString()))
            builder.append(successBuffer.toString());
        if (fail) {
            // Failed items come first and are shown in a darker colour
            SpannableString spannableString = new SpannableString(builder.toString());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#e6000000"));
            // The span ends at failedBuffer's length, so it covers the whole failed line but not
            // the newline after it.
            spannableString.setSpan(colorSpan, 0, failedBuffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            resultText.setText(spannableString);
        } else
            resultText.setText(builder.toString());

        resultText.setVisibility(View.VISIBLE);
        // The bar is filled to 100 whether or not any item failed.
        progressBar.setProgress(100);
        reconnectButton.setVisibility(View.VISIBLE);
    }

    /**
     * Left empty so the back key cannot leave during the upgrade. The bottom button's cancelUpdate
     * is the way out.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Called only when the activity handles the configuration change itself. After a recreation,
     * onResume applies the layout instead.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        adjustProgressLayout(orientation);
    }

    /**
     * Gives the status block a square size and a top margin taken from dimens, and resizes the
     * button: 300 by 41 dp in portrait and 160 by 41 dp otherwise. Any orientation that is not
     * portrait takes the landscape sizes.
     */
    private void adjustProgressLayout(int orientation) {
        RelativeLayout.LayoutParams layoutParams = null;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.gh2_progress_portrait_size), (int) getResources().getDimension(R.dimen.gh2_progress_portrait_size));
            layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.gh2_progress_portrait_top), 0, 0);

            ViewGroup.LayoutParams lp = reconnectButton.getLayoutParams();
            lp.width = DensityUtils.dip2px(this, 300);
            lp.height = DensityUtils.dip2px(this, 41);
            reconnectButton.setLayoutParams(lp);
        } else {
            layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.gh2_progress_landscape_size), (int) getResources().getDimension(R.dimen.gh2_progress_landscape_size));
            layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.gh2_progress_landscape_top), 0, 0);

            ViewGroup.LayoutParams lp = reconnectButton.getLayoutParams();
            lp.width = DensityUtils.dip2px(this, 160);
            lp.height = DensityUtils.dip2px(this, 41);
            reconnectButton.setLayoutParams(lp);

        }
        // The new params replace any rules from the layout file, so horizontal centring is added
        // back here.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        statusLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the actual screen orientation because the field's portrait default may not match
        // the screen when it appears or returns.
        orientation = DensityUtils.getScreenOrientation(this);
        adjustProgressLayout(orientation);
    }
}
