package com.soltanor.cleanerApp.game2048;

/**
 * Placeholder for tile animations. Moves are drawn at once, so nothing is ever pending.
 */
public class AnimationGrid {

    /**
     * Called before the board is replaced; there are no running animations to stop.
     */
    public void cancelAnimations() {
    }
}
