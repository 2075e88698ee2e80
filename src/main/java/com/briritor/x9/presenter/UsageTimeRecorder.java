/*
 * Measures how long the app is used and how long a flight lasts, and writes each as a record
 * through DataStasicInfoHelper. startUse sets the start time and starts a one-second timer; every
 * 30 ticks it saves the time since the start, and flight ticks count only while flying.
 * startFlight and endFlight bracket a flight, while stopUse cancels the timer, saves the final use
 * time and ends any open flight. Each record carries the duration in whole seconds, the start time
 * as a date string, and MCU and system version strings.
 */
package com.briritor.x9.presenter;

import android.content.Context;
import android.util.Log;

import com.briritor.host.HostConstants;
import com.briritor.kernel.store.sqlite.entity.DataStaticInfo;
import com.briritor.kernel.store.sqlite.helper.DataStasicInfoHelper;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.kernel.utils.DateUtil;
import com.briritor.x9.core.RunMode;
import com.briritor.x9.firmware.FirmwareRepository;

import java.util.Timer;
import java.util.TimerTask;

public class UsageTimeRecorder extends BasePresenter {

    public UsageTimeRecorder(Context context) {
    }

    private long useDuration = 0;
    private long flightDuration = 0;

    /**
     * Start instants in milliseconds; -1 means no flight or use is being timed.
     */
    private double flightStartMillis = -1;
    private double useStartMillis = -1;
    private long flightStartTime;
    private long useStartTime;

    private boolean flying = false;

    /**
     * Created with the object; stopUse cancels and nulls it, and startTimer makes a new one when
     * it is null.
     */
    private Timer timer = new Timer();

    private int flightTicks;
    private int useTicks;

    private void startTimer() {
        if (timer == null)
            timer = new Timer();

        // Each save records the whole time since the start, not the last 30 seconds: after 60
        // ticks it stores about 60000 ms, written as "60".
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i("record", "run: " + useTicks);
                useTicks++;
                if (useTicks >= 30) {
                    useTicks = 0;
                    useDuration = (long) (System.currentTimeMillis() - useStartMillis);
                    saveUseTime(useDuration);
                }

                if (flying) {
                    flightTicks++;
                    if (flightTicks >= 30) {
                        flightTicks = 0;
                        flightDuration = (long) (System.currentTimeMillis() - flightStartMillis);
                        saveFlightTime(flightDuration);
                    }
                }

            }
        }, 1000, 1000);
    }

    private void saveUseTime(long useDuration) {
        // Only durations from 1 second up to 30 minutes (1,800,000 ms) are stored; e.g. 45,600 ms
        // is written as "45".
        if (useDuration < 1000 || useDuration > 1000 * 60 * 30) {
            return;
        }

        DataStaticInfo entity = new DataStaticInfo();
        entity.setDeviceType((byte) 0);
        // Type 0 marks a use record; flight records use type 1.
        entity.setType((byte) 0);
        entity.setUseTime("" + (useDuration / 1000));
        entity.setMcuVersion(getMcuVersion());
        entity.setSysVersion(getSysVersion());
        entity.setStartTime(DateUtil.formatDate(useStartTime, "yyyy-MM-dd HH:mm:ss"));

        DataStasicInfoHelper.getInstance().addRecord(entity);
        LogUtil.debug("record", "saveUseTime: " + useDuration);
    }

    private void saveFlightTime(long flightDuration) {
        if (flightDuration < 1000 || flightDuration > 1000 * 60 * 30) {

            return;
        }

        DataStaticInfo entity = new DataStaticInfo();
        entity.setDeviceType((byte) 0);
        entity.setType((byte) 1);
        entity.setFlyTime("" + (flightDuration / 1000));
        entity.setStartTime(DateUtil.formatDate(flightStartTime, "yyyy-MM-dd HH:mm:ss"));
        entity.setMcuVersion(getMcuVersion());
        entity.setSysVersion(getSysVersion());

        DataStasicInfoHelper.getInstance().addRecord(entity);
        LogUtil.debug("record", "savFlightTime: " + flightDuration);
    }

    public void endFlight() {
        // Does nothing unless a flight was started, so stopUse can call it whether or not one is
        // running.
        if (flightStartMillis <= 0)
            return;

        flightDuration = (long) (System.currentTimeMillis() - flightStartMillis);
        saveFlightTime(flightDuration);

        flightStartTime = -1;
        flightStartMillis = -1;
        flying = false;
    }

    public void startFlight() {
        // A repeat call while flying keeps the first start time.
        if(flying){
            return;
        }

        flightStartTime = System.currentTimeMillis();
        flightTicks = 0;
        flightStartMillis = System.currentTimeMillis();
        flying = true;
    }

    /**
     * Resets the use tick count and start time, then schedules the timer task.
     */
    public void startUse() {
        useTicks = 0;
        useStartMillis = System.currentTimeMillis();
        useStartTime = System.currentTimeMillis();

        startTimer();
    }

    public void stopUse() {
        // Cancels the timer, then saves the time since startUse and ends any open flight; a second
        // call returns after cancelling, since the start is then -1.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (useStartMillis < 0)
            return;

        useDuration = (long) (System.currentTimeMillis() - useStartMillis);
        useStartMillis = -1;
        saveUseTime(useDuration);

        useStartTime = -1;
        endFlight();
    }




    /**
     * Factory mode returns the formatted version; otherwise it returns the parsed number, with a
     * negative result stored as 0.
     */
    public String getMcuVersion() {
        if (RunMode.isFactory()) {
            return FirmwareRepository.formatVersion(HostConstants.getMcuVersion());
        } else {
            int mcu = FirmwareRepository.parseVersion(HostConstants.getMcuVersion());
            if (mcu < 0) mcu = 0;
            return String.valueOf(mcu);
        }
    }

    public String getSysVersion() {
        if (RunMode.isFactory()) {
            return FirmwareRepository.formatVersion(HostConstants.getSysVersion());
        } else {
            int sys = FirmwareRepository.parseVersion(HostConstants.getSysVersion());
            if (sys < 0) sys = 0;
            return String.valueOf(sys);
        }
    }


}
