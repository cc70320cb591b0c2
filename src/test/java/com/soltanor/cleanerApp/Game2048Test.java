/*
 * These tests play 2048 through its activity. They find MainView as the second child of rootLL and
 * write tiles straight into game.grid.field, which is indexed [x][y]. They then send a key or a
 * swipe and read the board back as 16 values, row by row, followed by the score. The random new
 * tile is found and cleared, so the result can be compared exactly. The second test checks that a
 * move which ends the game sets GAME_LOST, and that a new activity brings back the same board and
 * state after the first is destroyed.
 */
package com.soltanor.cleanerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.Game2048Activity;
import com.soltanor.cleanerApp.game2048.MainGame;
import com.soltanor.cleanerApp.game2048.MainView;
import com.soltanor.cleanerApp.game2048.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Game2048Test {

    @Test
    public void dpadMoveMergesEachTileOnceAndScores() {
        Game2048Activity activity = Robolectric.buildActivity(Game2048Activity.class).setup().get();
        MainGame game = view(activity).game;
        // Row 0 is 2 2 2 2; the full rows below cannot move left.
        setBoard(game, new int[][]{{2, 2, 2, 2}, {4, 8, 16, 32}, {8, 16, 32, 64}, {16, 32, 64, 128}});

        // A null KeyEvent is passed, so the handling may use only the key code.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        // One new tile, of 2 or 4, on a freed cell; without it the row is 4 4 and the score 8.
        int x = value(game, 2, 0) != 0 ? 2 : 3;
        assertTrue(value(game, x, 0) == 2 || value(game, x, 0) == 4);
        game.grid.field[x][0] = null;
        // Each pair of 2s merges once, into 4 4 rather than 8, and each merge adds 4 to the score:
        // 4 + 4 = 8.
        assertEquals("[4, 4, 0, 0, 4, 8, 16, 32, 8, 16, 32, 64, 16, 32, 64, 128] 8", board(game));
    }

    @Test
    public void lastSwipeRunsAdFlowToLoseScreenAndBoardSurvivesLeaving() {
        ActivityController<Game2048Activity> controller =
                Robolectric.buildActivity(Game2048Activity.class).setup();
        MainView view = view(controller.get());
        MainGame game = view.game;
        // Only row 0 can slide right; the new tile then lands at its left end beside 8 and 64.
        setBoard(game, new int[][]{{8, 16, 32, 0}, {64, 128, 256, 512}, {8, 16, 32, 64},
                {128, 256, 512, 1024}});
        // A nonzero score makes the restored board string also check that the score was kept.
        game.score = 20;

        // A 100 px move to the right.
        swipe(view, 100, 0);
        // Once the new tile is placed the board is full and no two neighbours are equal, so no
        // move is left.
        assertEquals(MainGame.GAME_LOST, game.gameState);
        // Drawing the lost board on an off-screen bitmap runs the view's rendering of that state;
        // it only has to not throw.
        view.draw(new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));
        String board = board(game);

        // The full teardown lets the game save its state, which the new activity reads back.
        controller.pause().stop().destroy();
        MainGame restored = view(Robolectric.buildActivity(Game2048Activity.class).setup().get()).game;
        assertEquals(board, board(restored));
        assertEquals(MainGame.GAME_LOST, restored.gameState);
    }

    private static MainView view(Game2048Activity activity) {
        // Index 1 is where MainView sits in the layout.
        return (MainView) ((LinearLayout) activity.findViewById(R.id.rootLL)).getChildAt(1);
    }

    /** Rows top to bottom; 0 is an empty cell. */
    private static void setBoard(MainGame game, int[][] rows) {
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                // Each Tile is given the same x and y as its cell in the grid.
                game.grid.field[x][y] = rows[y][x] == 0 ? null : new Tile(x, y, rows[y][x]);
            }
        }
    }

    private static int value(MainGame game, int x, int y) {
        Tile tile = game.grid.field[x][y];
        return tile == null ? 0 : tile.getValue();
    }

    private static String board(MainGame game) {
        int[] values = new int[16];
        for (int i = 0; i < 16; i++) {
            // i % 4 is the column and i / 4 the row, so the values come out row by row.
            values[i] = value(game, i % 4, i / 4);
        }
        return Arrays.toString(values) + " " + game.score;
    }

    private static void swipe(MainView view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP all carry the same time, and the movement is measured from (50, 50).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50 + dx, 50 + dy, 0));
    }
}
