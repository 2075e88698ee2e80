/*
 * Presents the video resolution choices as a single-choice list and reports a tap to the rest of
 * the app. initData builds the rows, adding an extra first row only when the stored
 * FeatureSwitch.SUPPORT_2160P_KEY string is exactly "true". It then preselects the row that
 * matches the saved "video_resolution_key" value. A tap marks that row in the adapter and posts
 * the row's text on the default EventBus under "video_resolution_key". initView uses backButton,
 * which only bindViews assigns, so initData must already have run.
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
import com.briritor.gh2.event.EventMessage;
import com.briritor.kernel.FeatureSwitch;
import com.briritor.kernel.store.preference.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoResolutionSettingActivity extends HostActivity {

    ImageButton backButton;
    TextView titleView;
    ListView resolutionList;
    private ResolutionAdapter adapter;
    private List<String> items = new ArrayList<>();

    /**
     * Looks up the three views by id. It is called from initData, so titleView and resolutionList
     * stay null until then.
     */
    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        titleView = (TextView) findViewById(R.id.tv_setting_title);
        resolutionList = (ListView) findViewById(R.id.lv_checke);
    }

    @Override
    public void initView() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_video_resolution_setting;
    }

    @Override
    public void initData() {
        bindViews();
        titleView.setText(getResources().getString(R.string.video_resolution));
        // A missing flag yields the "" default, which fails the comparison, so the list then has
        // two rows instead of three.
        if (AppPreferences.getInstance().getString(FeatureSwitch.SUPPORT_2160P_KEY, "").equals("true")) {
            items.add(getResources().getString(R.string.video_resolution_zero));
        }
        items.add(getResources().getString(R.string.video_resolution_one));
        items.add(getResources().getString(R.string.video_resolution_two));
        adapter = new ResolutionAdapter(this, items);
        resolutionList.setAdapter(adapter);
        resolutionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedIndex(position);
                // Invalidating makes the list redraw, so the highlight moves to the tapped row.
                adapter.notifyDataSetInvalidated();
                // The row's label is posted, not its index, so receivers get the same localized
                // text that the list shows.
                EventBus.getDefault().post(new EventMessage<>("video_resolution_key", parent.getItemAtPosition(position).toString()));
            }
        });
        // A size above two means the optional first row is present, which shifts the other two
        // rows down by one. Example: a saved value equal to video_resolution_two selects index 2
        // with three rows but index 1 with two. Any value that matches neither named string falls
        // back to index 0, which is the optional row when it is shown.
        if (items.size() > 2) {
            if (getResources().getString(R.string.video_resolution_two).equals(AppPreferences.getInstance().getString("video_resolution_key"))) {
                adapter.setSelectedIndex(2);
                adapter.notifyDataSetInvalidated();
            } else if (getResources().getString(R.string.video_resolution_one).equals(AppPreferences.getInstance().getString("video_resolution_key"))) {
                adapter.setSelectedIndex(1);
                adapter.notifyDataSetInvalidated();
            } else {
                adapter.setSelectedIndex(0);
                adapter.notifyDataSetInvalidated();
            }
        } else {
            if (getResources().getString(R.string.video_resolution_two).equals(AppPreferences.getInstance().getString("video_resolution_key"))) {
                adapter.setSelectedIndex(1);
                adapter.notifyDataSetInvalidated();
            } else {
                adapter.setSelectedIndex(0);
                adapter.notifyDataSetInvalidated();
            }
        }
    }
}
