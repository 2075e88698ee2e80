/*
 * Decodes a shared 64-bit status word into one fault check per bit and turns the set bits into a
 * list of ErrorEntity objects for display. Each check calls extractBit, which also records the bit
 * index in static state, and getErrors reads that index right after the check to use as the
 * entry's message id. getErrors picks text and flags by whether the aircraft is on the ground
 * (land). It also adds two entries from AircraftState, each with a negative id, one of them after
 * a 2-second wait in special mode. The status words and the last bit index are static, so every
 * caller sees and changes the same values.
 */
package com.briritor.x9.errors;

import android.content.Context;

import com.briritor.kernel.base.AppContextHolder;
import com.briritor.x9.R;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.core.RunMode;
import com.briritor.x9.state.AircraftState;

import java.util.ArrayList;
import java.util.List;

public class FlightErrorMonitor {
    private static FlightErrorMonitor instance;
    /**
     * Set from outside through setStatusFlags or by direct assignment; bit n set means the fault
     * tested with index n is present.
     */
    public static long statusFlags;
    /**
     * Only read by getErrors, where zero or nonzero picks between the two init-wait messages.
     */
    public static long initStatusFlags;
    public static void setStatusFlags(long s) {
        statusFlags = s;
    }

    /**
     * Side effect of extractBit: getErrors copies it into msgId, so no other extractBit call may
     * come between a check and its setMsgId.
     */
    static int lastBitIndex = -1;

    /**
     * Shifts the chosen bit down to position 0. For example, b = 10 (binary 1010) and bitIndex 3
     * gives (8 & 10) >> 3 = 1, and bitIndex 2 gives 0. The mask is an int expression, and every
     * caller here passes an index from 0 to 31.
     */
    public static long extractBit(long b, int bitIndex) {
        lastBitIndex = bitIndex;
        return Math.abs((b & (1 << bitIndex)) >> bitIndex);
    }

    /**
     * Start time of the special-mode wait in milliseconds; 0 means the wait is not running.
     */
    private long lastCheckTime = 0;

    /**
     * Creates the single instance on first call and returns it afterwards.
     */
    public static FlightErrorMonitor getInstance(Context context) {
        if (null == instance) {
            synchronized (FlightErrorMonitor.class) {
                instance = new FlightErrorMonitor();
            }
        }
        return instance;
    }

    public boolean isPlaneTempHighI() {
        return extractBit(statusFlags, 26) > 0;
    }

    public boolean isPlaneTempHigh() {
        return extractBit(statusFlags, 30) > 0;
    }

    public boolean isPlaneTempLow() {
        return extractBit(statusFlags, 27) > 0;
    }

    public boolean isSdFull() {
        return extractBit(statusFlags, 28) > 0;
    }

    public boolean isSdWillFull() {
        return extractBit(statusFlags, 29) > 0;
    }

    public boolean isUltrasonicError() {
        return extractBit(statusFlags, 15) > 0;
    }

    public boolean isUsbError() {
        return extractBit(statusFlags, 22) > 0;
    }

    public boolean isAccError() {
        return extractBit(statusFlags, 0) > 0;
    }

    public boolean isSixCalibrationError() {
        return extractBit(statusFlags, 7) > 0;
    }

    public boolean isCalibrationError() {

        return extractBit(statusFlags, 6) > 0;
    }

    public void resetCheckTime() {
        lastCheckTime = 0;
    }

    public void reset() {
        // Clears both status words and stops the special-mode wait, so the next getErrors call
        // reports nothing from bits and restarts the 2-second wait.
        statusFlags = 0;
        initStatusFlags = 0;
        resetCheckTime();
    }

    /** Whether a reported error keeps the drone from starting its propellers. */
    public boolean hasFlightError() {
        // The answer comes from AircraftState's readiness check, not from the bits in statusFlags.
        return !AircraftState.getInstance().isAllReady(AppContextHolder.getContext());
    }

    public boolean isBatteryWeak() {
        return extractBit(statusFlags, 10) > 0;
    }

    public boolean isBatteryLitter() {
        return extractBit(statusFlags, 9) > 0;
    }

