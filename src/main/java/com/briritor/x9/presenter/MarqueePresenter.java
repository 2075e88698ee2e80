/*
 * Feeds a rotating queue of error messages to a MarqueeViewGroup one at a time, keying messages by
 * their text. updateItems replaces the source list, refreshQueue rebuilds the pending list from
 * messages not yet shown in the current cycle, and tryShowNext pushes the next message when the
 * presenter is neither paused nor waiting. The view side calls scheduleNext, which reaches
 * onTimerTick through the handler. A message that needs voice is recorded once in lastShown and in
 * X9Preferences.
 */
package com.briritor.x9.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.briritor.kernel.preference.X9Preferences;
import com.briritor.x9.listener.MarqueeListener;
import com.briritor.x9.errors.ErrorEntity;
import com.briritor.x9.view.X9MarqueeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public class MarqueePresenter implements MarqueeListener {
    /**
     * Messages already shown in the current cycle, keyed by text; it is emptied when a cycle
     * completes.
     */
    private HashMap<String, ErrorEntity> shownItems = new HashMap<>();
    private List<ErrorEntity> pendingItems = new ArrayList<>();
    private List<ErrorEntity> sourceItems = new ArrayList<>();
    /**
     * Voiced messages keyed by text, so a message is voiced only once while it stays in the source
     * list.
     */
    private HashMap<String, ErrorEntity> lastShown = new HashMap<>();
    private MarqueeViewGroup animator;
    private Context context;
    private boolean busy;
    private boolean waiting = false;
    private boolean paused = false;
    /**
     * Position in pendingItems of the next message to show; it is reset to 0 whenever the queue is
     * rebuilt.
     */
    public int index;
    /**
     * Created without a Looper, so it binds to the looper of the thread that builds the presenter;
     * what 0 runs a timer tick and what 1 retries showing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    onTimerTick();
                    break;
                case 1:
                    tryShowNext();
                    break;
            }
        }
    };

    public MarqueePresenter(View rootView) {
        new LinkedBlockingDeque<>();
        context = rootView.getContext();
        animator = new MarqueeViewGroup(rootView, this);
    }

    private void refreshQueue() {
        pendingItems.clear();
        index = 0;
        prepareNext();
        //跑马灯循环
        if (pendingItems.size() == 0) {
            // When every current message has been shown, the cycle restarts with the whole source
            // list.
            shownItems.clear();
            pendingItems.addAll(sourceItems);
        }
        // Moves the first message whose msgId is 10 to the front by swapping it with slot 0. For
        // example, [A, B(10), C] becomes [B, A, C]. With a single pending item nothing moves.
        int lowIndex = -1;
        for (int i = 0; i < pendingItems.size(); i++) {
            ErrorEntity error = pendingItems.get(i);
            if (error.getMsgId() == 10) {
                lowIndex = i;
                break;
            }
        }
        if (lowIndex != -1 && pendingItems.size() > 1) {
            ErrorEntity error = pendingItems.get(0);
            pendingItems.set(0, pendingItems.get(lowIndex));
            pendingItems.set(lowIndex, error);
        }
    }

    private void setSourceItems(List<ErrorEntity> result) {
        sourceItems.clear();
        sourceItems.addAll(result);
    }

    private void prepareNext() {
        // Rebuilds both maps from the current source list, so messages that left the source drop
        // out of shownItems and lastShown. Unshown messages are appended to pendingItems in source
        // order.
        HashMap<String, ErrorEntity> showed = new HashMap<>();
        HashMap<String, ErrorEntity> lastShow = new HashMap<>();
        for (ErrorEntity errorEntity : sourceItems) {
            ErrorEntity item = this.shownItems.get(errorEntity.getErrorMsg());
            if (item != null) {
                showed.put(item.getErrorMsg(), item);
            } else {
                pendingItems.add(errorEntity);
            }
            ErrorEntity last = this.lastShown.get(errorEntity.getErrorMsg());
            if (last != null) {
                lastShow.put(last.getErrorMsg(), last);
            }
        }

        shownItems.clear();
        shownItems = showed;

        lastShown.clear();
        lastShown = lastShow;
    }

    private void showNext() {
        if (pendingItems.size() == 0) {
            setWaiting(false);
            index = 0;
            return;
        }
        ErrorEntity error = pendingItems.get(index);
        // If the same text is still the last one on screen, the stopped item is restarted instead
        // of being added again, and waiting is left unset.
        if (error.getErrorMsg().equals(animator.getLastErrorMsg())) {
            animator.restartStopped();
            index++;
            return;
        }
        setWaiting(true);
        ErrorEntity last = lastShown.get(error.getErrorMsg());

        animator.addItem(error);
        // Together the two tests voice a message only when it needs voice, has not yet been voiced
        // while in the source, and has no forbid flag. setPlaying(true) then clears paused and
        // posts a retry.
        if ((error.isNeedVoice() && last == null) || error.isForbinFlag()) {
            if (!error.isForbinFlag()) {
                lastShown.put(error.getErrorMsg(), error);
                X9Preferences.getInstance(context).putMessage(error.getErrorMsg());
                setPlaying(true);

            }
        }
        shownItems.put(error.getErrorMsg(), error);
        index++;
    }

    @Override
    public void onViewUpdated(View view) {
        // Frees the animator slot whose index the updated X9MarqueeView carries.
        animator.releaseIndex(((X9MarqueeView) view).index);
    }

    @Override
    public void scheduleNext() {
        handler.sendEmptyMessage(0);
    }

    public void reset() {
        if (animator != null) {
            animator.resetAll();
        }
        shownItems.clear();
        lastShown.clear();
        sourceItems.clear();
        pendingItems.clear();
        waiting = false;
        paused = false;
        busy = false;
    }

    public synchronized boolean isWaiting() {
        return waiting;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    /**
     * Shows the next message unless paused, otherwise pauses the running item; in both cases
     * waiting is cleared afterwards.
     */
    public void onTimerTick() {
        if (!isPaused()) {
            tryShowNext();
        } else {
            animator.pauseRunning();
        }
        setWaiting(false);
    }

    public void tryShowNext() {
        if (!isWaiting() && !isPaused() && pendingItems.size() > 0) {
            if (index < pendingItems.size()) {
                showNext();
            }
        }
    }

    public synchronized void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public void setPlaying(boolean isPlaying) {
        setPaused(!isPlaying);
        handler.sendEmptyMessage(1);
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void updateItems(List<ErrorEntity> result, long lastMsgId) {
        // busy keeps a nested call from rebuilding the queue mid-update, and updates that arrive
        // while paused or waiting are dropped rather than queued.
        if (busy) {
            return;
        }
        busy = true;
        if (isPaused() || isWaiting()) {
            busy = false;
            return;
        }
        // A null or empty list clears the source and the voiced map, which leaves pendingItems
        // empty after refreshQueue.
        if (result == null || result.size() == 0) {
            sourceItems.clear();
            lastShown.clear();
            index = 0;
        } else {
            setSourceItems(result);
        }
        refreshQueue();
        tryShowNext();
        busy = false;
    }
}
