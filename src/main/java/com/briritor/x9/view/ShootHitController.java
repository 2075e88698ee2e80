/*
 * Drives a shooting overlay: two bullet views start and stop firing, a mirror view shakes while
 * firing, and an HP bar and a fading hit background show damage. Pressing either bullet view adds
 * it to a list and starts shooting; releasing removes it, and shooting stops only once the list is
 * empty. While shooting, startShoot reports a shot and schedules itself again every 500 ms through
 * the handler. The mirror keeps shaking because each shake animation starts the next one until the
 * shooting flag clears. decreaseHp takes one point per hit from 8 and opens a restart dialog at
 * zero.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.briritor.widget.DialogManager;
import com.briritor.x9.R;
import com.briritor.x9.listener.BulletsCallback;
import com.briritor.x9.callback.GestureCallback;
import com.briritor.x9.callback.GestureListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShootHitController {

    private ViewGroup rootView;

    private HpView hpView;

    private ImageView mirrorView;

    private BulletsView leftBullets;

    private BulletsView rightBullets;

    private ImageView hitBgView;

    private DialogManager deathDialog;

    /**
     * Hit points left. The value starts at 8, drops by one per decreaseHp call and never goes
     * below 0; reset and the dialog's restart button set it back to 8.
     */
    private int hp = 8;

    private Random random = new Random();

    private Animation hitAnimation;

    /**
     * Bullet views that are currently held down; shooting continues while this list is non-empty.
     */
    private List<BulletsView> bullets = new ArrayList<>();

    private GestureCallback hitEventListener;

    private GestureListener callback;

    private Context context;

    /**
     * True from the first startShoot until stopShooting. shake and the touch handlers read it to
     * decide whether to continue or to start.
     */
    private boolean shooting;

    private TranslateAnimation shakeAnimation;

    public ShootHitController(Context context, View rootView, GestureCallback hitEventListener, GestureListener callback) {
        this.callback = callback;
        this.rootView = (ViewGroup) rootView;
        this.context = context;
        this.hitEventListener = hitEventListener;
        this.hpView = (HpView) this.rootView.findViewById(R.id.img_shoot_hp);
        this.mirrorView = (ImageView) this.rootView.findViewById(R.id.img_shoot_mirror);
        this.hitBgView = (ImageView) this.rootView.findViewById(R.id.img_ir_hit_bg);
        this.leftBullets = (BulletsView) this.rootView.findViewById(R.id.img_left_bullets);
        this.rightBullets = (BulletsView) this.rootView.findViewById(R.id.img_right_bullets);
        this.hpView.setMaxValue(hp);
        setVisibility(View.GONE);
        bindBullets();
        initHitAnimation(context);
        initDeathDialog();
    }

    /**
     * Removes any pending hit-fade start (message 0), stops the current fade and sets the hit
     * background back to full opacity, so the next hit fades from a known state.
     */
    private void cancelHit() {
        handler.removeMessages(0);
        hitAnimation.cancel();
        hitBgView.clearAnimation();
        hitBgView.setAlpha(1f);
    }

    /**
     * Runs one 50 ms back-and-forth move toward (x, y) with a three-cycle interpolator. When it
     * ends, a new random offset in [-50, 49] is picked and shake calls itself. Once shooting is
     * false, the next call unselects the mirror and the chain stops.
     */
    private void shake(final View target, int x, int y) {
        if (!shooting) {
            mirrorView.setSelected(false);
            return;
        }
        shakeAnimation = new TranslateAnimation(0, x, 0, y);
        shakeAnimation.setInterpolator(new CycleInterpolator(3));
        shakeAnimation.setDuration(50);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Random random = new Random();
                int x = random.nextInt(100) - 50;
                int y = random.nextInt(100) - 50;
                shake(target, x, y);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        target.startAnimation(shakeAnimation);
    }

    public void startHitAnimation() {
        hitBgView.startAnimation(hitAnimation);
    }

    /**
     * Clearing the flag ends the shake chain at its next step. Removing message 1 keeps the
     * pending repeat shot from calling startShoot again.
     */
    public void stopShooting() {
        shooting = false;
        mirrorView.setSelected(false);
        mirrorView.clearAnimation();
        shakeAnimation.cancel();
        handler.removeMessages(1);
    }

    /**
     * The right view is registered as side 0 and the left as side 1; each press change is sent to
     * updateBullets with the view that changed.
     */
    public void bindBullets() {
        rightBullets.setSide(0, new BulletsCallback() {
            @Override
            public void onPressChanged(boolean flag) {
                updateBullets(rightBullets, flag);
            }
        });
        leftBullets.setSide(1, new BulletsCallback() {
            @Override
            public void onPressChanged(boolean flag) {
                updateBullets(leftBullets, flag);
            }
        });
    }


    /**
     * The left button only resets the play buttons through the callback. The right button refills
     * HP to 8, updates the bar and asks the game to restart.
     */
    public void initDeathDialog() {
        deathDialog = new DialogManager(context, null,
                context.getString(R.string.x9_ir_shoot_death_tip),
                context.getString(R.string.x9_ir_shoot_restart),
                context.getString(R.string.x9_ir_shoot_cancle)
        );
        deathDialog.setClickOutIsCancle(true);
        deathDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnLeftListener(View btn, DialogInterface mDialog, int which) {
                callback.resetPlayButtons();
            }

            @Override
            public void dialogBtnRightOrSingleListener(View btn, DialogInterface mDialog, int which) {
                hp = 8;
                hpView.setProgress(hp);
                hitEventListener.onRestart();
            }
        });
    }

    public void initHitAnimation(Context context) {
        // setFillAfter keeps the last frame of the fade on the hit background after it ends, until
        // cancelHit clears it.
        hitAnimation = AnimationUtils.loadAnimation(context, R.anim.x9_ir_hit_alpha);
        hitAnimation.setFillAfter(true);
        hitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // A zero-distance animation, so that stopShooting can cancel shakeAnimation before any
        // shot has been fired.
        shakeAnimation = new TranslateAnimation(0, 0, 0, 0);
    }

    public boolean hasHp(){
        return hp > 0;
    }

    /**
     * Message 0 starts the hit fade, 1 fires the next shot, and 2 ends the short mirror highlight.
     * The handler runs them on the looper of the thread that built this controller.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    startHitAnimation();
                    break;
                case 1:
                    startShoot();
                    break;
                case 2:
                    mirrorView.setSelected(false);
                    break;
            }
        }
    };

    /**
     * Starts only when not already shooting. The event is not read, so updateBullets passes null.
     */
    public void onTouchDown(MotionEvent ev) {
        synchronized (this) {
            if (!shooting) {
                startShoot();
            }
        }
    }

    /**
     * Stops only when no bullet view is still held, so releasing one of two pressed buttons keeps
     * firing.
     */
    public void onTouchUp(MotionEvent ev) {
        synchronized (this) {
            if (shooting && bullets.size() == 0) {
                stopShooting();
            }
        }
    }

    /**
     * Selects the mirror and unselects it 50 ms later through message 2.
     */
    public void highlightMirror() {
        mirrorView.setSelected(true);
        handler.sendEmptyMessageDelayed(2, 50);
    }

    /**
     * Example: press right gives [right] and shooting starts; press left gives [right, left] with
     * no new start; release right gives [left] and firing continues; release left empties the list
     * and stopShooting runs.
     */
    public void updateBullets(BulletsView bulletsView, boolean flag) {
        if (flag) {
            bullets.add(bulletsView);
            onTouchDown(null);
        } else {
            if (bullets.contains(bulletsView)) {
                bullets.remove(bulletsView);
            }
            onTouchUp(null);
        }
    }

    /**
     * Does nothing at zero HP. Each call reports one shot, starts a new shake and posts message 1
     * for 500 ms later, so firing repeats twice a second until stopShooting removes that message.
     */
    public void startShoot() {
        if (hasHp()) {
            shooting = true;
            hitEventListener.onShot();
            shakeMirror();
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    /**
     * Example: at hp 1, a hit cancels the running fade, sets hp to 0, schedules the fade again
     * after 1000 ms, reports the hit, then reports death and shows the restart dialog. At hp 0 the
     * call does nothing.
     */
    public void decreaseHp() {
        if (hp > 0) {
            cancelHit();
            if (hp != 0) {
                --hp;
            }
            hpView.setProgress(hp);
            handler.sendEmptyMessageDelayed(0, 1000);
            hitEventListener.onHit();
            if (hp == 0) {
                hitEventListener.onDeath();
                deathDialog.showDialog();
            }
        }
    }

    public void setVisibility(int visibility) {
        hpView.setVisibility(visibility);
        mirrorView.setVisibility(visibility);
        leftBullets.setVisibility(visibility);
        rightBullets.setVisibility(visibility);
        hitBgView.setVisibility(visibility);
    }

    /**
     * true shows the overlay with full HP and a transparent hit background. false hides it,
     * refills HP and stops the fade, the shooting and the death dialog; there cancelHit sets the
     * hit background back to full opacity.
     */
    public void reset(boolean flag) {
        hp = 8;
        hitBgView.setAlpha(0f);
        if (flag) {
            setVisibility(View.VISIBLE);
            hpView.setProgress(hp);
        } else {
            setVisibility(View.GONE);
            hpView.setProgress(hp);
            cancelHit();
            stopShooting();
            deathDialog.dismissDialog();
        }
    }

    /**
     * Starts the first shake with a random offset in [-50, 49] on each axis and marks the mirror
     * selected.
     */
    public void shakeMirror() {
        int x = random.nextInt(100) - 50;
        int y = random.nextInt(100) - 50;
        shake(mirrorView, x, y);
        mirrorView.setSelected(true);
    }
}
