/*
 * Connects an UpgradeStateMachine to an UpdateListener and turns its events into one overall
 * percentage. start copies FirmwareManager's current list, builds the machine with the internal
 * callback and starts it, so setListener must be called first. Each stage change closes the
 * previous item's share and reports the total, and byte progress within an item adds to a running
 * base. The final result is posted through the handler.
 */
package com.briritor.gh2.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.briritor.gh2.logging.AppLogger;
import com.briritor.gh2.firmware.FirmwareManager;
import com.briritor.kernel.upgrade.api.UpdateItem;
import com.briritor.kernel.upgrade.api.UpdateListener;
import com.briritor.kernel.upgrade.api.UpgradeCallback;

import java.util.ArrayList;
import java.util.List;

public class UpgradeTask {
    private UpdateListener listener;
    UpgradeStateMachine stateMachine;

    private Context context;
    private float baseProgress;
    private float progressStep;
    private int currentType;
    private int totalSteps;
    private float stepProgress;
    private long totalBytes;

    /**
     * The no-argument Handler binds to the looper of the thread that creates UpgradeTask, so
     * onFinished, which may come from the restart Timer thread, reaches onUpdateStateChanged on
     * that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 0)
                UpgradeTask.this.listener.onUpdateStateChanged(message.arg1, (List) message.obj);
        }
    };

    private UpgradeCallback taskCallback = new UpgradeCallback() {
        @Override
        public void onProgress(long total, long sent) {
            // Integer percentage of the bytes sent. For example, 5000 of 10000 gives 50.
            int i = (int) (sent * 100L / total);
            UpgradeTask.this.updateProgress(sent, total, i);
        }

        @Override
        public void onFinished(int status, List<UpdateItem> list) {
            String str = "type " + status;
            AppLogger.getInstance().logCommunication(str);
            UpgradeTask.this.handler.obtainMessage(0, status, 0, list).sendToTarget();
        }

        @Override
        public void onStageChanged(int type) {
            UpgradeTask.this.advanceStep();
            UpgradeTask.this.currentType = type;
            int i = (int) (UpgradeTask.this.baseProgress + UpgradeTask.this.stepProgress);
            UpgradeTask.this.listener.onProgressChanged(i, UpgradeTask.this.currentType);
        }

        @Override
        public void onAborted(String reason, List<UpdateItem> list) {
            // Aborts skip the handler and reach the listener on the thread that reports the
            // disconnect.
            UpgradeTask.this.listener.onUpdateFinished(list);
        }

        @Override
        public void onError(String error) {}
    };

    private void prepareTasks() {
        List<UpdateItem> list = new ArrayList<>();
        // Copied so that a later loadFirmwareList, which clears the manager's list in place, does
        // not change this run.
        list.addAll(FirmwareManager.getInstance().getFirmwareList());
        // One 100-unit step per item plus one more; for example, three items start at 400.
        this.totalSteps = 100 * (list.size() + 1);
        for (int i = 0; i < list.size(); i++) {
            this.totalBytes += list.get(i).getFileSize();
        }
        this.stateMachine = new UpgradeStateMachine(list, this.context);
        this.stateMachine.setCallback(this.taskCallback);
        this.stateMachine.start();
    }

    public void cancelTask() {
        UpgradeStateMachine task = this.stateMachine;
        if (task != null) {
            task.dispose();
            this.stateMachine = null;
        }
    }

    public void advanceStep() {
        // For example, with three items the first call leaves 300 steps and sets progressStep to
        // 100 / 300, about 0.333 per percent. Finishing that item adds 33.3 to baseProgress, and
        // the next call spreads the remaining 66.7 over 200 steps.
        float remaining = 100.0F - (this.baseProgress + this.stepProgress);
        this.totalSteps -= 100;
        this.baseProgress += this.stepProgress;
        this.stepProgress = 0.0F;
        if (this.totalSteps != 0)
            this.progressStep = remaining / this.totalSteps;
    }

    public void updateProgress(long sent, long total, int percent) {
        this.stepProgress = this.progressStep * percent;
        // At completion the step folds into baseProgress and resets, so advanceStep does not add
        // it twice.
        if (sent == total) {
            this.baseProgress += this.stepProgress;
            this.stepProgress = 0.0F;
        }
        int i = (int) (this.baseProgress + this.stepProgress);
        this.listener.onProgressChanged(i, this.currentType);
    }

    public UpgradeTask(Context context) {
        this.context = context;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void start() {
        prepareTasks();
    }
}
