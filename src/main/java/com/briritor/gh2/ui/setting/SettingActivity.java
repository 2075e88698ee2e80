/*
 * Shows the app's settings as a list of rows, one ObservableState per setting type, drawn by
 * SettingListAdapter and updated from row clicks, EventBus messages and device packets. initData
 * looks up the views and registers with MessageDispatcher, then initView builds or reuses the rows
 * and registers for EventBus; onDestroy removes these registrations again. A click either opens
 * another settings screen, toggles the silent film row, or shows a confirm dialog. That dialog's
 * positive button sends a gimbal reset packet or posts camera defaults over EventBus. Those
 * EventBus messages come back to onMoonEvent in this same activity, which stores them in
 * AppPreferences and rewrites the matching row text, while a status 10 scenario packet in
 * notifyTarget finishes a gimbal reset.
 */
package com.briritor.gh2.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.gh2.R;
import com.briritor.gh2.adapter.SettingListAdapter;
import com.briritor.gh2.adapter.SettingListAdapter.SettingItemListener;
import com.briritor.gh2.adapter.SettingListAdapter.SettingType;
import com.briritor.gh2.base.AppConstants;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.event.EventMessage;
import com.briritor.gh2.firmware.FirmwareManager;
import com.briritor.gh2.model.ObservableState;
import com.briritor.gh2.command.CommandFactory;
import com.briritor.gh2.protocol.command.message.GhScenarioMessage;
import com.briritor.gh2.ui.main.CaliGimbalActivity;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.gh2.widget.AlertDialogHelper.ConfirmDialogBuilder;
import com.briritor.kernel.FeatureSwitch;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.connect.listener.BaseFragmentView;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.FastClickUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.briritor.gh2.adapter.SettingListAdapter.SettingType.ENUM_CLOUD_DECK_CALIBRATION;
import static com.briritor.gh2.adapter.SettingListAdapter.SettingType.ENUM_CLOUD_DECK_HOR_CALIBRATION;
import static com.briritor.gh2.adapter.SettingListAdapter.SettingType.ENUM_CLOUD_SPEED;
import static com.briritor.gh2.adapter.SettingListAdapter.SettingType.ENUM_FIRMWARE_UPGRADE;
import static com.briritor.gh2.adapter.SettingListAdapter.SettingType.ENUM_GRID_LINE;
import static com.briritor.gh2.adapter.SettingListAdapter.SettingType.ENUM_M_KEY_CUSTOM;
import static com.briritor.gh2.adapter.SettingListAdapter.SettingType.ENUM_RESET_CAMERA_PARAMETERS;
import static com.briritor.gh2.adapter.SettingListAdapter.SettingType.ENUM_RESET_CLOUD_DECK_PARAMETER;
import static com.briritor.gh2.adapter.SettingListAdapter.SettingType.ENUM_SILENT_FILM;
import static com.briritor.gh2.adapter.SettingListAdapter.SettingType.ENUM_USAGE_SCENARIO;
import static com.briritor.gh2.adapter.SettingListAdapter.SettingType.ENUM_VIDEO_RESOLUTION;

/**
 * Acts as its own list click, row, back button and packet listener, so the adapter, the list and
 * MessageDispatcher all call back into this one instance.
 */
