/*
 * Lets the user choose what the M key does on a single press (five options) and a double press
 * (two options). Each list first marks the row whose label equals a stored string preference, then
 * queryMkeyConfig asks the device for its live settings. Replies arrive through notifyTarget,
 * overwrite the marks and store the numeric result in int preferences. A row tap only sends a set
 * command, so marks change only through notifyTarget or the session callbacks. When a session ends
 * the single-press mark is cleared, and a new session queries again.
 */
package com.briritor.gh2.ui.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.adapter.ResolutionListAdapter;
import com.briritor.gh2.base.AppConstants;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.presenter.camera.CameraPresenter;
import com.briritor.gh2.command.CommandFactory;
import com.briritor.gh2.protocol.command.message.GhScenarioMessage;
import com.briritor.gh2.util.ListViewUtil;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.connect.listener.BaseFragmentView;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.kernel.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Added to MessageDispatcher in initData and removed in onDestroy.
 */
public class MkeyCustomActivity extends HostActivity implements ResolutionListAdapter.ResolutionListener, View.OnClickListener, BaseFragmentView {
    ImageButton backButton;
    TextView titleView;
    ListView mkeyListView;
    ListView dblclickListView;
    private ResolutionListAdapter dblclickAdapter;
    private ResolutionListAdapter singleAdapter;
    TextView dblclickTitleView;
    TextView clickTitleView;
    /**
     * A row's index is both the number sendMkeyIndex sends and the data2 value applyClickState
     * reads back, so the five labels must stay in the order they are added.
     */
    private List<String> singleKeyNames = new ArrayList<>();
    private List<String> dblclickKeyNames = new ArrayList<>();

    private void initViews() {
        backButton = findViewById(R.id.ibtn_back);
        titleView = findViewById(R.id.tv_setting_title);
        mkeyListView = findViewById(R.id.lv_checke);
        dblclickListView = findViewById(R.id.lv_checke_two);
        dblclickTitleView = findViewById(R.id.gh2_tv_mkey_three);
        clickTitleView = findViewById(R.id.gh2_tv_mkey_one);
    }

    @Override
    public void notifyTarget(int resultType, int cmdType, BasePacket basePacket) {
        // Other status values are ignored, so a reply with any other status changes neither list.
        if (resultType == 9 && cmdType == 50) {
            GhScenarioMessage mesage = (GhScenarioMessage) basePacket;
            byte mcdId = mesage.getStatus();
            // Command 16 updates the double-click list and command 15 the single-key list.
            switch (mcdId) {
                case 16:
                    applyDblclickState(mesage);
                    break;
                case 15:
                    applyClickState(mesage);
                    break;
            }
        }
    }

    @Override
    public void onSessionStart(String key) {
        super.onSessionStart(key);
        // Queries both settings again for the new session. singleAdapter is used directly, so
        // initData must have run first.
        queryMkeyConfig();
        singleAdapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        // The replies are applied in notifyTarget, which uses the adapters that initData creates.
        queryMkeyConfig();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_mkey_custom;
    }

