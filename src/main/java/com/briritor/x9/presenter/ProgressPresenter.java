/*
 * Runs a calibration and reports its progress and outcome to a ResultListener. start sends a
 * calibration command for the mode given at construction. While state is 1 or 2, control status
 * packets supply a code, which applyCode or applyStatus (chosen by mode) turns into progress or a
 * final result. The constructor does not register, so dispatcher callbacks arrive only after
 * register() is called.
 */
package com.briritor.x9.presenter;

import android.os.Handler;
import android.os.Message;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.connect.interfaces.Device;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.x9.c.callback.ResultListener;
import com.briritor.x9.core.RunMode;
import com.briritor.x9.command.CommandBuilder;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.message.SystemInfoMsg;

public class ProgressPresenter extends BasePresenter implements ResultListener,Device {
    private ResultListener view;
    private int state = 0;
    private int mode;
    int progress = 0;
    /**
     * Each message 1 reports the current progress, increments it and reposts itself after 100 ms.
     * When it reports 100 the counter reaches 101, so it resets to 0, sets state 3 and reports
     * success.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                view.onProgress(progress++);
                if (progress <= 100) {
                    handler.sendEmptyMessageDelayed(1, 100);
                } else {
                    progress = 0;
                    state = 3;
                    view.onResult(true, "");
                }
            }
        }
    };
    public ProgressPresenter(ResultListener view, int mode) {
        this.view = view;
        this.mode = mode;
    }
    @Override
    public void notifyTarget(int group, int command, BasePacket packet) {
        super.notifyTarget(group, command, packet);
        // Status packets count only while state is 1 or 2. Modes other than the two calibration
        // modes leave value at 0 and call neither handler.
        if ((getState() == 2 || getState() == 1)) {
            if (group == DroneCommand.groupControl) {
                if (command == 0x02) {
                    SystemInfoMsg msg = (SystemInfoMsg) packet;
                    int value = 0;
                    if (mode == RunMode.CALIBRATE_ACCELEROMETER)
                        value = msg.getAccelCalibrationCode();
                    else if (mode == RunMode.CALIBRATE_SIX_DIRECTIONS) {
                        value = msg.getSixDirectionCalibrationCode();
                    }
                    if (mode == RunMode.CALIBRATE_ACCELEROMETER)
                        applyCode(value);
                    else if (mode == RunMode.CALIBRATE_SIX_DIRECTIONS)
                        applyStatus(value);
                }
            }

        }
    }

    @Override
    public void onProgress(int progress) {
        view.onProgress(progress);
    }

    public int getState() {
        return state;
    }

    /**
     * 0 to 100 is progress, 110 is success, and 111 or 112 is failure. Negative codes and other
     * codes above 100 are ignored.
     */
    public void applyCode(int code) {
        if (code >= 0 && code <= 100) {
            onProgress(code);
        } else {
            if (code >= 0 && code > 100) {
                if (code == 110) {
                    onResult(true, "");
                } else if (code == 112 || code == 111) {
                    onResult(false, "");
                }
            }
        }
    }

    public void applyStatus(int code) {
        // Values outside 0 to 100 are ignored. 7 reports success, 8 reports failure, and other
        // values in range go to onProgress.
        if (code >= 0 && code <= 100) {
            if (code == 7) {
                onResult(true, "");
            }
            if (code == 8) {
                onResult(false, "");
            } else {
                onProgress(code);
            }
        }
    }

    public void start() {
        // State is set before sending so that replies arriving right afterwards are accepted by
        // notifyTarget.
        state = 1;
        CommandBuilder commandBuilder = new CommandBuilder(this);
        BaseResponse response = commandBuilder.buildCalibrationCommand(mode);
        super.dispatch(response);
    }

    public void reset() {
        if (state == 2) {
            state = 0;
        }
    }

    @Override
    public void onPersonalSendTimeOut(int group, int command, BaseResponse packet) {
        // Returning to 0 makes notifyTarget ignore later status packets for this run.
        state = 0;
    }

    @Override
    public void onPersonalDataCallBack(int group, int command, BasePacket packet) {

    }

    @Override
    public void onResult(boolean isSuccess, String msg) {
        // State becomes 3 on both success and failure, which stops notifyTarget from acting on
        // further packets.
        if (isSuccess) {
            state = 3;
        } else {
            state = 3;
        }
        view.onResult(isSuccess, msg);
    }
}
