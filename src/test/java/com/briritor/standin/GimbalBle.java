package com.briritor.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.briritor.kernel.FeatureSwitch;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Puts the stand-in gimbal behind Robolectric's Bluetooth LE shadows: Bluetooth is on, the gimbal
 * advertises its name to the phone's scans each second while it has no link, and a GATT
 * connection to it finds its service, whose write characteristic carries the app's bytes to the
 * gimbal and whose notify characteristic carries the gimbal's back. Connection events reach the
 * app on the main thread, after the call that caused them and not once the app has closed the
 * connection, as the phone's Bluetooth stack does.
 * The app picks the gimbal by name (FeatureSwitch name-match mode).
 */
public class GimbalBle {
    public static final String ADDRESS = "0C:1C:57:00:47:48";
    public static final String NAME = "MiGH_StandIn";
    private static final UUID SERVICE = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    private static final UUID NOTIFY = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
    private static final UUID WRITE = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");

    private final GimbalStandIn gimbal;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private volatile boolean connected;
    private boolean powered = true;

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            // With no scanner there are no scans to answer; the round is still rescheduled below.
            if (powered && !connected && adapter.getBluetoothLeScanner() != null) {
                byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
                // One advertising structure: a length byte counting the type byte and the name,
                // the type, then the name. For "MiGH_StandIn" (12 bytes) the record is 14 bytes
                // and record[0] is 13.
                byte[] record = new byte[name.length + 2];
                record[0] = (byte) (name.length + 1);
                // 0x09 is the Bluetooth LE "complete local name" type, the name the app matches
                // on.
                record[1] = 0x09;
                System.arraycopy(name, 0, record, 2, name.length);
                ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0);
                for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
            // Rescheduled every round, so advertising resumes by itself after powerOn() or a
            // dropped link; only detach() stops it.
            main.postDelayed(this, 1000);
        }
    };

    private GimbalBle(Context context, GimbalStandIn gimbal) {
        this.gimbal = gimbal;
        // So the app picks the gimbal by the name advertised above.
        FeatureSwitch.nameMatchMode = true;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        // Every GATT connection the app opens to this device passes through onNewGatt.
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        // The first advert runs only once the main looper is run.
        main.post(advertiser);
    }

    public static GimbalBle attach(Context context, GimbalStandIn gimbal) {
        return new GimbalBle(context, gimbal);
    }

    /** The gimbal goes out of reach: the link drops and it no longer advertises. */
    public void powerOff() {
        powered = false;
        if (connected) {
            // Goes through the wrapping callback, which marks the link down before the app hears
            // of it.
            shadowOf(gatt).notifyDisconnection(ADDRESS);
        }
    }

    /** The gimbal is back in reach and advertises again. */
    public void powerOn() {
        // Does not reconnect; the app has to connect again after the next advert.
        powered = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public void detach() {
        // Does not drop an open link; it stops the adverts and the gimbal's frames.
        main.removeCallbacks(advertiser);
        gimbal.setLink(null);
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        gatt = newGatt;
        // The app's own callback, taken before it is replaced by the wrapper below.
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        // Without this the app could not enable notifications on the notify characteristic.
        shadow.allowCharacteristicNotification(notify);
        // Fixed per GATT, so events of an older GATT still go to the callback it was opened with.
        final BluetoothGattCallback appCallback = app;
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt g, final int status, final int state) {
                // Set at once, before the app hears of it; while powered off the link never counts
                // as up, whatever the state.
                connected = state == BluetoothProfile.STATE_CONNECTED && powered;
                // Posted, so the app hears of it on the main thread after the call that caused it
                // returns.
                main.post(() -> {
                    // Dropped when the app has closed this GATT in the meantime.
                    if (!shadowOf(g).isClosed()) {
                        appCallback.onConnectionStateChange(g, status, state);
                    }
                });
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt g, final int status) {
                main.post(() -> {
                    if (!shadowOf(g).isClosed()) {
                        appCallback.onServicesDiscovered(g, status);
                    }
                });
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                // The app's bytes reach the gimbal only while linked, on the writing thread.
                if (connected) {
                    gimbal.receive(characteristic.getValue());
                }
            }
        });
        // From here on the gimbal's frames go to the app through deliver().
        gimbal.setLink(this::deliver);
    }

    /**
     * Synchronized so two frames never share the notify characteristic between setting its value
     * and handing it to the app.
     */
    private synchronized void deliver(byte[] frame) {
        if (connected) {
            notify.setValue(frame);
            app.onCharacteristicChanged(gatt, notify);
        }
    }

}
