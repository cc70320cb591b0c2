/*
 * Holds the state MainView draws and changes it in newGame, move and loseScreen, each ending with
 * an invalidate of the view. A move gathers each row or column from the side the tiles move
 * toward, merges, and writes into a fresh board. It commits only if some cell differs, and saves
 * board, score and state for undo first. A loss goes through the host's ad callback, which must
 * later call loseScreen.
 */
package com.soltanor.cleanerApp.game2048;

import android.content.Context;

import java.util.Random;

/**
 * The 2048 rules: a 4x4 grid, moves 0 up, 1 right, 2 down, 3 left, the score and the game state.
 */
public class MainGame {
    public static final int SIZE = 4;
    public static final int WINNING_VALUE = 2048;

    public static final int GAME_NORMAL = 0;
    public static final int GAME_WIN = 1;
    public static final int GAME_LOST = -1;

    public Grid grid = new Grid(SIZE, SIZE);
    public AnimationGrid animationGrid = new AnimationGrid();
    public long score = 0;
    /**
     * Kept by newGame; move raises it whenever the score passes it.
     */
    public long highScore = 0;
    /**
     * Together with canUndo, undoGameState and grid.undoField, this is set by each committed move,
     * so all four describe the position before that move.
     */
    public long undoScore = 0;
    public boolean canUndo = false;
    public int gameState = GAME_NORMAL;
    public int undoGameState = GAME_NORMAL;

    private final Context context;
    private final MainView view;
    private final Random random = new Random();

    /**
     * The context is the host activity, the AdsCallback that runs the ad flow when the game is lost.
     */
    public MainGame(Context context, MainView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Clears the board, the score and the undo state and places two starting tiles. The high score
     * is kept.
     */
    public void newGame() {
        grid.clear();
        score = 0;
        undoScore = 0;
        canUndo = false;
        gameState = GAME_NORMAL;
        undoGameState = GAME_NORMAL;
        addRandomTile();
        addRandomTile();
        redraw();
    }

    /**
     * Slides all tiles toward the given side. Each tile merges at most once per move, the merged
     * value is added to the score, and a new tile appears only if the board changed.
     */
    public void move(int direction) {
        // After a win or a loss, swipes are ignored until newGame.
        if (gameState != GAME_NORMAL) {
            return;
        }
        Tile[][] field = grid.field;
        Tile[][] moved = new Tile[SIZE][SIZE];
        long gained = 0;
        boolean reachedGoal = false;
        boolean changed = false;

        // With direction 3 (left), the line is row y and i is the column counted from x = 0. With
        // 1 (right), x runs from 3 down to 0; up and down use the column instead of the row.
        for (int line = 0; line < SIZE; line++) {
            // Walk the line from the side the tiles move toward; position i counts from that side.
            int[] values = new int[SIZE];
            int count = 0;
            boolean lastMerged = false;
            for (int i = 0; i < SIZE; i++) {
                Tile tile = field[cellX(direction, line, i)][cellY(direction, line, i)];
                if (tile == null) {
                    continue;
                }
                int value = tile.getValue();
                // lastMerged stops a tile joining one that has just merged, so 2,2,2 gives 4,2,
                // 2,2,4 gives 4,4 (not 8), and 4,4,4,4 gives 8,8.
                if (count > 0 && !lastMerged && values[count - 1] == value) {
                    values[count - 1] = value * 2;
                    gained += value * 2;
                    // Only a merge can win, since new tiles are 2 or 4.
                    if (value * 2 == WINNING_VALUE) {
                        reachedGoal = true;
                    }
                    lastMerged = true;
                } else {
                    values[count++] = value;
                    lastMerged = false;
                }
            }
            for (int i = 0; i < SIZE; i++) {
                int x = cellX(direction, line, i);
                int y = cellY(direction, line, i);
                Tile old = field[x][y];
                if (values[i] > 0) {
                    moved[x][y] = new Tile(x, y, values[i]);
                }
                // Any shift or merge changes some cell's value; a full line with no merge leaves
                // every value in place.
                if ((old == null ? 0 : old.getValue()) != values[i]) {
                    changed = true;
                }
            }
        }
        // A blocked swipe saves no undo and adds no tile.
        if (!changed) {
            return;
        }

        // Undo is saved before field is overwritten, since saveUndo copies from field.
        grid.saveUndo();
        undoScore = score;
        undoGameState = gameState;
        canUndo = true;

        for (int xx = 0; xx < SIZE; xx++) {
            System.arraycopy(moved[xx], 0, field[xx], 0, SIZE);
        }
        score += gained;
        if (score > highScore) {
            highScore = score;
        }
        // Placed after the merged board is in, so it lands only on a cell the move left empty. It
        // comes before the loss check, so that check counts it.
        addRandomTile();

        if (reachedGoal) {
            gameState = GAME_WIN;
        } else if (!grid.movesAvailable()) {
            // The host shows an ad; once it is closed (at once when none loaded) its ADIsClosed
            // calls loseScreen.
            ((AdsCallback) context).showAds();
        }
        redraw();
    }

    /**
     * Shows the lose screen; the activity calls it once the ad shown on losing is closed.
     */
    public void loseScreen() {
        gameState = GAME_LOST;
        redraw();
    }

    private void addRandomTile() {
        // nextInt(10) is 0 for one of its ten values, so about one new tile in ten is a 4.
        grid.addRandomTile(random, random.nextInt(10) == 0 ? 4 : 2);
    }

    private void redraw() {
        view.invalidate();
    }

    private static int cellX(int direction, int line, int i) {
        switch (direction) {
            case 1:
                return SIZE - 1 - i;
            case 3:
                return i;
            default:
                return line;
        }
    }

    private static int cellY(int direction, int line, int i) {
        switch (direction) {
            case 0:
                return i;
            case 2:
                return SIZE - 1 - i;
            default:
                return line;
        }
    }
}