    @Override
    public void initData() {
        MessageDispatcher.getInstance().addListener(this);
        initViews();
        FontUtils.applyFont(getAssets(), titleView);
        backButton.setOnClickListener(this);

        titleView.setText(getResources().getString(R.string.gh2_mkey_custom));
        dblclickTitleView.setText(getResources().getString(R.string.gh2_dblclick_custom));
        clickTitleView.setText(getResources().getString(R.string.gh2_click_custom));

        singleKeyNames.add(getResources().getString(R.string.gh2_mkey_one));
        singleKeyNames.add(getResources().getString(R.string.gh2_mkey_two));
        singleKeyNames.add(getResources().getString(R.string.gh2_mkey_three));
        singleKeyNames.add(getResources().getString(R.string.gh2_mkey_four));
        singleKeyNames.add(getResources().getString(R.string.gh2_mkey_five));
        // Row order matters: index 0 is sent as 2 and index 1 as 1 by sendDblclickIndex.
        // applyDblclickState maps those values back.
        dblclickKeyNames.add(getResources().getString(R.string.gh2_mkey_dblclick_three));
        dblclickKeyNames.add(getResources().getString(R.string.gh2_mkey_dblclick_two));
        dblclickAdapter = new ResolutionListAdapter(this, dblclickKeyNames, this);
        dblclickListView.setAdapter(dblclickAdapter);
        ListViewUtil.setListViewHeightToContent(dblclickListView);
        dblclickListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendDblclickIndex(position);
            }
        });
        // The stored label text decides the first mark. If the preference matches neither label,
        // no row is marked until a reply arrives.
        if (getResources().getString(R.string.gh2_mkey_dblclick_two).equals(AppPreferences.getInstance().getString("mkey_dblclick_custom_key"))) {
            dblclickAdapter.setSelectedPosition(1);
            dblclickAdapter.notifyDataSetInvalidated();
        } else if (getResources().getString(R.string.gh2_mkey_dblclick_three).equals(AppPreferences.getInstance().getString("mkey_dblclick_custom_key"))) {
            dblclickAdapter.setSelectedPosition(0);
            dblclickAdapter.notifyDataSetInvalidated();
        }

        singleAdapter = new ResolutionListAdapter(this, singleKeyNames, this);
        mkeyListView.setAdapter(singleAdapter);
        ListViewUtil.setListViewHeightToContent(mkeyListView);
        mkeyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendMkeyIndex(position);
            }
        });

        // The stored string has to equal one of the five labels as resolved in the current locale,
        // otherwise no row is marked here.
        if (getResources().getString(R.string.gh2_mkey_one).equals(AppPreferences.getInstance().getString("mkey_custom_key"))) {
            singleAdapter.setSelectedPosition(0);
            singleAdapter.notifyDataSetInvalidated();
        } else if (getResources().getString(R.string.gh2_mkey_two).equals(AppPreferences.getInstance().getString("mkey_custom_key"))) {
            singleAdapter.setSelectedPosition(1);
            singleAdapter.notifyDataSetInvalidated();
        } else if (getResources().getString(R.string.gh2_mkey_three).equals(AppPreferences.getInstance().getString("mkey_custom_key"))) {
            singleAdapter.setSelectedPosition(2);
            singleAdapter.notifyDataSetInvalidated();
        } else if (getResources().getString(R.string.gh2_mkey_four).equals(AppPreferences.getInstance().getString("mkey_custom_key"))) {
            singleAdapter.setSelectedPosition(3);
            singleAdapter.notifyDataSetInvalidated();
        } else if (getResources().getString(R.string.gh2_mkey_five).equals(AppPreferences.getInstance().getString("mkey_custom_key"))) {
            singleAdapter.setSelectedPosition(4);
            singleAdapter.notifyDataSetInvalidated();
        }
    }

    public void applyClickState(GhScenarioMessage message) {
        // data2 is stored as is and used directly as the row index, so data2 of 3 marks the fourth
        // label.
        AppPreferences.getInstance().putInt(AppConstants.stateKey, message.getData2());
        singleAdapter.setSelectedPosition(message.getData2());
        singleAdapter.notifyDataSetInvalidated();
        // Set on every single-press reply, and as a static field it is shared by all
        // CameraPresenter instances.
        CameraPresenter.yuntaiPending = true;
    }

    /**
     * data1 of 2 or 0 marks row 0 and 1 marks row 1. Any other value is still stored but keeps the
     * previous mark.
     */
    public void applyDblclickState(GhScenarioMessage message) {
        AppPreferences.getInstance().putInt(AppConstants.dblClickStateKey, message.getData1());
        if (message.getData1() == 2) {
            dblclickAdapter.setSelectedPosition(0);
        } else if (message.getData1() == 1) {
            dblclickAdapter.setSelectedPosition(1);
        } else if (message.getData1() == 0) {
            dblclickAdapter.setSelectedPosition(0);
        }
        dblclickAdapter.notifyDataSetInvalidated();
    }

    public void queryMkeyConfig() {
        // Sends both queries back to back, and notifyTarget applies whichever replies arrive
        // according to their status.
        sendPacket(new CommandFactory().buildMkeyClickQuery());
        sendPacket(new CommandFactory().buildMkeyDblclickQuery());
    }

    @Override
    public void notifyPacket(int messageId, int resultId, BaseResponse object) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtn_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageDispatcher.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void sendMkeyIndex(int mKeyState) {
        // The row position is sent unchanged, and the mark only moves when applyClickState handles
        // the reply.
        sendPacket(new CommandFactory().buildMkeyClickSet(mKeyState));
    }

    public void sendDblclickIndex(int position) {
        // The first list entry is sent as 2, any other as 1
        int zt;
        if (position == 0) {
            zt = 2;
        } else {
            zt = 1;
        }
        sendPacket(new CommandFactory().buildMkeyDblclickSet(zt));
    }

    @Override
    public void onSessionEnd(String key) {
        super.onSessionEnd(key);
        // Position -1 matches no row, so the single-press list shows no mark between sessions
        // while the double-press list keeps its mark.
        singleAdapter.setSelectedPosition(-1);
        singleAdapter.notifyDataSetChanged();
    }


}
