/*
 * Measures how long the device is in use and writes the duration to a local SQLite store.
 * startTracking records the start time and starts a one-second tick; every 30 ticks it saves the
 * time elapsed so far, and stopTracking cancels the timer and saves the final total. Each save
 * builds a new GH2DataStaticInfo record that includes the current gimbal and handle versions.
 */
package com.briritor.gh2.presenter.camera;

import android.content.Context;
import android.util.Log;

import com.briritor.host.HostConstants;
import com.briritor.kernel.base.BasePresenter;
import com.briritor.kernel.store.sqlite.entity.GH2DataStaticInfo;
import com.briritor.kernel.store.sqlite.helper.GH2DataStasicInfoHelper;
import com.briritor.kernel.utils.DateUtil;
import com.briritor.kernel.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class UseTimeRecorder extends BasePresenter {
    /**
     * A value of -1 means no session is being tracked, so stopTracking without an earlier start
     * saves nothing.
     */
    private double startMillis = -1;
    private long useTime = 0;
    private Timer timer = new Timer();
    private int ticks;
    private long startTime;

    public UseTimeRecorder(Context context) {
    }

    public void startTracking() {
        ticks = 0;
        startMillis = System.currentTimeMillis();
        startTime = System.currentTimeMillis();
        startTicking();
    }

    public void stopTracking() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (startMillis < 0)
            return;
        // Elapsed milliseconds since startTracking, for example 95000 for a session of 95 s.
        useTime = (long) (System.currentTimeMillis() - startMillis);
        startMillis = -1;
        saveUseTime(useTime);
        startTime = -1;
    }

    private void saveUseTime(long useTime) {
        // Only durations from 1 s to 30 min are stored, and they are stored in whole seconds:
        // 95400 ms becomes 95.
        if (useTime < 1000 || useTime > 1800000)
            return;
        GH2DataStaticInfo info = new GH2DataStaticInfo();
        info.setProductModel("1");
        info.setUseTime(useTime / 1000);
        info.setGimbalVersion(getGimbalVersion());
        info.setHandleVersion(getHandleVersion());
        info.setCreateTime(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss"));
        GH2DataStasicInfoHelper.getInstance().addRecord(info);
        LogUtil.info("record", "saveUseTime: " + useTime);
    }

    public int getGimbalVersion() {
        return HostConstants.getCloudVersion();
    }

    public int getHandleVersion() {
        return HostConstants.getHandVersion();
    }

    /**
     * Creates a new Timer when stopTracking has released the old one, because a cancelled Timer
     * cannot schedule tasks again.
     */
    private void startTicking() {
        if (timer == null) {
            timer = new Timer();
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i("record", "run: " + ticks);
                ticks++;
                // About every 30 s it saves the running total. Each save adds another record, so
                // one session can produce several records, each with a larger duration.
                if (ticks >= 30) {
                    ticks = 0;
                    useTime = (long) (System.currentTimeMillis() - startMillis);
                    saveUseTime(useTime);
                }
            }
        }, 1000, 1000);
    }
}
