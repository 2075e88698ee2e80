/*
 * Shows the firmware items held by FirmwareManager and lets the user start or abandon an update.
 * Loading the screen sets the static FeatureSwitch.updating flag. The return icon and the back key
 * both clear it, together with UpgradeStateMachine.running, before finishing. The start button
 * hands over to Gh2UpdatingActivity and sets running. onSessionStart and onSessionEnd switch the
 * start button, image and hint text between a ready state and a state that asks the user to
 * connect. initView attaches listeners to views that initData looks up, so initData must run
 * first.
 */
package com.briritor.gh2.ui.upgrade;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.adapter.UpdateContentAdapter;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.firmware.FirmwareManager;
import com.briritor.gh2.upgrade.UpgradeStateMachine;
import com.briritor.kernel.FeatureSwitch;
import com.briritor.kernel.utils.FontUtils;

public class Gh2UpdateDetailActivity extends HostActivity {

    Button startUpdateButton;
    ListView contentList;
    UpdateContentAdapter contentAdapter;
    TextView titleView;
    TextView firmwareDetailView, extraTextView, reasonView;
    ImageView firmwareImage;
    ImageView returnButton;

    /**
     * Restores both the enabled and clickable states, along with the active background and text
     * colours, undoing what onSessionEnd changed.
     */
    @SuppressLint("ResourceType")
    @Override
    public void onSessionStart(String info) {
        firmwareImage.setImageResource(R.drawable.fimisdk_update_wait);
        firmwareDetailView.setText(getString(R.string.gh2_prepare_upgrade));
        startUpdateButton.setBackgroundResource(R.drawable.gh2_selector_btn_update_update);
        startUpdateButton.setTextColor(getResources().getColorStateList(R.drawable.gh2_selector_btn_down));
        startUpdateButton.setEnabled(true);
        startUpdateButton.setClickable(true);
    }

    @Override
    public void initView() {
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both shared flags are cleared so that other code no longer sees an update in
                // progress.
                FeatureSwitch.updating = false;
                UpgradeStateMachine.running = false;
                finish();
            }
        });
        startUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivityAndFinish(Gh2UpdatingActivity.class);
                // running is set after the screen switch is requested. The updating flag set in
                // initData stays on for the next screen.
                UpgradeStateMachine.running = true;
            }
        });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_gh2_update_detail;
    }

    @Override
    public void initData() {
        FeatureSwitch.updating = true;
        titleView = (TextView) findViewById(R.id.tv_title);
        contentList = (ListView) findViewById(R.id.listview_update_content);
        firmwareDetailView = (TextView) findViewById(R.id.tv_update_firmware_detail);
        firmwareDetailView.setText(getString(R.string.gh2_prepare_upgrade));
        firmwareImage = (ImageView) findViewById(R.id.img_update_firmware);
        returnButton = (ImageView) findViewById(R.id.iv_return);

        startUpdateButton = (Button) findViewById(R.id.btn_start_update);

        reasonView = (TextView) findViewById(R.id.tv_reason);
        // The rows come straight from FirmwareManager's firmwareList field, so they reflect
        // whatever that list holds when this screen loads.
        contentAdapter = new UpdateContentAdapter(FirmwareManager.getInstance().firmwareList, this);
        contentList.setAdapter(contentAdapter);


        FontUtils.applyFont(getAssets(), titleView, firmwareDetailView, startUpdateButton, extraTextView, reasonView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the return icon and consumes the event. Other keys return false
        // without reaching the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FeatureSwitch.updating = false;
            UpgradeStateMachine.running = false;
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSessionEnd(String info) {
        // Only clickability is turned off here, so the greyed button ignores taps until
        // onSessionStart makes it clickable again.
        startUpdateButton.setClickable(false);
        startUpdateButton.setBackgroundResource(R.drawable.gh2_shape_btn_cali_gimbal);
        startUpdateButton.setTextColor(getResources().getColor(R.color.black_50));
        firmwareImage.setImageResource(R.drawable.gh2_update_fault_one);
        firmwareDetailView.setText(getString(R.string.gh2_update_connect_hint));
    }
}
