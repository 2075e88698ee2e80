/*
 * Runs a one- or two-step firmware upgrade and reports one combined result to the UpdatingView.
 * start hands the first repository entry to the MCU or SoC upgrader. Both upgraders report through
 * callbacks that only post messages to messageHandler. The handler folds those messages into an
 * overall percentage, a per-firmware result list and a final verdict. Because the handler
 * serializes the work, curIndex, results and ok change on one thread; timeoutTicks is also counted
 * by the timer thread. A Timer posts a progress of -2 when no progress arrives for too long, and
 * MSG_FINISH reports the outcome and stops that timer.
 */
package com.briritor.x9.presenter;

import android.os.Handler;
import android.os.Message;

import com.briritor.kernel.utils.LogUtil;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.x9.iview.UpdatingView;
import com.briritor.x9.core.LogHub;
import com.briritor.x9.firmware.FirmwareRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 负责管理固件更新过程
 */


public class FirmwareUpgradeManager {
    /**
     * Upgraders report 0-100 per firmware, or a negative value for failure; the manager ignores
     * the ok flag and posts only the progress value.
     */
    public interface ProgressCallback {
        void onProgress(boolean ok, int progress);
    }

    private static int MSG_PROGRESS = 1;
    private static int MSG_FINISH = 2;  //总共的固件更新完成了

    /**
     * Read once at construction; only the value 2 lets shouldRetry move on to a second firmware.
     */
    int totalCount = FirmwareRepository.getFirmwareCount();
    /**
     * Counts 4-second timer ticks since the last progress message; every MSG_PROGRESS and every
     * startNextFirmware call reset it.
     */
    int timeoutTicks = 0;
    int curIndex = 0;

    List<UpfirewareDto> results = new ArrayList<>();
    /**
     * Turns false on the first failure and is never set back, so the final report fails if any
     * firmware failed.
     */
    boolean ok = true;
    private String name = "";


    /**
     * A Handler built without a Looper handles messages on the thread that constructs the manager,
     * so that thread must have a Looper.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PROGRESS) {
                // Any progress message restarts the timeout count, even a failure or 0; a progress
                // of 0 has no other effect.
                timeoutTicks = 0;
                int progress = msg.arg1;
                // Each firmware spans 100 points, scaled to 0-100 overall: with two firmwares,
                // curIndex 1 and progress 40 give (100+40)*100/200 = 70.
                LogUtil.log("moweiru", "progress=" + progress);
                //每个固件最大100，合并放到一个区间中
                int totalProgress = ((curIndex * 100) + progress) * 100 / (totalCount * 100);

                UpfirewareDto firm = null;
                // Negative progress marks the current entry failed with result "1"; the bounds
                // check skips marking once curIndex has run past totalCount.
                if (progress < 0) {
                    if (curIndex < totalCount) {
                        UpfirewareDto firmware = (UpfirewareDto) FirmwareRepository.getFirmwareList().get(curIndex);
                        firmware.setUpdateResult("1");
                        results.add(firmware);
                        firm = firmware;
                    }
                    //progress -1表示错误，-2表示超时
                    if (progress == -2) {
                        if (firm != null) {
                            LogHub.getInstance().logApp(firm.getSysName() + "超时~~~");
                        }

                        LogUtil.log("moweiru", "超时");
                    } else if (progress == -1) {
                        if (firm != null) {
                            LogHub.getInstance().logApp(firm.getSysName() + "错误 cfg 5");
                        }

                    }
                    // A failure does not stop a two-firmware run: shouldRetry still advances to
                    // the second entry, and only ok records the failure.
                    ok = false;
                    if (shouldRetry()) {
                        startNextFirmware();
                    } else {
                        //发送真正的结束
                        postMessage(MSG_FINISH, 0);
                    }

                } else if (progress > 0 && progress < 100) {
                    // Intermediate values only update the view; the result list is passed as null
                    // until the finish message.
                    timeoutTicks = 0;
                    listener.onUpdateProgress(true, totalProgress, null, name);

                } else if (progress == 100) {
                    // Progress 100 records success "0" for the current entry before shouldRetry
                    // moves curIndex on.
                    UpfirewareDto firmware = (UpfirewareDto) FirmwareRepository.getFirmwareList().get(curIndex);
                    firmware.setUpdateResult("0");
                    results.add(firmware);
                    if (shouldRetry()) {
                        startNextFirmware();
                    } else {
                        LogUtil.log("moweiru", "升级成功");
                        postMessage(MSG_FINISH, 0);
                    }
                }
            } else if (msg.what == MSG_FINISH) {
                // The result list goes out in both cases, so the view can see which entries got
                // "0" or "1".
                if (!ok) {
                    listener.onUpdateProgress(false, -1, results, name);
                } else {
                    //只有每个固件都OK了，返回OK
                    listener.onUpdateProgress(true, 100, results, name);
                }
                stopTimer();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Both upgraders are built, and so registered, when the manager is constructed; their
     * callbacks may run on other threads and only post messages.
     */
    FirmwareUpgradePresenter socUpgrader = new FirmwareUpgradePresenter(new ProgressCallback() {
        @Override
        public void onProgress(boolean ok, int progress) {
            postMessage(MSG_PROGRESS, progress);
        }
    });

