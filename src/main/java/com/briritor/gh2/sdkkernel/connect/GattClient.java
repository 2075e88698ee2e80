/*
 * Owns one GATT connection and the session that runs over it. connect opens the link and reports
 * state 0, 1 or 2 to the state listener. On a successful connection the callback builds a
 * BleSession around a PacketDispatcher; then, on the main thread, it reports 3, starts service
 * discovery and the heartbeat, and stops scanning. Discovery finds the notify characteristic,
 * whose changes are fed to the session, and the write characteristic, which the session writes to
 * through writeListener and writeBytes. A disconnect releases the session and reports 4.
 */
package com.briritor.gh2.sdkkernel.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.briritor.gh2.base.AppConstants;
import com.briritor.gh2.logging.AppLogger;
import com.briritor.gh2.command.CommandFactory;
import com.briritor.kernel.comm.callback.listener.ConnectStateListener;
import com.briritor.kernel.comm.callback.listener.WriteListener;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.comm.session.BleSession;
import com.briritor.kernel.protocol.codec.MessageFormatter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GattClient {

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private ConnectStateListener stateListener;
    private BleSession session;
    /**
     * Bound to the main looper in connect, so work the callback posts runs there; the field is
     * null until connect is called.
     */
    Handler handler;

    public GattClient(ConnectStateListener stateListener) {
        this.stateListener = stateListener;
    }

    private void logMessage(String msg) {
        AppLogger.getInstance().logScanner(msg);
    }
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            logMessage("newState: " + (newState) + "status:" + (status) + "gatt:" + gatt.getDevice().getAddress());
            // Only a connected state with success status starts a session; a connected state with
            // an error status falls through to the log in the else branch below.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                session = new BleSession(writeListener, new PacketDispatcher());
                session.sendInitCommand(new CommandFactory().buildCalibrate((byte) 0, (byte) 1));
                session.setDevice(gatt.getDevice());
                session.startSession();
                // Posted with no delay so the rest runs on the main looper instead of the
                // callback's thread; discovery and the heartbeat start only after state 3 is
                // reported.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 3: connected
                        stateListener.onConnectState(3);
                        logMessage("onConnectionStateChange ......STATE_CONNECTED.................");
                        gatt.discoverServices();
                        session.startHeartbeat();
                        BleManagerProxy.getInstance().stopScan();
                    }
                }, 0);

            }
            // Handled for any status, so both clean disconnects and failed links end the session
            // and report 4, to which BleManagerProxy responds by disconnecting and rescanning.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                logMessage("onConnectionStateChange ...............STATE_DISCONNECTED........");
                SessionManager.getInstance().running = false;
                if (session != null) {
                    session.release();
                }
                // 4: connection lost
                stateListener.onConnectState(4);
            }else{
                logMessage("onConnectionStateChange .......else............" + String.valueOf(newState));
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Writes work only after this step, because writeBytes drops data until the write
                // characteristic is found.
                discoverCharacteristics(GattClient.this.gatt.getServices());
                logMessage("onServicesDiscovered GATT_SUCCESS ");
            } else {
                // On failure the service cache is refreshed and discovery is retried after 3 s;
                // each further failure repeats this.
                refreshCache(gatt);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gatt.discoverServices();
                    }
                }, 3000);
                logMessage("onServicesDiscovered status -GATT_SUCCESS");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            logMessage("onCharacteristicRead ");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            // session exists by now: it is created on connection, before discovery enables
            // notifications.
            session.onReceive(data);
        }
    };

    private WriteListener writeListener = new WriteListener() {
        @Override
        public void onWrite(int deviceType, int cmdId, byte[] cmdBytes, int duration) {
            writeBytes(deviceType, cmdId, cmdBytes, duration);
        }
    };

    /**
     * Returns whether the connect request was accepted, not whether the link is up; the outcome
     * arrives later in onConnectionStateChange.
     */
    public boolean connect(Context context, BluetoothDevice device) {
        handler = new Handler(context.getMainLooper());
        // Any earlier gatt on this client is closed first, so each client keeps at most one
        // connection open.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }

        gatt = device.connectGatt(context, false, gattCallback);
        if (gatt != null) {
            if (gatt.connect()) {
                // The scanner's 9.5 s check clears this flag again.
                AppConstants.isFirstLaunch = true;
                logMessage("Connect succeed.");
                // 0: connecting
                stateListener.onConnectState(0);
                return true;
            } else {
                // 1: connect failure
                stateListener.onConnectState(1);
                logMessage("Connect fail.");
                return false;
            }
        } else {
            // 2: gatt null
            stateListener.onConnectState(2);
            logMessage("Connect mBluetoothGatt null.");
            return false;
        }
    }

    public void disconnect() {
        if (gatt != null) {
            try {
                if (session != null) {
                    session.release();
                }
                gatt.disconnect();
                logMessage("destroy ......STATE_CONNECTED..............close...");
                gatt.close();
                gatt = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls BluetoothGatt's hidden refresh method through reflection to clear cached services.
     * Returns false when gatt is null or the call throws, including when the method does not
     * exist.
     */
    public boolean refreshCache(BluetoothGatt gatt) {
        boolean result = false;
        if (gatt != null) {
            try {
                Method localMethod = gatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    result = ((Boolean) localMethod.invoke(gatt));
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Drops the command without error when there is no connection, the bytes are empty, or
     * discovery has not yet found the write characteristic. After writing without response, it
     * sleeps for duration milliseconds on the caller's thread, which paces consecutive commands; a
     * duration of 0 returns at once.
     */
    public void writeBytes(int deviceType, int cmdId, byte[] cmdBytes, int duration) {
        if (gatt != null && cmdBytes.length > 0 && writeCharacteristic != null) {
            if (cmdId == 0xC1) {
                logMessage("send c1:" + MessageFormatter.format(cmdBytes));
            }
            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            writeCharacteristic.setValue(cmdBytes);
            gatt.writeCharacteristic(writeCharacteristic);
            try {
                Thread.sleep(duration);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Indexes every characteristic by service UUID and characteristic UUID, logging each service
     * once. The two UUID checks pick the notify and write characteristics; if either is absent,
     * incoming data or outgoing writes stay unavailable.
     */
    public void discoverCharacteristics(List<BluetoothGattService> gattServices) {
        Map<UUID, Map<UUID, BluetoothGattCharacteristic>> map = new HashMap<UUID, Map<UUID, BluetoothGattCharacteristic>>();
        for (BluetoothGattService gattService : gattServices) {
            UUID serviceUUID = gattService.getUuid();
            Map<UUID, BluetoothGattCharacteristic> tempCharMap = map.get(serviceUUID);
            if (tempCharMap == null) {
                logMessage("Service: " + serviceUUID );
                tempCharMap = new HashMap<UUID, BluetoothGattCharacteristic>();
                map.put(gattService.getUuid(), tempCharMap);
            }
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                UUID charUuid = gattCharacteristic.getUuid();
                int charaProp = gattCharacteristic.getProperties();
                // Save into gatt char map.
                tempCharMap.put(gattCharacteristic.getUuid(), gattCharacteristic);
                if (gattCharacteristic.getUuid().toString().equalsIgnoreCase("49535343-1e4d-4bd9-ba61-23c647249616")) {
                    logMessage("UUID_NOTIFY: uuid = " + charUuid + " charaProp=" + charaProp);
                    //开启接受事件
                    gatt.setCharacteristicNotification(gattCharacteristic, true);

                } else if (gattCharacteristic.getUuid().toString().equalsIgnoreCase("49535343-8841-43f4-a8d4-ecbe34729bb3")) {
                    logMessage("UUID_WRITE: uuid = " + charUuid + " charaProp=" + charaProp);
                    writeCharacteristic = gattCharacteristic;
                }
            }
        }
    }
}
