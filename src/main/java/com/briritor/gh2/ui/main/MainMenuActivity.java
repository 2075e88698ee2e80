/*
 * Runs the landscape camera screen and connects its views to presenters and the gimbal link.
 * initData finds the views and builds the camera, status, record, panorama, tracking and stitch
 * presenters, and setListeners sends the buttons to onClick. initView uses fields set in initData,
 * so initData must run before it. Gimbal reports arrive through gimbalView, and link changes
 * arrive through onSessionStart, onDisconnected and onDevicesUpdated, each of which redraws the
 * link text and device list through showLinkState. A stepped panorama counts its shots in
 * panoramaShots, and after the last shot it stitches the collected photo paths into one image that
 * panoramaResult shows.
 */
package com.briritor.gh2.ui.main;

import android.bluetooth.BluetoothDevice;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.adapter.DeviceListAdapter;
import com.briritor.gh2.base.AppConstants;
import com.briritor.gh2.base.BaseGHTwoActivity;
import com.briritor.gh2.callback.BitmapCallback;
import com.briritor.gh2.callback.IndexedCallback;
import com.briritor.gh2.callback.ToggleCallback;
import com.briritor.gh2.callback.ViewCallback;
import com.briritor.gh2.camera.CameraContainer;
import com.briritor.gh2.command.CommandFactory;
import com.briritor.gh2.event.EventMessage;
import com.briritor.gh2.firmware.FirmwareManager;
import com.briritor.gh2.listener.Refreshable;
import com.briritor.gh2.presenter.MediaProgressListener;
import com.briritor.gh2.presenter.camera.CameraPresenter;
import com.briritor.gh2.presenter.camera.PanoramaPresenter;
import com.briritor.gh2.presenter.camera.SteppedPanoramaPresenter;
import com.briritor.gh2.presenter.camera.PanoramaStitchPresenter;
import com.briritor.gh2.presenter.camera.StatusPresenter;
import com.briritor.gh2.presenter.camera.UseTimeRecorder;
import com.briritor.gh2.presenter.camera.VideoRecordPresenter;
import com.briritor.gh2.protocol.command.message.FaultCodeResponse;
import com.briritor.gh2.sdkkernel.connect.BleManagerProxy;
import com.briritor.gh2.ui.RecordZoomView;
import com.briritor.gh2.ui.media.Gh2MediaActivity;
import com.briritor.gh2.ui.ZoomCallback;
import com.briritor.gh2.ui.setting.SettingActivity;
import com.briritor.gh2.widget.DialogView;
import com.briritor.gh2.widget.GH2PanoramaStartCompound;
import com.briritor.gh2.widget.Gh2PanoramaStartView;
import com.briritor.gh2.widget.Gh2TakephotoPanoramaView;
import com.briritor.gh2.widget.GridRelativeLayout;
import com.briritor.gh2.widget.PanoramaHudView;
import com.briritor.kernel.comm.callback.listener.DeviceListCallback;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.store.preference.AppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import router.Router;

/**
 * The GH2 main camera screen: the phone camera's preview with photo, video and zoom; the gimbal
 * link (scan, the list of gimbals found to pick from, the link state); follow; stepped panoramas
 * joined into one image; the tracked panorama through the points the gimbal is turned to; the
 * gimbal's keys and faults; and the ways to settings, album, tutorials and firmware update.
 */