    McuOtaPresenter mcuUpgrader = new McuOtaPresenter(new ProgressCallback() {
        @Override
        public void onProgress(boolean ok, int progress) {
            postMessage(MSG_PROGRESS, progress);
        }
    });

    UpdatingView listener;

    private Timer timer = new Timer();

    public FirmwareUpgradeManager(UpdatingView listener) {
        this.listener = listener;
    }

    /**
     * Advances curIndex on every call. With totalCount 2 it returns true after the first firmware
     * (curIndex 1) and false after the second. Any other count ends after one firmware.
     */
    private boolean shouldRetry() {
        curIndex++;
        if (totalCount == 2 && curIndex < 2) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Progress travels in arg1; the handler processes the messages in the order they were sent.
     */
    private void postMessage(int type, int progress) {
        Message msg = new Message();
        msg.what = type;
        msg.arg1 = progress;
        messageHandler.sendMessage(msg);
    }

    /**
     * Ticks every 4000 ms from time 0. With no progress, the fifth tick, about 16 s in, pushes the
     * count past 4 and posts -2, which the handler then resets.
     */
    public void startTimeoutWatch() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeoutTicks++;
                if (timeoutTicks > 4) {
                    postMessage(MSG_PROGRESS, -2);
                }
            }
        }, 0, 4000);
    }

    public String getMcuVersion() {
        return mcuUpgrader.getMcuVersion();
    }

    public void stopTimer() {
        LogUtil.log("moweiru", "recover");
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Unregisters both upgraders and drops them, so no upgrade call may follow release.
     */
    public void release() {
        if (mcuUpgrader != null) {
            mcuUpgrader.unregister();
            mcuUpgrader = null;
        }
        if (socUpgrader != null) {
            socUpgrader.unregister();
            socUpgrader = null;
        }
    }

    /**
     * Always upgrades the repository entry at index 1 through the SoC upgrader and names that
     * entry for the progress view.
     */
    public synchronized void startNextFirmware() {
        timeoutTicks = 0;
        UpfirewareDto firmwareDto = (UpfirewareDto) FirmwareRepository.getFirmwareList().get(1);
        name = firmwareDto.getSysName();
        socUpgrader.startUpgrade((UpfirewareDto) FirmwareRepository.getFirmwareList().get(1));

    }

    /**
     * Results are reset for each run. The first entry goes to the MCU upgrader for type 13 model
     * 0, or to the SoC upgrader for type 0 model 4. If neither matches, nothing starts and the
     * timeout watch eventually posts -2.
     */
    public void start() {

        startTimeoutWatch();
        results = new ArrayList<>();
        UpfirewareDto firmwareDto = (UpfirewareDto) FirmwareRepository.getFirmwareList().get(0);
        name = firmwareDto.getSysName();
        if (firmwareDto.getType() == 13 && firmwareDto.getModel() == 0) {
            mcuUpgrader.startUpgrade(firmwareDto);
        }
        if (firmwareDto.getType() == 0 && firmwareDto.getModel() == 4) {
            socUpgrader.startUpgrade(firmwareDto);
        }

    }
}
