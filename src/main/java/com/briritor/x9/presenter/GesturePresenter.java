/*
 * Links gesture events from ShootHitController to drone commands, sounds and vibration, and
 * decides when a tracked hit costs health. init must run before any callback or setter, because it
 * creates the view and vibrator and stores the DronePresenter. setEnabled gates onSlide and
 * onTrackChange and sends a pair command; it uses the same values onRestart (1) and onDeath (0)
 * send.
 */
package com.briritor.x9.presenter;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.briritor.x9.callback.GestureCallback;
import com.briritor.x9.callback.GestureListener;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.view.ShootHitController;

public class GesturePresenter implements GestureCallback {
    private DronePresenter presenter;
    private Vibrator vibrator;
    /**
     * Vibrator pattern: start at once, 100 ms on, 20 ms off, 100 ms on; the repeat index -1 passed
     * in onHit plays it once.
     */
    private long[] vibratePattern = {0, 100, 20, 100};

    @Override
    public void onDeath() {
        SoundPlayer.play(3, 1);
        presenter.sendPairCommand(0);
    }

    @Override
    public void onRestart() {
        presenter.sendPairCommand(1);
    }

    @Override
    public void onHit() {
        DroneCommand.hitPending = true;
        vibrator.vibrate(vibratePattern, -1);
    }

    @Override
    public void onShot() {
        presenter.sendIndexedCommand();
        SoundPlayer.play(1, 1);
    }

    public void init(Context context, View rootView, DronePresenter dronePresenter, GestureListener listener) {
        view = new ShootHitController(context, rootView, this, listener);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        SoundPlayer.getInstance();
        SoundPlayer.init(context);
        SoundPlayer.loadSounds();
        presenter = dronePresenter;
    }

    private int lastValue;
    private boolean enabled;

    private ShootHitController view;

    public void onSlide(int slideDirection, int mask, int extra) {
        if (enabled) {
            // The slide mask is kept so that onTrackChange can compare the next track against it.
            lastValue = mask;
            view.highlightMirror();
            SoundPlayer.play(1, 1);
        }
    }

    public void onTrackChange(int track, int cfg) {
        if (enabled && view.hasHp()) {
            // The test fails only when track equals both sessionId and lastValue. With sessionId 3
            // and lastValue 3, track 3 costs nothing and track 5 costs health. The second branch
            // applies the same test when track is 0 but cfg is non-zero.
            if (track != 0 && (track != HandshakeContext.sessionId || track != lastValue)) {
                view.decreaseHp();
                SoundPlayer.play(2, 1);
            } else if (cfg != 0 && (track != HandshakeContext.sessionId || track != lastValue)) {
                view.decreaseHp();
                SoundPlayer.play(2, 1);
            }
        }
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
        if (enabled) {
            presenter.sendPairCommand(1);
        } else {
            presenter.sendPairCommand(0);
        }
        view.reset(enable);
    }
}
