/*
 * Immutable, so Grid's undo copy can share Tile objects with the live board; MainGame makes new
 * tiles on every move.
 */
package com.soltanor.cleanerApp.game2048;

/**
 * A numbered tile; the board holds it at field[x][y], so the tile keeps only its value.
 */
public class Tile {
    private final int value;

    public Tile(int x, int y, int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
