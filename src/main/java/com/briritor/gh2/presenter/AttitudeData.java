/*
 * Holds one attitude snapshot: raw pitch, yaw and roll integers, their derived angles, a bitmap, a
 * type byte, a level and several state flags. Setting raw pitch or yaw also recomputes the
 * matching float angle, so those floats change only through their raw setters. Roll is stored raw
 * only and has no converted form.
 */
package com.briritor.gh2.presenter;

import android.graphics.Bitmap;

public class AttitudeData {

    private Bitmap bitmap;
    private byte type = 0;
    private boolean enabled = false;
    private boolean ready = false;
    private boolean locked = false;
    private boolean calibrated = false;
    private int rawPitch;
    private int rawYaw;
    private int rawRoll;
    private float pitch;
    private int level = 0;
    private float yaw;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public byte getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public int getRawPitch() {
        return rawPitch;
    }

    public float getPitch() {
        return pitch;
    }

    public int getRawYaw() {
        return rawYaw;
    }

    public float getYaw() {
        return yaw;
    }

    public int getRawRoll() {
        return rawRoll;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isCalibrated() {
        return calibrated;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isReady() {
        return ready;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setCalibrated(boolean calibrated) {
        this.calibrated = calibrated;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setRawPitch(int rawPitch) {
        this.rawPitch = rawPitch;
        // Maps the signed 16-bit range onto degrees: 16384 gives 16384*180/32768 = 90.0 and -32768
        // gives -180.0. The input is not clamped, so larger raw values give angles beyond ±180.
        this.pitch = ((float) rawPitch) * 180.0f / 32768.0f;
    }

    public void setRawYaw(int rawYaw) {
        this.rawYaw = rawYaw;
        // Same scaling as pitch, so a raw yaw of -8192 gives -45.0.
        this.yaw = ((float) rawYaw) * 180.0f / 32768.0f;
    }

    public void setRawRoll(int rawRoll) {
        this.rawRoll = rawRoll;
    }
}
