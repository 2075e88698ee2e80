/*
 * Shows the scenario names from a string array as a list, checking first the index saved in
 * preferences. showScenario is the single path that saves an index and moves the check, used both
 * by taps and by the gimbal's reply. The activity listens on the MessageDispatcher from initData
 * until onDestroy, and initView sends the start command.
 */
package com.briritor.gh2.ui.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.adapter.ResolutionAdapter;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.command.CommandFactory;
import com.briritor.gh2.protocol.command.message.GhScenarioMessage;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.connect.listener.BaseFragmentView;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.store.preference.AppPreferences;

import java.util.Arrays;

/**
 * 使用场景: the gimbal's usage scenarios, with the one in use checked. A choice is stored and sent
 * to the gimbal; on opening, the gimbal's own scenario is asked for and checked when it answers.
 */
public class UsageScenarioActivity extends HostActivity implements BaseFragmentView {
    /**
     * Preference key for the checked index, written on each tap and on each accepted gimbal reply.
     */
    private static final String SCENARIO_KEY = "usage_scenario_key";
    private ResolutionAdapter adapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.gh2_activity_usage_scenario;
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.tv_setting_title)).setText(R.string.usage_scenario);
        ListView list = (ListView) findViewById(R.id.lv_scenario);
        adapter = new ResolutionAdapter(this, Arrays.asList(getResources().getStringArray(R.array.gh2_usage_scenarios)));
        adapter.setSelectedIndex(AppPreferences.getInstance().getInt(SCENARIO_KEY));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is checked and saved before the gimbal answers, and a later reply may
                // move the check again.
                showScenario(position);
                sendPacket(new CommandFactory().buildScenario(position));
            }
        });
        // Registered here and removed in onDestroy, so replies reach the screen only while it
        // exists.
        MessageDispatcher.getInstance().addListener(this);
    }

    @Override
    public void initView() {
        ((ImageButton) findViewById(R.id.ibtn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendPacket(new CommandFactory().buildStart());
    }

    private void showScenario(int scenario) {
        // Saves the index first, then notifyDataSetChanged redraws the rows so the check moves.
        AppPreferences.getInstance().putInt(SCENARIO_KEY, scenario);
        adapter.setSelectedIndex(scenario);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyTarget(int group, int msgId, BasePacket packet) {
        // Only the group 9, message 50 reply with status 0 is taken. The cast runs only after the
        // group and id match, because && stops at the first false test.
        if (group == 9 && msgId == 50 && ((GhScenarioMessage) packet).getStatus() == 0) {
            showScenario(((GhScenarioMessage) packet).getScenarios());
        }
    }

    @Override
    public void notifyPacket(int group, int msgId, BaseResponse response) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageDispatcher.getInstance().removeListener(this);
    }
}
