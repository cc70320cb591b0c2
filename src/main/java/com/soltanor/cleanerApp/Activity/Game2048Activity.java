/*
 * Hosts a 2048 game view and stores its board, undo board, scores and states in the default shared
 * preferences. onCreate adds the MainView to the layout, copies the save_state setting into it and
 * restores from preferences when the bundle says state was saved. onResume always restores, while
 * onPause and onSaveInstanceState save. The D-pad keys map to the game's move directions. The game
 * requests an ad through showAds, and when that ad closes the lose screen is shown and a new
 * AdManager is made.
 */
package com.soltanor.cleanerApp.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Base.BaseToolbarActivity;
import com.soltanor.cleanerApp.cpu.AdManager;
import com.soltanor.cleanerApp.game2048.AdsCallback;
import com.soltanor.cleanerApp.game2048.MainView;
import com.soltanor.cleanerApp.game2048.Tile;

public class Game2048Activity extends BaseToolbarActivity implements AdManager.AdListener, AdsCallback {

    private MainView gameView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_game2048;
    }

    @Override
    public String getToolbarText() {
        return getString(R.string.header);
    }

    @Override
    public void ADLoaded() {
        // isCompleted is expected to be set by the completed() call that showAds makes.
        if (getAdManager().isCompleted){
            getAdManager().showAd();
        }
    }

    @Override
    public void ADIsClosed() {
        // Shows the lose screen after an ad that followed completion. A new AdManager is created
        // either way for the next ad.
        if (getAdManager().isCompleted){
            gameView.game.loseScreen();
        }
        initAd();
    }

    @Override
    public void showAds() {

        getAdManager().completed();

    }


    AdManager adManager;
    private void initAd() {
        adManager = new AdManager(this, this);
    }
    /**
     * Creates the manager on first use so the ad callbacks never see null, whereas initAd always
     * replaces it with a fresh one.
     */
    private AdManager getAdManager(){
        if (adManager == null){
            initAd();
        }
        return adManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameView = new MainView(this);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.rootLL);

        initAd();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        gameView.saveStateEnabled = settings.getBoolean("save_state", false);
        if ((savedInstanceState != null)
                && savedInstanceState.getBoolean("hasState"))
            restoreState();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gameView.setLayoutParams(params);
        linearLayout.addView(gameView);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed. The D-pad maps to move codes up 0, right 1, down 2 and left 3,
        // and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            gameView.game.move(2);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            gameView.game.move(0);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            gameView.game.move(3);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            gameView.game.move(1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each cell is stored under the key "x y" (and "undo x y" for the undo board) with its tile
     * value, or 0 when empty, so restoreState can tell an empty cell from a key that was never
     * saved. For example, index 1, 2 holding 8 is saved as "1 2" = 8. commit writes the values
     * before the method returns.
     */
    private void saveState() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        Tile[][] field = gameView.game.grid.field;
        Tile[][] undoField = gameView.game.grid.undoField;
        editor.putInt("width", field.length);
        editor.putInt("height", field.length);
        for (int xx = 0; xx < field.length; xx++) {
            for (int yy = 0; yy < field[0].length; yy++) {
                if (field[xx][yy] != null) {
                    editor.putInt(xx + " " + yy, field[xx][yy].getValue());
                } else {
                    editor.putInt(xx + " " + yy, 0);
                }

                if (undoField[xx][yy] != null) {
                    editor.putInt("undo" + xx + " " + yy,
                            undoField[xx][yy].getValue());
                } else {
                    editor.putInt("undo" + xx + " " + yy, 0);
                }

            }
        }
        editor.putLong("score", gameView.game.score);
        editor.putLong("high score temp", gameView.game.highScore);
        editor.putLong("undo score", gameView.game.undoScore);
        editor.putBoolean("can undo", gameView.game.canUndo);
        editor.putInt("game state", gameView.game.gameState);
        editor.putInt("undo game state", gameView.game.undoGameState);
        editor.commit();
    }

    private void restoreState() {
        // Running animations are cancelled before the grid they refer to is overwritten.
        gameView.game.animationGrid.cancelAnimations();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        for (int xx = 0; xx < gameView.game.grid.field.length; xx++) {
            for (int yy = 0; yy < gameView.game.grid.field[0].length; yy++) {
                // A default of -1 marks a key that was never saved. A positive value makes a new
                // Tile, 0 clears the cell, and -1 leaves the current cell as it is. The loop
                // bounds come from the current field, not from the stored width.
                int value = settings.getInt(xx + " " + yy, -1);
                if (value > 0)
                    gameView.game.grid.field[xx][yy] = new Tile(
                            xx, yy, value);
                else if (value == 0)
                    gameView.game.grid.field[xx][yy] = null;
                int undoValue = settings.getInt("undo" + xx + " " + yy,
                        -1);
                if (undoValue > 0)
                    gameView.game.grid.undoField[xx][yy] = new Tile(
                            xx, yy, undoValue);
                else if (undoValue == 0)
                    gameView.game.grid.undoField[xx][yy] = null;
            }
        }
        // Each scalar falls back to the game's current value when its key is absent.
        gameView.game.score = settings.getLong("score",
                gameView.game.score);
        gameView.game.highScore = settings.getLong("high score temp",
                gameView.game.highScore);
        gameView.game.undoScore = settings.getLong(
                "undo score", gameView.game.undoScore);
        gameView.game.canUndo = settings.getBoolean("can undo",
                gameView.game.canUndo);
        gameView.game.gameState = settings.getInt("game state",
                gameView.game.gameState);
        gameView.game.undoGameState = settings.getInt(
                "undo game state", gameView.game.undoGameState);
    }

    @Override
    protected void onPause() {
        // Together with the restore in onResume, this round-trips the board through preferences
        // each time the activity leaves the foreground and returns.
        super.onPause();
        saveState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        restoreState();

    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // hasState tells onCreate to restore on recreation; the board itself is kept in
        // preferences, not in the bundle.
        savedState.putBoolean("hasState", true);
        saveState();
    }
}
