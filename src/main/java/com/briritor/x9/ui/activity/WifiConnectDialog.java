/*
 * Shows a full-screen dialog that scans for Wi-Fi access points whose SSID starts with a fixed
 * prefix, lists them, and connects to the one the user picks. Scan callbacks, connection events
 * and supplicant errors arrive through the WifiListener interfaces. They move a single DialogState
 * field, and updateViewForState redraws the shared views for that state. A Handler posts delayed
 * rescans every 10 s, fires a 10 s connect timeout, and pushes results to the adapter. show()
 * builds a fresh adapter and starts scanning. dismiss() sets the finish state, so later callbacks
 * and redraws are ignored.
 */
package com.briritor.x9.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.kernel.region.ServiceItem;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.wifi.WifiStatus;
import com.briritor.kernel.wifi.WifiUtils;
import com.briritor.x9.R;
import com.briritor.x9.adapter.WifiListAdapter;
import com.briritor.x9.broadcast.WiFiBroadCastReceiver;
import com.briritor.x9.broadcast.WifiListener;
import com.briritor.x9.core.RunMode;
import com.briritor.x9.model.UpdateInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * WiFi connection dialog
 */
public class WifiConnectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, WifiListAdapter.WifiListener, WifiListener {

    private ListView wifiListView;
    private Button submitButton, tipButton;
    private ImageView statusIcon;
    private TextView tipText, statusTipText;
    private RelativeLayout cancelLayout;
    private RelativeLayout statusContainer;
    private ProgressBar progressBar;
    private WifiManager wifiManager;
    private WifiListAdapter wifiAdapter;
    private Context context;
    private LinearLayout statusButtonsLayout;
    private ImageView anchorView;
    private View tipView, contentLayout;

    /**
     * Set by showScanResults and read by the Handler's show-results case. It refers to the same
     * list object as mDrones, not a copy.
     */
    CopyOnWriteArrayList<ScanResult> scanResults;
    /**
     * Reused list holding the filtered access points. filterMiDroneResults clears and refills it
     * in place, which is why onScanResults can cast its return value back to CopyOnWriteArrayList.
     */
    private CopyOnWriteArrayList<ScanResult> mDrones = new CopyOnWriteArrayList<>();
    /**
     * Start of the current scan round. onScanResults treats more than 5000 ms without a match
     * since this time as a scan timeout. restartScan resets it.
     */
    private long mLastScanTime = System.currentTimeMillis();

    /**
     * Set when the user picks a network or the supplicant reports an error. While set, new results
     * are not shown and no further rescans are scheduled. restartScan clears it.
     */
    private boolean mScanPaused = false;
    private DialogState dialogState = DialogState.scanWiFi;

    /**
     * The access point the user tapped. Its SSID drives the connecting text, the timeout clean-up
     * and the match in handleWifiEvent.
     */
    private ScanResult mSelectedResult;
    /**
     * Created on item click. Its password and list position are read by the submit button, and a
     * null value means the submit does not start a connection.
     */
    private UpdateInfo conInfo;

    // whether the selected service region is mainland China
    private boolean isChinaRegion = false;

    private WiFiBroadCastReceiver wifiReceiver;

    private WifiDialogListener dialogListener;

    /**
     * All three message codes run on the thread that built the dialog. Code 16 is cleared on scan
     * timeout, and code 32 is cleared on dismiss and on supplicant error.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 16: // rescan
                    wifiManager.startScan();
                    break;
                case 32: // connect timeout
                    // The connect attempt did not finish within 10 s, so the half-configured
                    // network for the selected SSID is dropped before the retry screen is shown.
                    dialogState = DialogState.connectFail;
                    updateViewForState(dialogState);
                    if (mSelectedResult != null) {
                        WifiUtils.removeNetworkBySsid(context, mSelectedResult.SSID);
                    }
                    break;
                case 48: // show scan results
                    wifiAdapter.setScanResults(scanResults);
                    updateViewForState(dialogState);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the saved service region to choose the timeout layout. It also makes the window
     * full-screen with no title and a transparent background (color 0), then inflates the layout
     * and looks up the views.
     */
    public WifiConnectDialog(Context context, ImageView anchorView) {
        super(context, R.style.dialog);
        this.context = context;
        ServiceItem serviceItem = (ServiceItem) AppPreferences.getInstance().getObject("service_item_key", ServiceItem.class);
        if (serviceItem != null) {
            int resources = serviceItem.getInfo();
            isChinaRegion = R.string.region_Mainland_China == resources;
        }
        this.anchorView = anchorView;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        View layout = LinearLayout.inflate(context, R.layout.wifi_layout, null);
        setContentView(layout);
        initViews(layout, context);
    }