public class MainMenuActivity extends BaseGHTwoActivity implements View.OnClickListener, Refreshable,
        DeviceListCallback, AdapterView.OnItemClickListener, CameraContainer.BitmapCallback, ToggleCallback, ZoomCallback {
    /**
     * Preference key under which onSessionStart saves the address of each gimbal that links.
     */
    private static final String LAST_DEVICE_KEY = "ble_device_last_connection_key";

    /** True while a popup over the preview is open. */
    public boolean popupShowing;

    CameraContainer cameraContainer;
    GridRelativeLayout gridLayout;
    TextView linkStateText, faultText, gimbalText;
    ImageView followButton, previewImage;
    View followingView;
    RecordZoomView recordZoomView;
    DialogView dialogView;
    ListView deviceList;
    /**
     * Holds the gimbals found by the scan; its count decides, in showLinkState, whether the device
     * list is visible.
     */
    DeviceListAdapter deviceAdapter;
    CameraPresenter cameraPresenter;
    StatusPresenter statusPresenter;
    VideoRecordPresenter videoRecordPresenter;
    UseTimeRecorder useTimeRecorder;
    View panoramaBar;
    Gh2TakephotoPanoramaView panoramaControls;
    Gh2PanoramaStartView panoramaCount;
    GH2PanoramaStartCompound panoramaResult;
    SteppedPanoramaPresenter steppedPanorama;
    PanoramaStitchPresenter stitcher;
    PanoramaHudView trackHud;
    PanoramaPresenter trackPanorama;
    /**
     * Set only when the record presenter reports the start through onCheckedChanged, and cleared
     * by the stop branch of toggleRecord.
     */
    boolean recording;
    /**
     * Flipped by toggleFollow; a cancel report from the gimbal turns it off only if it is set.
     */
    boolean following;
    /**
     * Number of shots in the running stepped panorama, rows times photos; the counter shows each
     * shot against it.
     */
    int panoramaShots;

    /** What the gimbal reports, as CameraPresenter hands it on. */
    private final ViewCallback gimbalView = new ViewCallback() {
        @Override
        public void onPositionChanged(float pitch, float rawPitch) {
            // Only the pitch goes into the formatted gimbal state text.
            gimbalText.setText(getString(R.string.gh2_gimbal_pitch, pitch));
        }

        @Override
        public void onSelectionChanged(boolean photoMode) {
            // The gimbal's photo or video selection is kept in a shared static field in
            // AppConstants.
            AppConstants.isPhotoMode = photoMode;
        }

        @Override
        public void onDataReceived(FaultCodeResponse response) {
            // A report with no fault maps to -1, so a fault that clears also counts as a change.
            // The dialog is called only when the code differs from the last one, so the reports 3,
            // 3, -1 call showFaultDialog once for 3 and once for -1.
            int code = response.hasFault() ? response.getFaultCategory() : -1;
            if (code != cameraPresenter.lastFaultCode) {
                cameraPresenter.lastFaultCode = code;
                cameraPresenter.showFaultDialog(code, MainMenuActivity.this, dialogView);
            }
        }

        @Override
        public void onStart() {
            // A start report from the gimbal toggles recording, the same path the record button
            // takes.
            toggleRecord();
        }

        @Override
        public void onPreviewBitmap(Bitmap bitmap, boolean video) {
            previewImage.setImageBitmap(bitmap);
        }

        @Override
        public void onFaultTextChanged(String faultMessage, boolean fault) {
            faultText.setText(faultMessage);
            faultText.setVisibility(fault ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onModeChanged(boolean locked) {
            gimbalText.setText(locked ? R.string.gh2_gimbal_locked : R.string.gh2_gimbal_follows);
        }

        @Override
        public void onIndexChanged(int mode) {
        }

        @Override
        public void onResume() {
            // The update dialog is offered here only when the presenter's canTrigger flag is set.
            if (cameraPresenter.canTrigger) {
                cameraPresenter.showUpdateDialog(dialogView, MainMenuActivity.this);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onFinish() {
            // A finish report from the gimbal calls switchCamera on the camera container.
            cameraContainer.switchCamera();
        }

        @Override
        public void onCancel() {
            // A cancel report turns follow off through toggleFollow, which also sends the new
            // target state to the gimbal. When follow is already off, nothing is sent.
            if (following) {
                toggleFollow();
            }
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onReset() {
        }

        @Override
        public void onThrottled() {
            // A throttled report takes a photo with the same false flag the photo button uses;
            // panorama shots pass true instead.
            cameraContainer.takePhoto(MainMenuActivity.this, false);
        }
    };

    @Override
    protected void initParams() {
        // The camera screen is held in landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.gh2_activity_main_menu;
    }

    @Override
    public void initData() {
        cameraContainer = (CameraContainer) findViewById(R.id.camera_container);
        gridLayout = (GridRelativeLayout) findViewById(R.id.grl_grid);
        linkStateText = (TextView) findViewById(R.id.tv_link_state);
        faultText = (TextView) findViewById(R.id.tv_fault);
        gimbalText = (TextView) findViewById(R.id.tv_gimbal_state);
        followButton = (ImageView) findViewById(R.id.iv_follow);
        followingView = findViewById(R.id.v_following);
        previewImage = (ImageView) findViewById(R.id.iv_album);
        recordZoomView = (RecordZoomView) findViewById(R.id.record_zoom_view);
        dialogView = (DialogView) findViewById(R.id.dialog_view);
        deviceList = (ListView) findViewById(R.id.lv_devices);
        deviceAdapter = new DeviceListAdapter(this);
        deviceList.setAdapter(deviceAdapter);
        // CameraPresenter reports gimbal state back through gimbalView, and VideoRecordPresenter
        // is given this presenter as well.
        cameraPresenter = new CameraPresenter(gimbalView, this);
        statusPresenter = new StatusPresenter(this);
        videoRecordPresenter = new VideoRecordPresenter(this, this, cameraPresenter);
        useTimeRecorder = new UseTimeRecorder(this);
        panoramaBar = findViewById(R.id.panorama_bar);
        panoramaControls = (Gh2TakephotoPanoramaView) findViewById(R.id.takephoto_panorama);
        panoramaCount = (Gh2PanoramaStartView) findViewById(R.id.panorama_start);
        panoramaResult = (GH2PanoramaStartCompound) findViewById(R.id.panorama_compound);
        // Each step of a stepped panorama calls back with its shot number and whether it is the
        // last; onPanoramaShot turns that into a photo.
        steppedPanorama = new SteppedPanoramaPresenter(this, new IndexedCallback() {
            @Override
            public void onItemChanged(int shot, boolean last) {
                onPanoramaShot(shot, last);
            }
        });
        trackHud = (PanoramaHudView) findViewById(R.id.track_panorama);
        // The track HUD and its presenter are linked both ways, and the HUD also gets the camera
        // container. registerEvents hooks the presenter up, and onDestroy removes it from the
        // dispatcher and cancels its timer.
        trackPanorama = new PanoramaPresenter(trackHud, this);
        trackHud.attach(trackPanorama, cameraContainer);
        trackPanorama.registerEvents();
        stitcher = new PanoramaStitchPresenter(this, new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // A null stitch result shows nothing.
                if (bitmap != null) {
                    panoramaResult.showImage(bitmap);
                }
            }
        });
        recordZoomView.setMaxProgress(1000, 0);
        recordZoomView.setZoomPresenter(new MediaProgressListener() {
            @Override
            public void onProgress(int progress, int max) {
                // The slider's 0..1000 range is scaled to the camera's zoom range, multiplying
                // first so integer division does not round small values to zero. With a max zoom
                // of 60, progress 500 sets zoom 30.
                cameraContainer.setZoomSeekBar(progress * cameraContainer.getMaxZoom() / 1000);
            }

            @Override
            public void onFinished() {
            }
        });
        // Grid names are loaded into AppConstants once; later openings of the screen reuse them.
        if (AppConstants.gridNames.isEmpty()) {
            AppConstants.loadGridNames(this);
        }
        // Asks the firmware server early, so its list is there when the gimbal's versions come.
        FirmwareManager.getInstance().loadFirmwareList();
    }

    @Override
    protected void setListeners() {
        // Every listed view goes to onClick, which tells them apart by id. A new button needs its
        // id added here and a branch added there.
        for (int id : new int[]{R.id.btn_photo, R.id.btn_record, R.id.iv_follow, R.id.btn_zoom,
                R.id.btn_settings, R.id.iv_album, R.id.btn_teacher, R.id.btn_firmware, R.id.btn_panorama,
                R.id.btn_panorama_start, R.id.btn_track}) {
            findViewById(id).setOnClickListener(this);
        }
        deviceList.setOnItemClickListener(this);
    }

    @Override
    public void initView() {
        // Starts the gimbal link, takes scan results through this activity as the
        // DeviceListCallback, and asks the presenter for the latest photo.
        cameraPresenter.connectBleDevice(this);
        BleManagerProxy.getInstance().setDeviceListener(this);
        cameraPresenter.loadLatestPhoto();
        // The link text starts from the session's current state, because a link may already be up
        // when the screen opens.
        showLinkState(SessionManager.getInstance().isConnected());
        // Registration for onMoonEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // When the preview's size changes, so that the grid takes it.
        gridLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                // Only a change in width or height redraws the grid; a move alone leaves it. The
                // saved choice is read again so the grid is redrawn at the new size.
                if (r - l != oldR - oldL || b - t != oldB - oldT) {
                    showGridLines(AppPreferences.getInstance().getInt("grid_line_key"));
                }
            }
        });
    }

    /** The grid lines chosen in the settings (AppConstants.gridNames) over the preview; "None" hides them. */
    private void showGridLines(int choice) {
        // A choice of 0 or below hides the grid; any other value draws it at the layout's current
        // size.
        if (choice <= 0) {
            gridLayout.hideGrid();
        } else {
            // The counts take in the edge lines: 4 draws the thirds, 3 one cross at the centre point.
            int lines = choice == 3 ? 3 : 4;
            // Choice 3 gives 3 by 3, and every other positive choice gives 4 by 4; only choice 1
            // sets the last flag. For example, choice 2 calls showGrid(4, 4, w, h, false).
            gridLayout.showGrid(lines, lines, gridLayout.getWidth(), gridLayout.getHeight(), choice == 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(EventMessage eventMessage) {
        // Every EventMessage posted arrives here, but only the grid key is acted on. Its value
        // must be an Integer, or the cast throws.
        if (eventMessage.getKey().equals("grid_line_key")) {
            showGridLines((Integer) eventMessage.getValue());
        }
    }

    private void showLinkState(boolean connected) {
        linkStateText.setText(connected ? R.string.gh2_link_connected : R.string.gh2_link_scanning);
        // The device list is shown only while unlinked and with at least one gimbal found; a link
        // or an empty scan hides it.
        deviceList.setVisibility(connected || deviceAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSessionStart(String address) {
        // Saves the linked address, clears the list's selection and shows the linked state before
        // the queries go out.
        AppPreferences.getInstance().putString(LAST_DEVICE_KEY, address);
        deviceAdapter.selectItem(-1);
        showLinkState(true);
        // The gimbal's and the handle's versions, then its whole state.
        sendPacket(new CommandFactory().buildGimbalVersionQuery());
        sendPacket(new CommandFactory().buildHandleVersionQuery());
        // Status handling begins with statusPresenter, and use-time tracking runs until
        // onDisconnected or onDestroy stops it.
        statusPresenter.onReady();
        useTimeRecorder.startTracking();
    }

    @Override
    public void onDisconnected(String reason) {
        useTimeRecorder.stopTracking();
        // A recording in progress is stopped when the link drops, through the same toggle the
        // record button uses.
        if (recording) {
            toggleRecord();
        }
        showLinkState(false);
    }

    @Override
    public void onDevicesUpdated(List<BluetoothDevice> devices) {
        // The link state is read again after each scan result, so the list stays hidden while a
        // gimbal is linked.
        deviceAdapter.setDevices(devices, false, null);
        showLinkState(SessionManager.getInstance().isConnected());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        deviceAdapter.selectItem(position);
        // The scan reconnects to the picked gimbal when its link is lost.
        BleManagerProxy.getInstance().setTargetAddress(deviceAdapter.getDevice(position).getAddress());
        // Besides setting the reconnect target, the picked device is connected to at once.
        BleManagerProxy.getInstance().connectGatt(this, deviceAdapter.getDevice(position), null);
    }

    @Override
    public void refresh() {
        // Redraws the link text and device list from the session's current state.
        showLinkState(SessionManager.getInstance().isConnected());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_photo) {
            cameraContainer.takePhoto(this, false);
        } else if (id == R.id.btn_record) {
            toggleRecord();
        } else if (id == R.id.iv_follow) {
            toggleFollow();
        } else if (id == R.id.btn_zoom) {
            recordZoomView.setVisibility(recordZoomView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.btn_panorama) {
            panoramaBar.setVisibility(panoramaBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.btn_panorama_start) {
            startPanorama();
        } else if (id == R.id.btn_track) {
            // The HUD's visibility serves as the tracking state: true is passed when the HUD is
            // hidden, false when it is shown.
            trackPanorama.onRecordingChanged(trackHud.getVisibility() != View.VISIBLE);
        } else if (id == R.id.btn_settings) {
            openActivity(SettingActivity.class);
        } else if (id == R.id.iv_album) {
            openActivity(Gh2MediaActivity.class);
        } else if (id == R.id.btn_teacher) {
            // Tutorials open through Router by route string, not by class.
            Router.open(this, "activity://gh2.teacher");
        } else if (id == R.id.btn_firmware) {
            cameraPresenter.showUpdateDialog(dialogView, this);
        }
    }

    private void toggleRecord() {
        // Stopping clears the flag at once. Starting leaves it false until the recorder reports
        // through onCheckedChanged, so the flag follows the recorder's own report.
        if (recording) {
            recording = false;
            cameraContainer.stopRecord(this);
        } else {
            // 30 frames a second, with no time limit.
            videoRecordPresenter.startRecord(0.0333, 0, cameraContainer, true, false);
        }
    }

    @Override
    public void onCheckedChanged(boolean timed) {
        // Callback from the record presenter once recording runs; after this the next toggle stops
        // it.
        recording = true;
    }

    /** A stepped panorama of the chosen kind, "rows x photos": the gimbal turns a step for each photo. */
    private void startPanorama() {
        // The type must hold two numbers around an x. For "3 x 4", 3 * 4 gives 12 shots. The old
        // paths are cleared so the stitch gets only this run's photos, and the counter starts at 0
        // of 12.
        String type = panoramaControls.getPanoramaTakephotoType();
        String[] grid = type.split("x");
        panoramaShots = Integer.parseInt(grid[0].trim()) * Integer.parseInt(grid[1].trim());
        cameraContainer.clearPanoramaPaths();
        panoramaBar.setVisibility(View.GONE);
        panoramaCount.setPanoramaNumber(panoramaShots, 0);
        steppedPanorama.start(type, panoramaShots, panoramaControls.getPanoramaReverse());
    }

    private void onPanoramaShot(int shot, boolean last) {
        // Each step takes a photo with the panorama flag set, then the counter shows the shot
        // number.
        cameraContainer.takePhoto(this, true);
        panoramaCount.setPanoramaNumber(panoramaShots, shot);
        if (last) {
            panoramaResult.showProgress();
            // The last photo is written in the background; the stitch takes the paths a moment later.
            cameraContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stitcher.startStitch(cameraContainer.getPanoramaPaths(), cameraContainer);
                }
            }, 1000);
        }
    }

    /** Follow starts on the subject at the centre of the preview. */
    private void toggleFollow() {
        following = !following;
        cameraPresenter.setFollowMode(following);
        // Turning follow on shows the marker and the follow icon at once; turning it off hands the
        // views and the stop message to the presenter.
        if (following) {
            followingView.setVisibility(View.VISIBLE);
            followButton.setImageResource(R.drawable.iocn_follow_start);
        } else {
            cameraPresenter.stopFollow(followingView, followButton, getString(R.string.gh2_follow_stopped), this);
        }
        // In both cases the gimbal gets the preview's centre as its target, with 1 for on and 0
        // for off. A 1920 by 1080 container sends 960, 540.
        sendPacket(new CommandFactory().buildSetTarget(cameraContainer.getWidth() / 2,
                cameraContainer.getHeight() / 2, (byte) (following ? 1 : 0)));
    }

    @Override
    public void onBitmapReady(Bitmap bitmap, boolean fromThumbnail) {
        // A null bitmap from the camera container keeps the current album image.
        if (bitmap != null) {
            previewImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onZoomChanged(byte zoomStep, byte mode) {
        // The gimbal's zoom step is a signed byte added to the current zoom: zoom 10 with step -2
        // sets 8.
        cameraContainer.setZoomSeekBar(cameraContainer.getZoom() + zoomStep);
    }

    /** Leaves the camera screen, as a forced firmware update asks. */
    public void returnToMain() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what initData and initView set up: bus registrations, dispatcher listeners,
        // panorama state and timer, the BLE receiver and manager, the camera, and use-time
        // tracking.
        cameraPresenter.unregisterBus();
        EventBus.getDefault().unregister(this);
        MessageDispatcher.getInstance().removeListener(statusPresenter);
        steppedPanorama.reset();
        steppedPanorama.unregister();
        MessageDispatcher.getInstance().removeListener(trackPanorama);
        trackPanorama.cancelTimer();
        BleManagerProxy.getInstance().unregisterStateReceiver(this);
        BleManagerProxy.getInstance().release();
        cameraContainer.releaseCamera();
        useTimeRecorder.stopTracking();
    }
}
