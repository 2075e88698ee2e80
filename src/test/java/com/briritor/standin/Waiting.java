package com.briritor.standin;

import static org.junit.Assert.fail;

import android.os.Looper;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Lets the app's other threads and its main looper run until a condition holds: each round runs
 * the main looper, pauses for the other threads, then checks the condition; fails when the time
 * is up.
 */
public class Waiting {

    /** Runs what is due on the main looper every 20 ms until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor("the condition", condition, 10000, Duration.ZERO, 20);
    }

    public static void waitFor(BooleanSupplier condition, long millis, Duration step, long pauseMillis) {
        waitFor("the condition", condition, millis, step, pauseMillis);
    }

    /**
     * Runs the main looper, its clock moved on by the step each round (zero: only what is due
     * now), and pauses the given real milliseconds, until the condition holds; fails naming what
     * it waited for after the given time.
     */
    public static void waitFor(String what, BooleanSupplier condition, long millis, Duration step, long pauseMillis) {
        // A wall-clock deadline, checked only after the condition has failed, so the last round
        // still gets its check.
        long end = System.currentTimeMillis() + millis;
        ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
        while (true) {
            // A zero step leaves the looper's clock alone, so only tasks already due run.
            if (step.isZero()) {
                main.idle();
            } else {
                main.idleFor(step);
            }
            try {
                // Real time for the app's other threads to make progress.
                Thread.sleep(pauseMillis);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of going on.
                throw new AssertionError(e);
            }
            // Checked after the looper has run, so even a condition that already holds costs one
            // round.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
        }
    }
}
