package com.briritor.x9.callback;

/**
 * The flight screen as the shooting game sees it: leaving the game, and a gesture's result.
 */
public interface GestureListener {
    /**
     * Called when the game is left.
     */
    void resetPlayButtons();

    /**
     * The three values are passed on as the game gives them.
     */
    void onGestureResult(int first, int second, int third);
}
