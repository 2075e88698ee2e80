package com.briritor.x9.callback;

/**
 * Shooting-game events from ShootHitController: death, restart, being hit, a shot fired.
 */
public interface GestureCallback {
    /**
     * No event carries data. Each call stands for one event.
     */
    void onDeath();

    void onRestart();

    void onHit();

    void onShot();
}