    /**
     * One list is reused across calls: getErrors clears and refills it, so a list returned earlier
     * changes on the next call.
     */
    private List<ErrorEntity> errors = new ArrayList<>();

    /**
     * 这个飞机系统可以识别的故障
     */
    public List<ErrorEntity> getErrors(Context context, boolean land) {
        // Entries are added in the order the checks run below, not in bit order.
        errors.clear();
        ErrorEntity errorEntity;
        // Special mode is reported only after it lasts more than 2000 ms across calls. Example:
        // the first call stores the time, a call 1500 ms later adds nothing, and a call at 2100 ms
        // adds id -2. The timer is not cleared on reporting, so the entry repeats on each later
        // call until special mode ends.
        if (AircraftState.getInstance().isSpecialMode()) {
            if (lastCheckTime == 0) {
                lastCheckTime = System.currentTimeMillis();
            } else {
                if ((System.currentTimeMillis() - lastCheckTime) > 2000) {
                    errorEntity = new ErrorEntity();
                    errorEntity.setErrorMsg(context.getString(R.string.flymodlSwitch2Atti));
                    errorEntity.setNeedVoice(true);
                    errorEntity.setMsgId(-2);
                    errors.add(errorEntity);
                }
            }
        } else {
            lastCheckTime = 0;
        }
        // Sub mode 1 gives a fixed id of -3, marked not normal. The negative ids keep these two
        // entries apart from the bit ids 0 to 31.
        if (AircraftState.getInstance().getSubMode() == 1) {
            errorEntity = new ErrorEntity();
            errorEntity.setErrorMsg(context.getString(R.string.x9_error_in_noflyzone));
            errorEntity.setNeedVoice(true);
            errorEntity.setNormal(false);
            errorEntity.setMsgId(-3);
            errors.add(errorEntity);
        }
        /**
         * 加速度错误
         */
        if (isAccError()) {// 加速度错误
            ErrorEntity entity = new ErrorEntity();
            // On the ground this fault blocks flight and marks the state abnormal; in the air only
            // the message differs and flight stays allowed.
            if (land) {
                entity.setErrorMsg(context.getString(R.string.accStop_error));
                entity.setAllowFly(false);
                entity.setNormal(false);
            } else {
                entity.setErrorMsg(context.getString(R.string.acc_error_inSkey));
            }
            entity.setNeedVoice(true);
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }



        // Checked only in factory run mode, and flight stays allowed.
        if (RunMode.isFactory()) {
            if (isAccRoot()) {// 加速度根号错误
                ErrorEntity entity = new ErrorEntity();
                entity.setErrorMsg(context.getString(R.string.acc_root));
                entity.setAllowFly(true);
                entity.setMsgId(lastBitIndex);
                errors.add(entity);
            }
        }



        if (isGyroStopError()) {// 陀螺仪停止错误
            ErrorEntity entity = new ErrorEntity();
            // Same ground-versus-air split as the acceleration fault, with id 2.
            if (land) {
                entity.setErrorMsg(context.getString(R.string.gyro_StopError));
                entity.setNormal(false);
                entity.setAllowFly(false);
            } else {
                entity.setErrorMsg(context.getString(R.string.gyro_strop_inSky));
            }
            entity.setNeedVoice(true);
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }
        if (isGyroVarError()) {// 陀螺仪震动错误
            // Reported only on the ground, where it blocks flight; in the air the bit is read but
            // no entry is added.
            if (land) {
                ErrorEntity errorEntity1 = new ErrorEntity();
                errorEntity1.setErrorMsg(context.getString(R.string.gyroVar_error));
                errorEntity1.setAllowFly(false);
                errorEntity1.setMsgId(lastBitIndex);
                errors.add(errorEntity1);
            }
        }
        // imu 错误不上报，仅读取该位
        isImuError();
        /**
         * baro停止
         */
        if (isBaroStopError()) {// 气压错误
            ErrorEntity entity = new ErrorEntity();
            // Same ground-versus-air split as the acceleration fault, with id 5.
            if (land) {
                entity.setErrorMsg(context.getString(R.string.baroStop_error));

                entity.setNormal(false);
                entity.setAllowFly(false);
            } else {
                entity.setErrorMsg(context.getString(R.string.baroStop_error_inSky));
            }
            entity.setNeedVoice(true);
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }


        /**
         * 工厂模式
         */
        if (RunMode.isFactory()) {

            // Factory-only calibration checks give a message for both states and block flight in
            // both.
            if (isCalibrationError()) {// 校准错误
                ErrorEntity entity = new ErrorEntity();
                if (land) {
                    entity.setErrorMsg(context.getString(R.string.calibration_error));
                } else {
                    entity.setErrorMsg(context.getString(R.string.calibration_error_inSky));
                }
                entity.setAllowFly(false);
                entity.setMsgId(lastBitIndex);
                errors.add(entity);
            }
            if (isSixCalibrationError()) {// 六面校准错误
                ErrorEntity entity;

                entity = new ErrorEntity();
                if (land) {
                    entity.setErrorMsg(context.getString(R.string.six_calibration_error));
                } else {
                    entity.setErrorMsg(context.getString(R.string.six_calibration_error_inSky));
                }
                entity.setAllowFly(false);
                entity.setMsgId(lastBitIndex);
                errors.add(entity);
            }
        }

        if (isAngleError()) {// 角度错误
            // Reported only on the ground, where it blocks flight.
            if (land) {
                ErrorEntity errorEntity1 = new ErrorEntity();
                errorEntity1.setErrorMsg(context.getString(R.string.angle_error));
                errorEntity1.setAllowFly(false);
                errorEntity1.setMsgId(lastBitIndex);
                errors.add(errorEntity1);
            }
        }
        /**
         * 电池电量低
         */


        if (isBatteryLitter()) {
            ErrorEntity entity = new ErrorEntity();
            // A low battery gives a voice prompt in both states but leaves flight allowed.
            if (!land) {
                entity.setErrorMsg(context.getString(R.string.battery_litter_error_inSky));
            } else {
                entity.setErrorMsg(context.getString(R.string.battery_litter_error));
            }
            entity.setNeedVoice(true);
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }
        if (isBatteryWeak()) {
            ErrorEntity entity = new ErrorEntity();
            // Both branches block flight, so a weak battery always yields a non-flyable, abnormal
            // entry with voice.
            if (!land) {
                entity.setErrorMsg(context.getString(R.string.battery_weak_error_inSky));
                entity.setAllowFly(false);

            } else {
                entity.setErrorMsg(context.getString(R.string.battery_weak_error));
                entity.setAllowFly(false);
            }
            entity.setNormal(false);
            entity.setNeedVoice(true);
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }


        /**
         * fc-attitude
         */
        //姿态失败在陆地的时候不报
        if (isFcAttitudeError() && !land) {// attitude error
            ErrorEntity entity = new ErrorEntity();
            entity.setErrorMsg(context.getString(R.string.fc_attitude));
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }


        // Uses the same text as bit 11 but its own id 12, so both entries can appear at once.
        if (isFcAttitudeSecondary() && !land) {// attitude error
            ErrorEntity entity = new ErrorEntity();
            entity.setErrorMsg(context.getString(R.string.fc_attitude));
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }

        /**
         * 高度最大值错误
         */
        if (isMaxHeightExceeded() && !land) {// 高度错误
            ErrorEntity entity = new ErrorEntity();
            // Picks the text from DroneCommand.heightLimit scaled by 1/10. For example, 240
            // gives 24.0, which is below 25, so max_hight is used; 250 or more gives max_hight1.
            if (DroneCommand.heightLimit / 10.0f < 25.0f) {
                entity.setErrorMsg(context.getString(R.string.max_hight));
            } else {
                entity.setErrorMsg(context.getString(R.string.max_hight1));
            }
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }
        // Reported only on the ground and always blocks flight; a nonzero initStatusFlags switches
        // to the second message.
        if (isInitWaitError() && land) {// 初始化等待错误
            ErrorEntity entity = new ErrorEntity();
            if (initStatusFlags == 0) {
                entity.setErrorMsg(context.getString(R.string.initWait_error));
            } else {
                entity.setErrorMsg(context.getString(R.string.initWait_error2));
            }
            entity.setAllowFly(false);
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }
        /**
         * 超声报错
         */
        if (RunMode.isFactory()) {
            // Factory-only and informational; flight stays allowed.
            if (isUltrasonicError()) {// 超声错误
                ErrorEntity entity= new ErrorEntity();
                entity.setErrorMsg(context.getString(R.string.ultrasonicError));
                entity.setMsgId(lastBitIndex);
                entity.setAllowFly(true);
                errors.add(entity);
            }
        }


        // Both optical-flow entries are added only in the air and leave flight allowed.
        if (isOpticalFlowError() && !land) {// 光流
            ErrorEntity entity = new ErrorEntity();
            entity.setErrorMsg(context.getString(R.string.opticalFlowError));
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }
        if (isOpticalFlowWeek() && !land) {// 光流
            ErrorEntity entity = new ErrorEntity();
            entity.setErrorMsg(context.getString(R.string.opticalFlowWeek));
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }
        // High IMU temperature is reported in the air only; low IMU temperature on the ground
        // only, where it blocks flight.
        if (isImuTempHigh() && !land) {// imu高温
            ErrorEntity entity = new ErrorEntity();
            entity.setErrorMsg(context.getString(R.string.imu_temp_hight));
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }
        if (isImuTempLow() && land) {// imu低温错误
            ErrorEntity entity = new ErrorEntity();
            entity.setErrorMsg(context.getString(R.string.imu_temp_low));
            entity.setAllowFly(false);
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }
        if (RunMode.isFactory()) {
            // Factory-only and informational; flight stays allowed.
            if (isBarometerTempHigh()) {// 气压计高温错误
                ErrorEntity entity = new ErrorEntity();
                entity.setErrorMsg(context.getString(R.string.barometerTemptHight));
                entity.setAllowFly(true);
                entity.setMsgId(lastBitIndex);
                errors.add(entity);
            }
        }


        // Reported only on the ground, where it blocks flight.
        if (isBarometerTempLow() && land) {// 气压计低温错误
            ErrorEntity entity = new ErrorEntity();
            entity.setErrorMsg(context.getString(R.string.barometerTemptHight_low));
            entity.setMsgId(lastBitIndex);
            entity.setAllowFly(false);
            errors.add(entity);
        }
        if (isUsbError()) {// usb回传错误
            ErrorEntity entity = new ErrorEntity();
            // In the air the entry is still added, with errorMsg left null and flight allowed.
            if (land) {
                entity.setErrorMsg(context.getString(R.string.usb_error));
                entity.setAllowFly(false);
            }
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }
        if (isCloseError()) {// 异常关机错误
            // Added in both states and always keeps flight allowed.
            ErrorEntity entity = new ErrorEntity();
            entity.setErrorMsg(context.getString(R.string.close_error));
            entity.setAllowFly(true);
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }
        if (isBatteryTempHigh()) {// 电池高温错误
            ErrorEntity entity = new ErrorEntity();
            // On the ground it only informs; in the air it is marked abnormal with a voice prompt.
            if (land) {
                entity.setErrorMsg(context.getString(R.string.battery_temp_hight));
                entity.setAllowFly(true);

            } else {
                entity.setErrorMsg(context.getString(R.string.battery_temp_hight_inSky));
                entity.setNormal(false);
                entity.setNeedVoice(true);
            }
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }
        if (isBatteryTempLow()) {// 电池低温错误
            ErrorEntity entity = new ErrorEntity();
            // In the air the entry is added with a null message. Setting normal to true keeps this
            // entry normal in both states.
            if (land) {
                entity.setErrorMsg(context.getString(R.string.battery_temp_low));
                entity.setAllowFly(false);
            }
            entity.setNormal(true);
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }

        if (isPlaneTempHighI()) {// 机身高温I
            ErrorEntity entity = new ErrorEntity();
            // Marked abnormal in both states with flight allowed; only the in-air text has a voice
            // prompt.
            if (land) {
                entity.setErrorMsg(context.getString(R.string.planeTemp_hight_I));
            } else {
                entity.setErrorMsg(context.getString(R.string.planeTemp_hight_I_inSky));
                entity.setNeedVoice(true);
            }
            entity.setNormal(false);
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }
        // Reported only on the ground, where it blocks flight.
        if (isPlaneTempLow() && land) {// 机身低温
            ErrorEntity entity = new ErrorEntity();

            entity.setErrorMsg(context.getString(R.string.planTemp_low));
            entity.setAllowFly(false);
            entity.setNormal(false);
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }

        // Both memory-card entries are added in either state as plain notices, with no voice and
        // flight allowed.
        if (isSdFull()) {// 内存卡满
            ErrorEntity entity = new ErrorEntity();

            entity.setErrorMsg(context.getString(R.string.sd_full));
            entity.setMsgId(lastBitIndex);

            errors.add(entity);
        }
        if (isSdWillFull()) {// 内存卡即将满
            ErrorEntity entity = new ErrorEntity();

            entity.setErrorMsg(context.getString(R.string.sd_will_full));
            entity.setMsgId(lastBitIndex);

            errors.add(entity);
        }

        if (isPlaneTempHigh()) {// 机身高温
            ErrorEntity entity = new ErrorEntity();
            // On the ground it blocks flight; in the air it adds a voice prompt instead. Both
            // cases are marked abnormal.
            if (land) {
                entity.setErrorMsg(context.getString(R.string.planeTemp_hight));
                entity.setAllowFly(false);
            } else {
                entity.setErrorMsg(context.getString(R.string.planeTemp_hight_inSky));
                entity.setNeedVoice(true);
            }
            entity.setNormal(false);
            entity.setMsgId(lastBitIndex);
            errors.add(entity);
        }
        // Returns the shared list itself, which holds this call's entries until the next call.
        return errors;
    }

