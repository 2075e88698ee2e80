/*
 * Scans for BLE devices, keeps those whose advertisement record or name matches, and handles them
 * in batches on a Handler tick. Scan callbacks only queue matches into ScanHandler's pending list.
 * The tick runs first 2 s after startScan and then every 5 s. It either auto-connects to the
 * device whose address equals targetAddress or publishes the other devices, sorted by address, to
 * the DeviceListCallback. After an auto-connect, a second message fires 9.5 s later and restarts
 * scanning if no session is running. startScan and stopScan use the scanning flag to keep the
 * native scan and the tick loop in step.
 */
package com.briritor.gh2.sdkkernel.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.briritor.gh2.base.AppConstants;
import com.briritor.gh2.logging.AppLogger;
import com.briritor.gh2.listener.Refreshable;
import com.briritor.kernel.FeatureSwitch;
import com.briritor.kernel.comm.callback.listener.DeviceListCallback;
import com.briritor.kernel.comm.callback.listener.DeviceListener;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BleScanner {


    private BluetoothAdapter adapter;
    private BluetoothLeScanner leScanner;
    /**
     * This list is left empty, so the Lollipop-and-later scan applies no filter and every result
     * reaches onDeviceScanned.
     */
    List<ScanFilter> scanFilters = new ArrayList<>();
    private ScanSettings scanSettings;
    private boolean scanning;
    private ScanHandler scanHandler;
    /**
     * Holds the devices shown in the list; it is rebuilt each tick from that tick's pending
     * devices.
     */
    ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
    private DeviceListener scanListener;
    private DeviceListCallback callback;
    private Refreshable refreshable;

    private String targetAddress;

    public BleScanner(Context context, Refreshable refreshable) {
        init(context, refreshable);
    }

    /**
     * adapter stays null on hardware without Bluetooth, which isEnabled and startScan check for.
     * The ScanHandler is created here, so its ticks run on the looper of the thread that
     * constructs the scanner.
     */
    private boolean init(Context context, Refreshable refreshable) {
        this.refreshable = refreshable;
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = bluetoothManager.getAdapter();
        boolean enable = adapter != null;
        scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanHandler = new ScanHandler();
        return enable;
    }

    private void startNativeScan() {
        //sdk版本5.0以下和5.0以上 API有所变化
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
              boolean startLeScan = adapter.startLeScan(leScanCallback);
            AppLogger.getInstance().logScanner("startLeScan....." + startLeScan);
        } else {
            leScanner.startScan(scanFilters, scanSettings, scanCallback);
        }
    }

    private void stopNativeScan() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                adapter.stopLeScan(leScanCallback);
            } else {
                leScanner.stopScan(scanCallback);
            }
        } catch (Exception e) {
            AppLogger.getInstance().logScanner("stopScan..Exception..." + e.toString());
        }
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                onDeviceScanned(device, scanRecord);
        }
    };

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // getScanRecord may be null on some results; those are matched on an empty record.
            onDeviceScanned(device, result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    /**
     * The whole record is read as ASCII and searched for a marker substring. In name-match mode
     * the name-prefix test replaces that check entirely, so a matching record alone no longer
     * qualifies. Matches are only queued, and nothing is reported until the next tick.
     */
    public void onDeviceScanned(BluetoothDevice device, byte[] scanRecord) {
        int length = scanRecord.length;
        String str = ByteUtils.toAscii(scanRecord, 0, length);
        boolean isBleDevice = str.contains("FIMI BLE DEVICE");
        if (FeatureSwitch.isNameMatchMode()) {
           isBleDevice = device.getName() != null && device.getName().startsWith("MiGH_");
        }
        if (isBleDevice) scanHandler.addDevice(device);
    }

    /**
     * Counts consecutive ticks that published an empty list; any non-empty tick resets it to 0,
     * and it is updated only while a callback is set.
     */
    int emptyScanCount = 0;

    private class ScanHandler extends Handler {
        private ArrayList<BluetoothDevice> pendingDevices = new ArrayList<>();
        private DeviceAddressComparator comparator = new DeviceAddressComparator();

        /**
         * BluetoothDevice equality is by address, so repeated advertisements from one device add a
         * single entry.
         */
        private void addDevice(BluetoothDevice device) {
            if (!pendingDevices.contains(device)) {
                pendingDevices.add(device);
            }
        }

        void cancelScanTick() {
            removeMessages(0);
        }

        void scheduleScanTick() {
            // The hasMessages check keeps repeated startScan calls from running two tick loops
            // side by side.
            if (!hasMessages(0)) {
                sendEmptyMessageDelayed(0, 2000);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Returning here skips the reschedule at the end, so ticks stop while Bluetooth is off
            // until startScan schedules a new one.
            if (!adapter.isEnabled()) return;
            switch (msg.what) {
                case 0:
                    // stop at the target device; the others are collected for the list
                    if (scanListener != null) {
                        // Example: pending is [A, T], where T is the target, and foundDevices is
                        // [C]. A is appended, giving [C, A]; then T triggers onDeviceFound and the
                        // loop breaks, so T never enters the list. The loop also breaks when
                        // onDeviceFound returns false.
                        for (BluetoothDevice device : pendingDevices) {
                            if (device.getAddress().equals(targetAddress) && AppConstants.autoConnectEnabled) {
                                if(scanListener.onDeviceFound(true, device)){
                                    // check the connection again after 9.5 s
                                    if(!FeatureSwitch.debugMode){
                                       sendEmptyMessageDelayed(1, 9500);
                                    }
                                }
                                break;
                            }else {
                                if (!foundDevices.contains(device)) {
                                    foundDevices.add(device);
                                }
                            }
                        }
                    }
                    // Devices not seen in this tick are dropped, so the example's [C, A] becomes
                    // [A]. Pending is cleared only here, so without a callback, pending devices
                    // carry over to later ticks.
                    if (callback != null) {
                        for (int i = 0; i < foundDevices.size(); i++) {
                            BluetoothDevice found = foundDevices.get(i);
                            if (!pendingDevices.contains(found)) {
                                foundDevices.remove(found);
                            }
                        }
                        pendingDevices.clear();
                        Collections.sort(foundDevices, comparator);
                        callback.onDevicesUpdated(foundDevices);
                        if (foundDevices.isEmpty()) {
                            emptyScanCount++;
                        } else {
                            emptyScanCount = 0;
                        }
                    }
                    // Re-arms the tick: with startScan at 0 s, ticks run at 2 s, 7 s, 12 s and so
                    // on.
                    sendEmptyMessageDelayed(0, 5000);
                    break;
                case 1:
                    // restart(true) disconnects and rescans with the target cleared, so later
                    // ticks only list devices instead of auto-connecting.
                    if(!SessionManager.getInstance().running&&!FeatureSwitch.debugMode){
                        BleManagerProxy.getInstance().restart(true);
                    }

                    if (AppConstants.isShowingDialog) {
                        refreshable.refresh();
                    }
                    AppConstants.isFirstLaunch = false;
                    break;
            }
        }
    }


    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public void setDeviceListCallback(DeviceListCallback listener) {
        callback = listener;
    }

    public void setScanListener(DeviceListener scanListener) {
        this.scanListener = scanListener;
    }

    public void setTargetAddress(String targetAddress) {
        this.targetAddress = targetAddress;
    }

    public void startScan() {
        if (adapter != null && adapter.isEnabled()) {
            // The LE scanner is fetched only once the adapter is enabled and is then reused.
            if (this.leScanner == null) {
                this.leScanner = adapter.getBluetoothLeScanner();
            }
            // The flag stops a second native scan and tick loop from starting.
            if (!this.scanning) {
                AppLogger.getInstance().logScanner("startLeScan");
                scanHandler.scheduleScanTick();
                this.startNativeScan();
                this.scanning = true;
            }
        }
    }

    public void stopScan() {
        if (this.scanning) {
            // Only the tick (message 0) is cancelled; a pending 9.5 s check (message 1) still
            // fires.
            scanHandler.cancelScanTick();
            this.stopNativeScan();
            AppLogger.getInstance().logScanner("stopLeScan.....");
            this.scanning = false;
        }
    }
}
