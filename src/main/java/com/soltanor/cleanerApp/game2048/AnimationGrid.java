package com.soltanor.cleanerApp.game2048;

/**
 * The game's tile animations. Moves are drawn at once, so none is ever pending.
 */
public class AnimationGrid {

    /**
     * Called before the board is replaced; there are no running animations to stop.
     */
    public void cancelAnimations() {
    }
}