public class SettingActivity extends HostActivity implements OnItemClickListener, SettingItemListener, OnClickListener, BaseFragmentView {
    /**
     * The three view fields are assigned in initData, and initViews dereferences them, so initData
     * has to run before initView.
     */
    ImageButton backButton;
    TextView titleView;
    ListView listView;
    private SettingListAdapter adapter;
    /**
     * A null or empty list counts as no known firmware, which leaves
     * FirmwareManager.hasFirmwareList to decide the firmware row's state.
     */
    private List<Object> firmwareVersions;
    /**
     * Holds the most recently built confirm dialog, so applyOrientation can move it while it is
     * showing.
     */
    ConfirmDialogBuilder dialog;
    /**
     * Cleared when a gimbal reset is confirmed and set once its status 10 reply has been handled.
     */
    boolean resetSucceeded;
    /**
     * Attached to each row state that initViews creates; any notification from a row hands the
     * whole items list back to the adapter, but only once the adapter exists.
     */
    private Observer adapterObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (adapter != null) {
                adapter.setItems(items);
            }
        }
    };
    /**
     * Row states in list order. They are created only on the first initViews call and kept
     * afterwards, so the list and adapter can be rebound around the same states.
     */
    private List<ObservableState> items = new ArrayList<>();

    /**
     * While true, the scroll listener returns early and keeps the previously saved position.
     */
    public boolean isScrolling = false;
    /**
     * The saved position and pixel offset of the first visible row, which initViews restores with
     * setSelectionFromTop when it reuses the adapter.
     */
    private int firstVisiblePosition = 0;
    private int firstVisibleTop = 0;
    /**
     * Starts as portrait and is replaced from onConfigurationChanged and onResume.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;


    /**
     * Sets the inherited isPortrait flag, which is read when a new dialog is placed, and moves a
     * dialog that is already showing. Any value other than portrait, including
     * ORIENTATION_UNDEFINED, is treated as landscape and centers the dialog.
     */
    private void applyOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            if (dialog != null && dialog.getDialog().isShowing()) {
                dialog.setLocation(this, 0, 0, Gravity.BOTTOM);
            }
        } else {
            isPortrait = false;
            if (dialog != null && dialog.getDialog().isShowing()) {
                dialog.setLocation(this, 0, 0, Gravity.CENTER);
            }
        }
    }

    /**
     * Enables the firmware row when either the local list is non-empty or FirmwareManager reports
     * a list, and disables it otherwise. The row is found by the type's ordinal.
     */
    private void updateFirmwareItem() {
        if ((firmwareVersions != null && firmwareVersions.size() > 0) || FirmwareManager.getInstance().hasFirmwareList()) {
            items.get(ENUM_FIRMWARE_UPGRADE.ordinal()).setEnabled(true);
        } else {
            items.get(ENUM_FIRMWARE_UPGRADE.ordinal()).setEnabled(false);
        }
    }

    private void initViews() {
        PercentRelativeLayout heardView = (PercentRelativeLayout) findViewById(R.id.heardView);
        backButton.setOnClickListener(this);
        // Later calls reuse the existing adapter and row states: they only re-attach the list
        // listeners, refresh the texts and restore the saved scroll position.
        if (adapter != null && items.size() > 0) {
            listView.setAdapter(adapter);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setOnItemClickListener(this);
            refreshItems();
            listView.setSelectionFromTop(firstVisiblePosition, firstVisibleTop);
            titleView.setText(R.string.setting_title);
            return;
        }
        titleView.setText(R.string.setting_title);
        adapter = new SettingListAdapter(this);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnItemClickListener(this);
        // Walks SettingType in declaration order, so the rows appear in enum order; each new row
        // starts enabled and is observed by adapterObserver.
        for (final SettingType item : SettingType.values()) {
            // types listed in the adapter's enabledTypes array are not added
            boolean canAdd = true;
            for (int i = 0; i < SettingListAdapter.enabledTypes.length; i++) {
                if (item == SettingListAdapter.enabledTypes[i]) {
                    canAdd = false;
                    break;
                }
            }
            if (canAdd) {
                ObservableState observableState = new ObservableState();
                observableState.addObserver(adapterObserver);
                observableState.setEnabled(true);
                observableState.setMode(item);
                items.add(observableState);
            }

        }
        // The adapter has to be set before this call, because refreshItems ends with
        // adapter.setItems and uses adapter.indexOfType.
        refreshItems();

        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isScrolling) {
                    return;
                }
                // The first visible position is saved only once scrolling settles, while the top
                // offset of child 0 is saved on every state change; an empty list gives an offset
                // of 0.
                if (scrollState == SCROLL_STATE_IDLE) {
                    firstVisiblePosition = listView.getFirstVisiblePosition();
                }

                if (items != null) {
                    View v = listView.getChildAt(0);
                    firstVisibleTop = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    /**
     * Recomputes the resolution and grid texts from AppPreferences and the firmware row state,
     * then pushes all rows to the adapter. For example, with no stored resolution and
     * SUPPORT_2160P_KEY stored as "true", the row shows video_resolution_zero; any other value,
     * including the "" default, gives video_resolution_one.
     */
    private void refreshItems() {
        if (!TextUtils.isEmpty(AppPreferences.getInstance().getString("video_resolution_key"))) {
            items.get(ENUM_VIDEO_RESOLUTION.ordinal()).setText(AppPreferences.getInstance().getString("video_resolution_key"));
        } else {
            if (AppPreferences.getInstance().getString(FeatureSwitch.SUPPORT_2160P_KEY, "").equals("true")) {
                items.get(ENUM_VIDEO_RESOLUTION.ordinal()).setText(getResources().getString(R.string.video_resolution_zero));
            } else {
                items.get(ENUM_VIDEO_RESOLUTION.ordinal()).setText(getResources().getString(R.string.video_resolution_one));
            }
        }
        // The default of -1 marks that no grid has been chosen. A stored index of 0 or more
        // selects that entry of gridNames; otherwise the row shows meshless.
        if (AppPreferences.getInstance().getInt("grid_line_key", -1) >= 0) {
            items.get(ENUM_GRID_LINE.ordinal()).setText(AppConstants.gridNames.get(AppPreferences.getInstance().getInt("grid_line_key")));
        } else {
            items.get(ENUM_GRID_LINE.ordinal()).setText(getResources().getString(R.string.meshless));
        }
        updateFirmwareItem();
        updateFirmwareUpgradeState();
        adapter.setItems(items);
    }


    /**
     * The same test as the first half of the condition in updateFirmwareItem.
     */
    private boolean hasFirmwareVersions() {
        return firmwareVersions != null && firmwareVersions.size() > 0;
    }

    /**
     * Finds the firmware row through adapter.indexOfType rather than by ordinal. It enables the
     * row unconditionally, then sets its tick to true only when either firmware source has
     * entries.
     */
    private void updateFirmwareUpgradeState() {
        items.get(adapter.indexOfType(SettingListAdapter.SettingType.ENUM_FIRMWARE_UPGRADE)).setEnabled(true);
        if (hasFirmwareVersions() || FirmwareManager.getInstance().hasFirmwareList()) {
            items.get(adapter.indexOfType(SettingListAdapter.SettingType.ENUM_FIRMWARE_UPGRADE)).notifyTick(true);
        } else {
            items.get(adapter.indexOfType(SettingListAdapter.SettingType.ENUM_FIRMWARE_UPGRADE)).notifyTick(false);
        }
    }

    /**
     * Responses arriving here are ignored; only packets delivered through notifyTarget are acted
     * on.
     */
    @Override
    public void notifyPacket(int target, int cmdId, BaseResponse response) {

    }

    @Override
    public void notifyTarget(int target, int cmdId, BasePacket basePacket) {
        // Only target 0x09 with command 50 is handled, and only that packet is cast to
        // GhScenarioMessage; every other pair is ignored.
        if (target == 0x09 && cmdId == 50) {
            GhScenarioMessage message = (GhScenarioMessage) basePacket;
            String msgText =
                    "情景模式：" + (int) message.getScenarios() + ":" + (int) message.getScenarios() +
                            "\n跟随设定：" + (int) message.getFollower() + ":" + (int) message.getFollowerBit0() + "-" + (int) message.getFollowerBit1() + "-" + (int) message.getFollowerBit2() +
                            "\n航向跟随死区" + (int) message.getCourseX1() +
                            "\n航向跟随增益 " + (int) message.getCourseX2() + "\n俯仰跟随死区" + (int) message.getCabrageY1() + "\n俯仰跟随增益" + (int) message.getCabrageY2() +
                            "\n摇杆垂直方向速度" + (int) message.getVRockerVertical() + "\n摇杆水平方向速度" + (int) message.getVRockerHorizontal() +
                            "\n摇杆动作设定：" + (int) message.getRockerSetting() + ":" + (int) message.getRockerSettingBit0() + "-" + (int) message.getRockerSettingBit1() + "-" + (int) message.getRockerSettingBit2();
            // status 10 is handled once per reset request
            if (message.getStatus() == 10 && resetSucceeded == false) {
                resetSucceeded = true;
                // A confirmed gimbal reset also stores 2 and 0 under these preference keys, then
                // sends the user info message through queryGimbalState.
                AppPreferences.getInstance().putInt(AppConstants.dblClickStateKey, 2);
                AppPreferences.getInstance().putInt(AppConstants.stateKey, 0);
                ToastUtil.showToast(this, getResources().getString(R.string.gh2_reset_succeed), Toast.LENGTH_SHORT);
                queryGimbalState();
            }
        }
    }


    @Override
    public void onSessionStart(String mac) {
        // Lets the base class handle the new session first, then redraws the rows.
        super.onSessionStart(mac);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        // The list and adapter are built before registering for EventBus, so the
        // bleConnectStateKey branch of onMoonEvent, which calls the adapter without a null check,
        // finds an adapter.
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_general_setting;
    }


    @Override
    public void initData() {
        // Assigns the view fields that initViews uses and adds the dispatcher listener that
        // onDestroy removes.
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        titleView = (TextView) findViewById(R.id.tv_setting_title);
        listView = (ListView) findViewById(R.id.lv_setting);
        MessageDispatcher.getInstance().addListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is wired to this listener; it closes the screen.
        if (view.getId() == R.id.ibtn_back) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stores the new orientation and moves any showing dialog to suit it.
        orientation = newConfig.orientation;
        applyOrientation(orientation);
    }


    @Override
    protected void onDestroy() {
        // Removes the EventBus, session and dispatcher listeners, so the finished activity gets no
        // further callbacks from them.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SessionManager.getInstance().removeSessionListener(this);
        MessageDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Drops clicks that FastClickUtil judges too quick. The clicked position i is used
        // directly as an index into items to find the row's type.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        SettingType type = items.get(i).getMode();
        if (type == ENUM_USAGE_SCENARIO) {
            startActivity(new Intent(this, UsageScenarioActivity.class));
        } else if (type == ENUM_M_KEY_CUSTOM) {
            openActivity(MkeyCustomActivity.class);
        } else if (type == ENUM_CLOUD_SPEED) {
            openActivity(CloudTurnActivity.class);
        } else if (type == ENUM_VIDEO_RESOLUTION) {
            startActivity(new Intent(this, VideoResolutionSettingActivity.class));
        } else if (type == ENUM_GRID_LINE) {
            startActivity(new Intent(this, GridLineSettingActivity.class));
        } else if (type == ENUM_RESET_CLOUD_DECK_PARAMETER) {
            // The gimbal reset dialog is offered only while a session is connected; otherwise the
            // click does nothing.
            if (SessionManager.getInstance().isConnected()) {
                ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
                dialog = builder;
                builder.setMessage(getString(R.string.reset_holder_parameters_hint));
                builder.setMessageGravity(Gravity.CENTER);
                builder.setMessageColor(ContextCompat.getColor(this, R.color.setting_item_font));
                builder.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the flag first lets the next status 10 reply to this gimbal
                        // reset request be handled once in notifyTarget.
                        resetSucceeded = false;
                        requestGimbalReset();
                        setFullScreen();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setFullScreen();
                    }
                });
                // The dialog is placed after show(), at the bottom in portrait and the center in
                // landscape, using the isPortrait value set by applyOrientation.
                builder.create(false).show();
                if (isPortrait) {
                    dialog.setLocation(this, 0, 0, Gravity.BOTTOM);
                } else {
                    dialog.setLocation(this, 0, 0, Gravity.CENTER);
                }
            }
        } else if (type == ENUM_SILENT_FILM) {
            // The silent film row toggles both the row state and the shared isSilentFilm flag, so
            // they must change together.
            if (AppConstants.isSilentFilm) {
                items.get(ENUM_SILENT_FILM.ordinal()).setEnabled(false);
                AppConstants.isSilentFilm = false;
            } else {
                items.get(ENUM_SILENT_FILM.ordinal()).setEnabled(true);
                AppConstants.isSilentFilm = true;
            }
            // Redraws every row so the toggled silent film state shows.
            adapter.notifyDataSetInvalidated();
        } else if (type == ENUM_RESET_CAMERA_PARAMETERS) {
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
            dialog = builder;
            builder.setMessage(getString(R.string.reset_camera_parameters_hint));
            builder.setMessageGravity(Gravity.CENTER);
            builder.setMessageColor(ContextCompat.getColor(this, R.color.setting_item_font));
            builder.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Posts the same keys that onMoonEvent consumes, so the default resolution and
                    // the meshless grid index are stored and shown through that event path. For
                    // example, the grid message carries gridNames.indexOf(meshless), which
                    // onMoonEvent stores and reads back as an index.
                    if (AppPreferences.getInstance().getString(FeatureSwitch.SUPPORT_2160P_KEY, "").equals("true")) {
                        EventBus.getDefault().post(new EventMessage("video_resolution_key", getString(R.string.video_resolution_zero)));
                    } else {
                        EventBus.getDefault().post(new EventMessage("video_resolution_key", getString(R.string.video_resolution_one)));
                    }
                    EventBus.getDefault().post(new EventMessage("grid_line_key", AppConstants.gridNames.indexOf(getString(R.string.meshless))));
                    EventBus.getDefault().post(new EventMessage("camera_init_key", getString(R.string.take_default)));
                    // Silent film is switched off with the camera reset, and the rows are redrawn
                    // to match.
                    AppConstants.isSilentFilm = false;
                    adapter.notifyDataSetInvalidated();
                    ToastUtil.showToast(SettingActivity.this, getResources().getString(R.string.gh2_reset_succeed), Toast.LENGTH_SHORT);
                    setFullScreen();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setFullScreen();
                }
            });
            builder.create(false).show();
            if (isPortrait) {
                dialog.setLocation(this, 0, 0, Gravity.BOTTOM);
            } else {
                dialog.setLocation(this, 0, 0, Gravity.CENTER);
            }
        } else if (type == ENUM_CLOUD_DECK_CALIBRATION) {
            // Opens the calibration screen only while connected; otherwise the click does nothing.
            if (SessionManager.getInstance().isConnected()) {
                Intent intent = new Intent(this, CaliGimbalActivity.class);
                startActivity(intent);
            }
        } else if (type == ENUM_CLOUD_DECK_HOR_CALIBRATION) {
            // While AppConstants.isConnecting is set, only a long toast is shown. Otherwise, if
            // connected, the EnterHorCali message is posted and this screen closes.
            if (AppConstants.isConnecting) {
                ToastUtil.showToast(this, getResources().getString(R.string.gh2_yuntai_fault_calibrate_disable), Toast.LENGTH_LONG);
            } else {
                if (SessionManager.getInstance().isConnected()) {
                    EventBus.getDefault().post(new EventMessage("EnterHorCali", "EnterHorCali"));
                    finish();
                }
            }
        }
        // Checked outside the else-if chain above, so the firmware row opens the versions screen
        // whether or not a session is connected.
        if (type == ENUM_FIRMWARE_UPGRADE) {
            Intent intent = new Intent(this, VersionsInformationActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void onDisconnected(String mac) {
        super.onDisconnected(mac);
        adapter.notifyDataSetChanged();
    }

    /**
     * Delivered on the main thread, so it can update the row views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(EventMessage eventMessage) {
        if (eventMessage.getKey().equals("video_resolution_key")) {
            // The value is stored as a string and becomes the row text as it is.
            AppPreferences.getInstance().putString("video_resolution_key", eventMessage.getValue().toString());
            items.get(ENUM_VIDEO_RESOLUTION.ordinal()).setText(eventMessage.getValue().toString());
            if (adapter != null) {
                // Child indexes count from the first visible row, so its position is subtracted
                // from the row's adapter position.
                adapter.bindItemText(ENUM_VIDEO_RESOLUTION.ordinal(), listView.getChildAt(ENUM_VIDEO_RESOLUTION.ordinal() - listView.getFirstVisiblePosition()));
            }
        } else if (eventMessage.getKey().equals("grid_line_key")) {
            // The value must be an Integer. It is stored and then read back as an index into
            // gridNames for the row text.
            AppPreferences.getInstance().putInt("grid_line_key", (Integer) eventMessage.getValue());
            items.get(ENUM_GRID_LINE.ordinal()).setText(AppConstants.gridNames.get(AppPreferences.getInstance().getInt("grid_line_key")));
            if (adapter != null) {
                // Same child-index lookup as for the resolution row.
                adapter.bindItemText(ENUM_GRID_LINE.ordinal(), listView.getChildAt(ENUM_GRID_LINE.ordinal() - listView.getFirstVisiblePosition()));
            }
        } else if (eventMessage.getKey().equals(AppConstants.bleConnectStateKey)) {
            // A connection state change only redraws the rows.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts loading the firmware list, then updates the firmware row from whatever state is
        // known at that point.
        FirmwareManager.getInstance().loadFirmwareList();
        updateFirmwareItem();
        // Reads the current orientation on each resume, so isPortrait is correct before any dialog
        // is placed.
        orientation = DensityUtils.getScreenOrientation(SettingActivity.this);
        applyOrientation(orientation);
    }

    /**
     * Sends the start command that notifyTarget issues after a confirmed gimbal reset.
     */
    public void queryGimbalState() {
        sendPacket(new CommandFactory().buildStart());
    }

    /**
     * Sends the gimbal reset command; the status 10 reply that notifyTarget handles finishes the
     * reset.
     */
    public void requestGimbalReset() {
        sendPacket(new CommandFactory().buildGimbalReset());
    }
}