    public boolean isImuError() {
        return extractBit(statusFlags, 4) > 0;
    }

    public boolean isAccRoot() {
        return extractBit(statusFlags, 1) > 0;
    }

    public boolean isAngleError() {
        return extractBit(statusFlags, 8) > 0;
    }

    public boolean isBaroStopError() {
        return extractBit(statusFlags, 5) > 0;
    }

    public boolean isBarometerTempHigh() {
        return extractBit(statusFlags, 20) > 0;
    }

    public boolean isBarometerTempLow() {
        return extractBit(statusFlags, 21) > 0;
    }

    public boolean isBatteryTempHigh() {
        return extractBit(statusFlags, 24) > 0;
    }
    //返回true时  有问题存在

    public boolean isBatteryTempLow() {
        return extractBit(statusFlags, 25) > 0;
    }

    public boolean isCloseError() {
        return extractBit(statusFlags, 23) > 0;
    }

    public boolean isFcAttitudeError() {
        return extractBit(statusFlags, 11) > 0;
    }

    public boolean isFcAttitudeSecondary() {
        return extractBit(statusFlags, 12) > 0;
    }

    public boolean isGyroStopError() {
        return extractBit(statusFlags, 2) > 0;
    }

    public boolean isGyroVarError() {
        return extractBit(statusFlags, 3) > 0;
    }

    public boolean isImuTempHigh() {
        return extractBit(statusFlags, 18) > 0;
    }

    public boolean isImuTempLow() {
        return extractBit(statusFlags, 19) > 0;
    }

    public boolean isInitWaitError() {
        return extractBit(statusFlags, 14) > 0;
    }

    /**
     * Reads bit 31, the highest index any check here uses.
     */
    public boolean isFlag31() {
        return extractBit(statusFlags, 31) > 0;
    }

    public boolean hasBatteryError() {
        // True when either battery bit (9 or 10) is set. The bit index left behind is whichever
        // was read last.
        return isBatteryLitter() || isBatteryWeak();
    }

    public boolean isMaxHeightExceeded() {
        return extractBit(statusFlags, 13) > 0;
    }

    public boolean isOpticalFlowError() {
        return extractBit(statusFlags, 16) > 0;
    }

    public boolean isOpticalFlowWeek() {
        return extractBit(statusFlags, 17) > 0;
    }

}
