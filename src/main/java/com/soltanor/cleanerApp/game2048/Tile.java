package com.soltanor.cleanerApp.game2048;

/**
 * A numbered tile at column x, row y of the board.
 */
public class Tile {
    private final int x;
    private final int y;
    private final int value;

    public Tile(int x, int y, int value) {
        this.x = x;
        this.y = y;
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
