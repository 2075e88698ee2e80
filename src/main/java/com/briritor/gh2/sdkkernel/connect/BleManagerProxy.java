/*
 * Coordinates scanning and connecting to one BLE device. init builds a BleScanner that reports
 * matching devices back through onDeviceFound, and onDeviceFound opens a GattClient only while
 * connectState is -1 (idle). The GattClient reports numbered states into gattStateListener, which
 * records them; for failure or lost-connection states it disconnects and scans again, so the loop
 * repeats. A broadcast receiver stops scanning when the adapter turns off and resumes it when the
 * adapter turns on.
 */
package com.briritor.gh2.sdkkernel.connect;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.briritor.gh2.logging.AppLogger;
import com.briritor.gh2.listener.Refreshable;
import com.briritor.kernel.comm.callback.listener.ConnectStateListener;
import com.briritor.kernel.comm.callback.listener.DeviceListCallback;
import com.briritor.kernel.comm.callback.listener.DeviceListener;

public class BleManagerProxy implements DeviceListener {

    private static BleManagerProxy instance = new BleManagerProxy();
    /**
     * -1 means idle; any other value is the last state the GATT client reported, e.g. 0 connecting
     * or 3 connected.
     */
    private int connectState = -1;

    private GattClient gattClient;
    private BleScanner scanner;
    private GhBluetoothReceiver stateReceiver;
    private Context context;
    private ConnectStateListener connectStateListener;

    public static BleManagerProxy getInstance() {
        return instance;
    }

    /**
     * States 1 (connect failure), 2 (gatt null) and 4 (connection lost) reset the state to idle
     * and rescan with the target address kept, so the same device can be reconnected; any other
     * state is stored unchanged. The raw state is forwarded to the external listener afterwards.
     */
    private ConnectStateListener gattStateListener = new ConnectStateListener() {
        @Override
        public void onConnectState(int state) {
            switch (state) {
                // connect failure, gatt null or connection lost
                case 1:
                case 2:
                case 4:
                    setConnectState(-1);
                    restart(false);
                    break;
                default:
                    setConnectState(state);
                    break;
            }
            if (connectStateListener != null) {
                connectStateListener.onConnectState(state);
            }
        }
    };

    @Override
    public boolean onDeviceFound(boolean isAutoConnect, BluetoothDevice device) {
        // Connects only when idle, so a scan tick that finds the target during a connection
        // attempt does nothing. Returning true makes the scanner schedule its 9.5 s connection
        // check. The null listener passed here replaces any listener set by an earlier connectGatt
        // call.
        if (scanner != null && connectState == -1) {
            connectGatt(context,device,null);
            return true;
        }
        return false;
    }

    public void init(Context context, Refreshable refreshable) {
        this.context = context;
        this.scanner = new BleScanner(context, refreshable);
        this.scanner.setScanListener(this);
    }

    public boolean isBluetoothEnabled() {
        if (this.scanner != null) {
            return this.scanner.isEnabled();
        }
        return false;
    }

    /**
     * Each call creates a new receiver and overwrites the field, so unregisterStateReceiver
     * removes only the most recent one.
     */
    public void registerStateReceiver(Context context) {
        stateReceiver = new GhBluetoothReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//蓝牙状态发生变化的广播消息
        context.registerReceiver(stateReceiver, intentFilter);
    }

    public void unregisterStateReceiver(Context context) {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered; that is printed and ignored.
            context.unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class GhBluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (status) {
                    case BluetoothAdapter.STATE_OFF:
                        stopScan();
                        AppLogger.getInstance().logCommunication("STATE_OFF 手机蓝牙关闭");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        AppLogger.getInstance().logCommunication("STATE_TURNING_ON 手机蓝牙正在开启");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        AppLogger.getInstance().logCommunication("STATE_TURNING_OFF 手机蓝牙正在关闭");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        AppLogger.getInstance().logCommunication("STATE_ON 手机蓝牙开启");
                        // Resumes without touching the target address or connect state, unlike
                        // startScan.
                        resumeScan();
                        break;
                    default:
                        AppLogger.getInstance().logCommunication("手机蓝牙正在state=" + status);
                        break;
                }
            }
        }
    }

    public void release() {
        if (this.scanner != null) {
            stopScan();
            // With the scanner null, onDeviceFound, startScan, resumeScan and the other
            // null-guarded calls do nothing until init runs again.
            scanner = null;
        }
        disconnectGatt();
        setConnectState(-1);
    }

    public void disconnectGatt() {
        if (gattClient != null) {
            gattClient.disconnect();
        }
    }

    public void setDeviceListener(DeviceListCallback deviceListener) {
        if (scanner != null) {
            scanner.setDeviceListCallback(deviceListener);
        }
    }

    /**
     * With true the target address is cleared, so later scan ticks only list devices and no longer
     * auto-connect.
     */
    public void restart(boolean resetTargetAddress) {
        disconnectGatt();
        startScan(resetTargetAddress);
    }

    public synchronized void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    /**
     * Requires init to have run; unlike the other scanner calls, this one does not check for a
     * null scanner.
     */
    public void setTargetAddress(String address) {
        scanner.setTargetAddress(address);
    }

    public void startScan(boolean resetTargetAddress) {
        if (scanner != null) {
            // Clearing the target leaves connectState unchanged; keeping the target resets
            // connectState to -1 so the next match can connect.
            if (resetTargetAddress) {
                setTargetAddress(null);
            } else {
                this.setConnectState(-1);
            }
            scanner.startScan();
        }
    }

    public void resumeScan() {
        if (scanner != null) {
            scanner.startScan();
        }
    }

    /**
     * Each call builds a new GattClient. The previous client is disconnected first.
     */
    public void connectGatt(Context context, BluetoothDevice device, ConnectStateListener connectStateListener) {
        disconnectGatt();
        gattClient = new GattClient(this.gattStateListener);
        // gattStateListener forwards every state to this listener; passing null stops forwarding.
        this.connectStateListener = connectStateListener;
        gattClient.connect(context, device);
    }

    public void stopScan() {
        if (scanner != null) {
            scanner.stopScan();
        }
    }

    public void requestEnableBluetooth(Activity activity) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The result comes back to the activity's onActivityResult under request code 1313.
        enableBtIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0);
        activity.startActivityForResult(enableBtIntent, 1313);
    }
}