    /**
     * Redraws the shared views for the given state. The tip text layout params are changed in
     * place, and addRule is added again on every call. Entering the connect state also posts the
     * 10 s timeout message 32, so each call in that state schedules another timeout. The finish
     * state returns at once so nothing is touched after dismiss.
     */
    private void updateViewForState(DialogState dialogState) {
        if (dialogState == DialogState.finish) return;
        RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams) tipText.getLayoutParams();
        if (dialogState == DialogState.connectFail) {// connection failed
            statusIcon.setImageResource(R.drawable.connect_fail);
            statusIcon.setVisibility(View.VISIBLE);
            statusTipText.setVisibility(View.GONE);
            statusContainer.setVisibility(View.VISIBLE);
            wifiListView.setVisibility(View.GONE);
            statusButtonsLayout.setVisibility(View.GONE);
            tipText.setText(context.getResources().getString(R.string.connect_fail));
            submitButton.setText(context.getResources().getString(R.string.wifi_reset));
            progressBar.setVisibility(View.GONE);
            tipText.setTextSize(10.66f);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = 4;
            params.setMargins(0, 15, 0, 0);
            tipText.setLayoutParams(params);
            tipText.setTextColor(context.getResources().getColor(R.color.wifi_tip));

        }else if(dialogState == DialogState.normal){
            statusContainer.setVisibility(View.GONE);
            wifiListView.setVisibility(View.VISIBLE);
            submitButton.setText(context.getResources().getString(R.string.wifi_connect));
            statusIcon.setImageResource(R.drawable.wifi_scan_icon);
            statusIcon.setVisibility(View.VISIBLE);
            statusTipText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            tipText.setText(context.getResources().getString(R.string.connect_tip));
            tipText.setVisibility(View.GONE);
            tipText.setTextSize(10.66f);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = 4;
            params.setMargins(0,15,0,0);
            tipText.setLayoutParams(params);
            tipText.setTextColor(context.getResources().getColor(R.color.wifi_tip));
        } else if (dialogState == DialogState.connect) { // connecting
            statusIcon.setImageResource(R.drawable.wifi_con_icon);
            statusIcon.setVisibility(View.VISIBLE);
            statusTipText.setVisibility(View.GONE);
            statusContainer.setVisibility(View.VISIBLE);
            wifiListView.setVisibility(View.GONE);
            statusButtonsLayout.setVisibility(View.VISIBLE);
            if (mSelectedResult != null) {
                tipText.setText(mSelectedResult.SSID + context.getResources().getString(R.string.connecting_wifi));
            }
            tipText.setVisibility(View.VISIBLE);
            tipText.setTextSize(10.66f);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = 4;
            params.setMargins(0,15,0,0);
            tipText.setLayoutParams(params);
            tipText.setTextColor(context.getResources().getColor(R.color.wifi_tip));

            submitButton.setText(context.getResources().getString(R.string.stop_connet));
            progressBar.setVisibility(View.VISIBLE);
            // Connect timeout: if neither onConnected nor onSupplicantError arrives within 10 s,
            // message 32 switches to connectFail.
            mHandler.sendEmptyMessageDelayed(32, 10 * 1000);

        } else if (dialogState == DialogState.scanWiFi) { // scanning
            statusContainer.setVisibility(View.VISIBLE);
            wifiListView.setVisibility(View.GONE);
            submitButton.setText(context.getResources().getString(R.string.ensure));
            progressBar.setVisibility(View.VISIBLE);
            statusButtonsLayout.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.wifi_scan_icon);
            tipText.setText(context.getString(R.string.wifi_scan));
            tipText.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.VISIBLE);
            statusTipText.setVisibility(View.GONE);
            tipText.setTextSize(10.66f);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = 4;
            params.setMargins(0,15,0,0);
            tipText.setLayoutParams(params);
            tipText.setTextColor(context.getResources().getColor(R.color.wifi_tip));

        } else if (dialogState == DialogState.scanOutTime) {// scan timed out
            statusContainer.setVisibility(View.VISIBLE);
            wifiListView.setVisibility(View.GONE);
            submitButton.setText(context.getResources().getString(R.string.scan_wifi));
            progressBar.setVisibility(View.GONE);
            // In the mainland China region, the icon is hidden and the extra scrollable status
            // text is shown instead. The tip moves lower (39 px top margin), is larger (13) and
            // uses a darker color.
            if (!isChinaRegion) {
                statusIcon.setImageResource(R.drawable.scan_wifi_outime);
                statusIcon.setVisibility(View.VISIBLE);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.topMargin = 4;
                params.setMargins(0,15,0,0);
                tipText.setLayoutParams(params);

                statusTipText.setVisibility(View.GONE);
                tipText.setTextSize(10.66f);
                tipText.setTextColor(context.getResources().getColor(R.color.wifi_tip));

            } else {
                statusIcon.setImageResource(R.drawable.scan_wifi_outime);
                statusIcon.setVisibility(View.GONE);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.topMargin = 10;
                params.setMargins(0,39,0,0);
                tipText.setLayoutParams(params);

                statusTipText.setVisibility(View.VISIBLE);
                tipText.setTextSize(13);
                tipText.setTextColor(context.getResources().getColor(R.color.black_80));

            }
            tipText.setText(context.getString(R.string.out_time));
            tipText.setVisibility(View.VISIBLE);
        }else if (dialogState == DialogState.incorrect) {// wrong password
            statusContainer.setVisibility(View.GONE);
            wifiListView.setVisibility(View.VISIBLE);
            statusButtonsLayout.setVisibility(View.GONE);
            tipText.setText(context.getResources().getString(R.string.incorrect));
            tipText.setVisibility(View.VISIBLE);
            tipText.setTextSize(10.66f);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = 4;
            params.setMargins(0,15,0,0);
            tipText.setLayoutParams(params);
            tipText.setTextColor(context.getResources().getColor(R.color.wifi_tip));

            submitButton.setText(context.getResources().getString(R.string.wifi_connect));
            progressBar.setVisibility(View.GONE);
            // Keeps the failed network selected in the list so the user can type the password
            // again.
            if (wifiAdapter != null && mSelectedResult != null) {
                wifiAdapter.setSelectedSsid(mSelectedResult.SSID);
            }
        }
    }

    /**
     * Starts a fresh scan round: it unpauses, restarts the 5 s timeout clock, enters scanWiFi and
     * asks the system to scan. The results come back later through onScanResults.
     */
    private void restartScan() {
        mScanPaused = false;
        mLastScanTime = System.currentTimeMillis();
        dialogState = DialogState.scanWiFi;
        wifiManager.startScan();
        updateViewForState(dialogState);
    }

    private void pauseScan() {
        mScanPaused = true;
    }

    @Override
    public void onScanResults(List<ScanResult> results) {
        // The status object carries either the filtered results or the timeout signal passed to
        // handleWifiEvent.
        WifiStatus wifiStatus = new WifiStatus();
        if (!isShowing()) {
            return;
        }
        // Results are ignored while connecting or after dismiss, so a rescan cannot swap the list
        // under an active connection.
        if (dialogState == DialogState.connect || dialogState == DialogState.finish) return;
        // An empty or null result list leaves mDrones as it was from the previous round, and the
        // timeout check below then uses that older list.
        if (results != null && results.size() > 0) {
            // Sorts strongest signal first, so the filtered list keeps that order for the adapter.
            Collections.sort(results, new ScanResultComparator());
            mDrones = (CopyOnWriteArrayList<ScanResult>) filterMiDroneResults(results);
            wifiStatus.updateScanResults(mDrones);
            if (!mScanPaused && mDrones != null && mDrones.size() > 0) {
                showScanResults(mDrones);
            }
        }
        // At most one rescan is pending at a time. hasMessages stops each callback from adding
        // another 10 s timer.
        if ((!mScanPaused) && (!mHandler.hasMessages(16))) {
            mHandler.sendEmptyMessageDelayed(16, 10 * 1000);
        }
        // Example: the scan starts at t=0 and a callback arrives at t=6000 with no matching SSIDs
        // while still in scanWiFi. Then 6000 > 5000, so the state becomes scanOutTime through
        // handleWifiEvent and the pending rescan is cancelled.
        if (System.currentTimeMillis() - mLastScanTime > 5000) {
            if ((mDrones != null) && (mDrones.size() <= 0) && (dialogState == DialogState.scanWiFi)) {
                wifiStatus.setSignalLevel(WifiStatus.STATE_FAILED);
                handleWifiEvent(wifiStatus);
                mHandler.removeMessages(16);
            }
        }
    }

    /**
     * Handles a supplicant (authentication) error, which is treated as a wrong password. It only
     * acts during a connect attempt. It cancels the timeout, forgets the network, moves to the
     * incorrect state, clears typed passwords and stops auto-refreshing the list.
     */
    @Override
    public void onSupplicantError() {
        if(dialogState != DialogState.connect)
            return;

        mHandler.removeMessages(32);
        WifiStatus wifiStatus = new WifiStatus();
        if(mSelectedResult != null){
            WifiUtils.removeNetworkBySsid(context, mSelectedResult.SSID);
        }
        wifiStatus.setSignalLevel(WifiStatus.STATE_UNKNOWN);
        handleWifiEvent(wifiStatus);
        pauseScan();
    }

    /**
     * Cancels the connect timeout and marks the dialog finished, so any callbacks still pending
     * leave the views alone. It then hides the anchor view, drops the selection and tells the
     * listener.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        mHandler.removeMessages(32);
        dialogState = DialogState.finish;
        anchorView.setVisibility(View.GONE);
        mSelectedResult = null;
        conInfo = null;
        if(null != dialogListener){
            dialogListener.onDismissed();
        }
    }

    /**
     * Sorts by signal level from strongest to weakest. For example, level -40 sorts before -70
     * because -40 > -70 returns -1.
     */
    class ScanResultComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            ScanResult a = (ScanResult) lhs;
            ScanResult b = (ScanResult) rhs;
            if (a.level < b.level) {
                return 1;
            } else if (a.level > b.level) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Keeps only entries whose SSID starts with the fixed prefix. It returns the shared mDrones
     * list itself, after clearing it. A null or empty input leaves mDrones untouched. The
     * collected BSSIDs are not used after the loop.
     */
    public List<ScanResult> filterMiDroneResults(List<ScanResult> scanResults) {
        List<String> bssids = new ArrayList<>();
        if (null != scanResults && scanResults.size() > 0) {
            mDrones.clear();
            for (ScanResult scanResult : scanResults) {
                if (scanResult.SSID.startsWith("MiDrone")) {
                    bssids.add(scanResult.BSSID);
                    mDrones.add(scanResult);
                }
            }
        }
        return mDrones;
    }

    public void initViews(View layout, Context context) {
        wifiListView = (ListView) layout.findViewById(R.id.lv_wifi);
        submitButton = (Button) layout.findViewById(R.id.btn_submit);
        tipButton = (Button) layout.findViewById(R.id.btn_tip);
        cancelLayout = (RelativeLayout) layout.findViewById(R.id.btn_cancel);
        tipText = (TextView) layout.findViewById(R.id.tip_tv);
        statusIcon = (ImageView) layout.findViewById(R.id.iv_status);
        statusContainer = (RelativeLayout) layout.findViewById(R.id.rl_status);
        progressBar = (ProgressBar) layout.findViewById(R.id.pb_status);
        statusButtonsLayout = (LinearLayout) layout.findViewById(R.id.status_layout);
        contentLayout = layout.findViewById(R.id.content_layout);
        // Looked up on the dialog rather than on the inflated layout. While it is visible, show()
        // skips the automatic scan until the tip button is pressed.
        tipView = findViewById(R.id.scan_tip_tv);
        submitButton.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        wifiListView.setOnItemClickListener(this);
        tipButton.setOnClickListener(this);
        statusTipText = (TextView) layout.findViewById(R.id.iv_status_tip);
        statusTipText.setMovementMethod(ScrollingMovementMethod.getInstance());
        FontUtils.applyFont(context.getAssets(), wifiListView);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void setDialogListener(WifiDialogListener l) {
        this.dialogListener = l;
    }

    /**
     * Subscribes this dialog to the receiver's Wi-Fi callbacks: scan results, connection,
     * disconnection and supplicant errors.
     */
    public void registerReceiver(WiFiBroadCastReceiver wiFiBroadCastReceiver) {
        this.wifiReceiver = wiFiBroadCastReceiver;
        wiFiBroadCastReceiver.addListener(this);
    }

    /**
     * Submit does something different for each state. It connects in normal or incorrect, rescans
     * after connectFail or scanOutTime, and closes the dialog while connecting. Cancel always
     * dismisses. The tip button reveals the content and starts the first scan.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_submit) {
            // Default password, used when the list row for the selection is not on screen or in
            // factory run mode.
            String pwd = "123456789";
            if (conInfo != null) {
                if(RunMode.isFactory()){// test mode uses the default password
                    conInfo.password = "123456789";
                }else{
                    // conInfo.position is the adapter position; getChildAt takes an index among
                    // the visible children, so the first visible position is subtracted.
                    View connView = wifiListView.getChildAt( conInfo.position - wifiListView.getFirstVisiblePosition());
                    if(connView != null) {
                        pwd = conInfo.password = wifiAdapter.getPasswordInput(connView);
                    }else{
                        conInfo.password = "123456789";

                    }
                }
            } else {
                // No network was tapped yet, so an empty password blocks the connect branch below.
                pwd = "";
            }
            if ((dialogState == DialogState.normal || dialogState == DialogState.incorrect)) {
                // Connects only if a network is selected and a non-empty password was found.
                // Otherwise the press does nothing.
                if (mSelectedResult != null && pwd != null && !("").equals(pwd)) {
                    WifiUtils.connect(mSelectedResult, pwd, context);
                    dialogState = DialogState.connect;
                    updateViewForState(dialogState);
                }
            } else if (dialogState == DialogState.connectFail) {
                if (wifiAdapter != null) {
                    // Clears the selection so the rescanned list starts with no row selected.
                    wifiAdapter.setSelectedSsid("");
                }
                restartScan();
                updateViewForState(dialogState);
            } else if (dialogState == DialogState.connect) {
                dismiss();
            } else if (dialogState == DialogState.scanOutTime) {
                restartScan();
                dialogState = DialogState.scanWiFi;
                updateViewForState(dialogState);
            }
        } else if (v.getId() == R.id.btn_cancel) {
            dismiss();
        } else if (v.getId() == R.id.btn_tip) {
            tipButton.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            restartScan();
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Lets the row's password EditText take focus inside the ListView.
        wifiListView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
        EditText wifiEditText = (EditText) view.findViewById(R.id.et_ssdid);
        wifiEditText.requestFocus();
        // Freezes the list while the user types, so new scan results do not rebuild the rows.
        pauseScan();
        mSelectedResult = (ScanResult) wifiAdapter.getItem(position);
        if (mSelectedResult != null) {
            conInfo = new UpdateInfo();
            // A network id other than -1 means a saved configuration already exists. That network
            // is enabled at once and no password is asked for.
            int netId = WifiUtils.findNetworkId(mSelectedResult, context);
            if (netId != -1) {
                WifiUtils.enableConfiguredNetwork(wifiManager, netId);
                dialogState = DialogState.connect;
                updateViewForState(dialogState);
            } else {
                // Remembers the SSID and row position for the submit button, and marks the row
                // selected in the adapter.
                String ssid = conInfo.ssid = mSelectedResult.SSID;
                conInfo.position = position;
                wifiAdapter.setSelectedSsid(ssid);
                if (WifiUtils.connectedResult != null) {
                    WifiUtils.removeNetworkBySsid(context, mSelectedResult.SSID);
                }
            }
        }
    }

    /**
     * Switches to the normal list view only when there are results and the adapter exists. Before
     * show() creates the adapter, it only stores the list. The view update itself goes through
     * message 48.
     */
    public void showScanResults(CopyOnWriteArrayList<ScanResult> scanResults) {
        this.scanResults = scanResults;
        if (scanResults != null && scanResults.size() > 0 && wifiAdapter != null) {
            dialogState = DialogState.normal;
            mHandler.sendEmptyMessage(48);
        }
    }

    /**
     * Maps a WifiStatus to a state change. A connection whose SSID contains the prefix, or equals
     * the selected SSID, closes the dialog. STATE_UNKNOWN means a wrong password, and STATE_FAILED
     * means the scan timed out.
     */
    public void handleWifiEvent(WifiStatus status) {
        if (status.getSignalLevel() == WifiStatus.STATE_CONNECTED) {
            WifiInfo connectionInfo = status.getConnectionInfo();
            if(connectionInfo != null) {
                if (connectionInfo.getSSID().contains("MiDrone")) {
                    dismiss();
                }
                if (mSelectedResult != null && connectionInfo != null
                        && connectionInfo.getSSID().replace("\"", "").trim().equals(mSelectedResult.SSID)) {
                    dismiss();
                }
            }
        } else if (status.getSignalLevel() == WifiStatus.STATE_UNKNOWN) {
            dialogState = DialogState.incorrect;
            updateViewForState(dialogState);
            if (null != wifiAdapter) {
                wifiAdapter.clearInputs();
            }
        } else if (status.getSignalLevel() == WifiStatus.STATE_FAILED) {
            dialogState = DialogState.scanOutTime;
            updateViewForState(dialogState);
        }
    }

    @Override
    public void show() {
        super.show();
        // Creates a new adapter on every show, so the list starts empty each time the dialog
        // opens.
        wifiAdapter = new WifiListAdapter(context, null);
        wifiAdapter.setActionListener(this);
        wifiListView.setAdapter(wifiAdapter);
        // Turns Wi-Fi on if it is off, because scanning needs it.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // If the first-use tip is showing, scanning waits for the tip button instead of starting
        // here.
        if (tipView.getVisibility() != View.VISIBLE) {
            restartScan();
        }
        anchorView.setVisibility(View.VISIBLE);

        tipText.setText(R.string.wifi_scan);
        tipText.setVisibility(View.VISIBLE);
        if(null != dialogListener) {
            dialogListener.onShown();
        }
    }

    public interface WifiDialogListener {
        void onShown();

        void onDismissed();
    }

    /**
     * finish is set only by dismiss and makes both the redraw and the scan callbacks stop.
     */
    private enum DialogState {scanWiFi, connect, normal, connectFail, incorrect, scanOutTime, finish}

    @Override
    public void onConnected(WifiInfo wifiInfo) {
        WifiStatus wifiStatus = new WifiStatus();
        wifiStatus.setConnectionInfo(wifiInfo);
        wifiStatus.setSignalLevel(WifiStatus.STATE_CONNECTED);
        handleWifiEvent(wifiStatus);
    }

    /**
     * Disconnects are ignored: the dialog only reacts to connects, scan results and supplicant
     * errors.
     */
    @Override
    public void onDisconnected() {

    }
}
