package com.briritor.standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the X9 drone's settings (part of DroneStandIn): its Wi-Fi name, password and band,
 * the plane reset, the camera's preview, video and photo settings, the height limit and stick
 * sensitivity the app sends in every control frame, and the two sensor calibrations, whose
 * progress and result the drone reports in its system info. The remote mode is the byte setting
 * 17 of DroneState.
 */
public class DroneSettings {
    /** Wi-Fi bands as the device-info messages number them; 3 marks a band switch. */
    public static final int BAND_2_4G = 1;
    public static final int BAND_5_8G = 2;
    private static final int BAND_SWITCH = 3;
    public static final String FACTORY_SSID = "MiDroneMini_standin";
    public static final String FACTORY_PASSWORD = "12345678";
    /** Calibration commands (control 12): the accelerometer, and the six faces one by one. */
    public static final int CALIBRATE_ACCELEROMETER = 3;
    public static final int CALIBRATE_SIX_DIRECTIONS = 1;

    public String ssid = FACTORY_SSID;
    public String password = FACTORY_PASSWORD;
    public int band = BAND_5_8G;
    /** From the control frames: the height limit in tenths of a metre, and the sensitivity. */
    public int heightLimit;
    public int sensitivity;
    public int previewWidth;
    public int previewHeight;
    public int videoMode;
    public int photoWidth;
    public int photoHeight;
    /** The calibration running (0 none) and the codes the system info reports for it. */
    private int calibration;
    private int accelerometerCode;
    private int directionCode;
    private final DroneStandIn drone;

    DroneSettings(DroneStandIn drone) {
        this.drone = drone;
    }

    void register() {
        drone.on(DroneStandIn.HANDSHAKE, 7, this::wifi);
        drone.on(DroneStandIn.HANDSHAKE, 21, this::resetPlane);
        drone.on(DroneStandIn.CONTROL, 1, request -> {
            ByteBuffer body = ByteBuffer.wrap(request.payload).order(ByteOrder.LITTLE_ENDIAN);
            heightLimit = body.getShort(3 + 12) & 0xFF;
            sensitivity = body.getShort(3 + 14);
            drone.steerAndConfigure(request);
        });
        drone.on(DroneStandIn.CONTROL, 12, this::calibrate);
        drone.on(DroneStandIn.DATA, 0x0D, this::previewParameters);
        drone.on(DroneStandIn.DATA, 0x07, request -> {
            videoMode = request.u8(4);
            drone.reply(request, DroneStandIn.DATA, 0x07, 0);
        });
        drone.on(DroneStandIn.DATA, 0x08, request -> {
            ByteBuffer body = ByteBuffer.wrap(request.payload).order(ByteOrder.LITTLE_ENDIAN);
            photoWidth = body.getShort(4);
            photoHeight = body.getShort(6);
            drone.reply(request, DroneStandIn.DATA, 0x08, 0);
        });
    }

    /**
     * Type 0 asks for the name and password, 1 and 2 set them with the band, 3 switches the band.
     * The reply's type is 0 when done; its body is the band (or 3), the name and the password.
     */
    private void wifi(DroneStandIn.Request request) throws Exception {
        int type = request.u8(3);
        int state = 0;
        int reported = band;
        if (type == BAND_2_4G || type == BAND_5_8G) {
            String newSsid = text(request.payload, 4, 40);
            String newPassword = text(request.payload, 44, 20);
            // The drone's access point takes a name and a WPA password of at least 8 characters.
            if (newSsid.isEmpty() || newPassword.length() < 8) {
                state = 1;
            } else {
                ssid = newSsid;
                password = newPassword;
                band = type;
            }
            reported = band;
        } else if (type == BAND_SWITCH) {
            band = band == BAND_5_8G ? BAND_2_4G : BAND_5_8G;
            reported = BAND_SWITCH;
        }
        ByteBuffer body = ByteBuffer.allocate(61);
        body.put((byte) reported).put(Arrays.copyOf(ssid.getBytes(StandardCharsets.UTF_8), 40));
        body.put(Arrays.copyOf(password.getBytes(StandardCharsets.UTF_8), 20));
        drone.reply(request, DroneStandIn.HANDSHAKE, 7, state, body.array());
    }

    /** Back to the factory Wi-Fi and settings, on the ground only; the reply's type is 0 when done. */
    private void resetPlane(DroneStandIn.Request request) throws Exception {
        boolean done = !drone.state.isFlying();
        if (done) {
            ssid = FACTORY_SSID;
            password = FACTORY_PASSWORD;
            band = BAND_5_8G;
            drone.state.byteSettings.clear();
        }
        drone.reply(request, DroneStandIn.HANDSHAKE, 21, done ? 0 : 1);
    }

    private void calibrate(DroneStandIn.Request request) throws Exception {
        int what = request.u8(3);
        drone.state.byteSettings.put(12, what);
        calibration = what;
        accelerometerCode = 0;
        directionCode = 0;
        drone.reply(request, DroneStandIn.CONTROL, 12, 0);
    }

    /** Width, height, frame rate, then bit rate; the drone's camera makes 720P and 480P. */
    private void previewParameters(DroneStandIn.Request request) throws Exception {
        ByteBuffer body = ByteBuffer.wrap(request.payload).order(ByteOrder.LITTLE_ENDIAN);
        int width = body.getShort(4);
        int height = body.getShort(6);
        boolean supported = (width == 1280 && height == 720) || (width == 640 && height == 480);
        boolean recording = drone.state.recordStatus == DroneState.CAMERA_RECORDING;
        if (supported) {
            previewWidth = width;
            previewHeight = height;
            if (drone.state.recordStatus == DroneState.CAMERA_NO_PREVIEW) {
                drone.state.recordStatus = DroneState.CAMERA_READY;
            }
        }
        drone.reply(request, DroneStandIn.DATA, 0x0D, !supported ? 1 : recording ? DroneState.CAMERA_RECORDING : 0);
    }

    /**
     * Every 200 ms a running calibration moves on: the accelerometer by 20 percent up to 100, then
     * 110 for done; the six directions one face a tick, then 7 for done. A drone in the air fails
     * it (111, 8). A result is reported once, then the codes go back to 0.
     */
    void tick() {
        if (calibration == 0) {
            accelerometerCode = accelerometerCode > 100 ? 0 : accelerometerCode;
            directionCode = directionCode > 6 ? 0 : directionCode;
            return;
        }
        boolean flying = drone.state.isFlying();
        if (calibration == CALIBRATE_ACCELEROMETER) {
            accelerometerCode = flying ? 111 : accelerometerCode == 100 ? 110 : accelerometerCode + 20;
            calibration = accelerometerCode > 100 ? 0 : calibration;
        } else if (calibration == CALIBRATE_SIX_DIRECTIONS) {
            directionCode = flying ? 8 : directionCode + 1;
            calibration = directionCode > 6 ? 0 : calibration;
        }
    }

    /** The six-direction code at data offset 24 and the accelerometer's at 28 (body offset + 8). */
    void putCalibration(ByteBuffer systemInfo) {
        systemInfo.putInt(8 + 24, directionCode);
        systemInfo.putInt(8 + 28, accelerometerCode);
    }

    private static String text(byte[] payload, int offset, int length) {
        int end = offset;
        while (end < Math.min(payload.length, offset + length) && payload[end] != 0) {
            end++;
        }
        return new String(payload, offset, end - offset, StandardCharsets.UTF_8);
    }
}
