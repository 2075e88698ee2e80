/*
 * Grid line picker that lists the names from AppConstants.gridNames and draws a 4 by 4 preview
 * grid. Tapping a row marks it and posts an EventMessage on the default EventBus, keyed
 * "grid_line_key" with the row index. The initial mark comes from the int preference under that
 * same key.
 */
package com.briritor.gh2.ui.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.adapter.ResolutionAdapter;
import com.briritor.gh2.base.AppConstants;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.event.EventMessage;
import com.briritor.gh2.widget.GridRelativeLayout;
import com.briritor.kernel.store.preference.AppPreferences;

import org.greenrobot.eventbus.EventBus;

/**
 * 网格线设置界面
 */
public class GridLineSettingActivity extends HostActivity {
    ImageButton backButton;
    TextView titleView;
    ListView gridListView;
    GridRelativeLayout gridLayout;
    private ResolutionAdapter gridAdapter;

    private void initViews() {
        backButton = findViewById(R.id.ibtn_back);
        titleView = findViewById(R.id.tv_setting_title);
        gridListView = findViewById(R.id.lv_checke_grid);
        gridLayout = findViewById(R.id.grl_grid);
    }

    /**
     * backButton is only assigned in initViews, which initData calls, so initData must have run
     * before this method.
     */
    @Override
    public void initView() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GridLineSettingActivity.this.finish();
            }
        });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_grid_line_setting;
    }

    @Override
    public void initData() {
        initViews();
        gridLayout.showGrid(4, 4, gridLayout.getWidth(), gridLayout.getHeight(), true);
        titleView.setText(getResources().getString(R.string.grid_line));
        gridAdapter = new ResolutionAdapter(this, AppConstants.gridNames);
        gridListView.setAdapter(gridAdapter);
        gridListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gridAdapter.setSelectedIndex(position);
                // Invalidated so every row redraws with the new selection mark.
                gridAdapter.notifyDataSetInvalidated();
                // Only the event is posted here, and this class writes no preference, so storing
                // the choice falls to whoever subscribes to the event.
                EventBus.getDefault().post(new EventMessage<>("grid_line_key", position));
            }
        });
        // Reads the index from the same key the event carries. What it returns when nothing is
        // stored depends on AppPreferences.
        gridAdapter.setSelectedIndex(AppPreferences.getInstance().getInt("grid_line_key"));
        gridAdapter.notifyDataSetInvalidated();
    }
}
