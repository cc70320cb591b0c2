/*
 * Holds the board as Tile references and gives MainGame its board steps: clear for a new game,
 * saveUndo before a move is applied, addRandomTile after it, and movesAvailable for the loss
 * check. Loops take the width from field.length and the height from field[0].length, so the board
 * needs at least one column.
 */
package com.soltanor.cleanerApp.game2048;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The board, indexed field[x][y] with x the column and y the row; null marks an empty cell.
 * undoField holds the board as it was before the last move.
 */
public class Grid {
    public Tile[][] field;
    /**
     * Stays all null until the first saveUndo.
     */
    public Tile[][] undoField;

    public Grid(int sizeX, int sizeY) {
        field = new Tile[sizeX][sizeY];
        undoField = new Tile[sizeX][sizeY];
    }

    void clear() {
        for (int xx = 0; xx < field.length; xx++) {
            for (int yy = 0; yy < field[0].length; yy++) {
                field[xx][yy] = null;
                undoField[xx][yy] = null;
            }
        }
    }

    /**
     * Copies the current board into undoField.
     */
    void saveUndo() {
        for (int xx = 0; xx < field.length; xx++) {
            // Copies references, not tiles; that is enough because a Tile's value never changes
            // and MainGame builds new tiles for each move.
            System.arraycopy(field[xx], 0, undoField[xx], 0, field[xx].length);
        }
    }

    /**
     * Puts a tile of the given value on a random empty cell; does nothing on a full board.
     */
    void addRandomTile(Random random, int value) {
        // Listing the empty cells first gives each the same chance: with 3 empty cells, each is
        // picked one time in three.
        List<int[]> empty = new ArrayList<>();
        for (int xx = 0; xx < field.length; xx++) {
            for (int yy = 0; yy < field[0].length; yy++) {
                if (field[xx][yy] == null) {
                    empty.add(new int[]{xx, yy});
                }
            }
        }
        if (empty.isEmpty()) {
            return;
        }
        int[] cell = empty.get(random.nextInt(empty.size()));
        field[cell[0]][cell[1]] = new Tile(cell[0], cell[1], value);
    }

    /**
     * True if some cell is empty or two neighbours have the same value.
     */
    boolean movesAvailable() {
        for (int xx = 0; xx < field.length; xx++) {
            for (int yy = 0; yy < field[0].length; yy++) {
                Tile tile = field[xx][yy];
                if (tile == null) {
                    return true;
                }
                // Checking only the right and lower neighbour covers every adjacent pair, since
                // each pair is the right or lower pair of one of its cells.
                if (xx + 1 < field.length && field[xx + 1][yy] != null
                        && field[xx + 1][yy].getValue() == tile.getValue()) {
                    return true;
                }
                if (yy + 1 < field[0].length && field[xx][yy + 1] != null
                        && field[xx][yy + 1].getValue() == tile.getValue()) {
                    return true;
                }
            }
        }
        return false;
    }
}
