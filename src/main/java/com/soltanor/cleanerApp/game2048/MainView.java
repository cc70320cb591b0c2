/*
 * Owns a MainGame and draws it straight from the game's public fields on every onDraw, so the game
 * only has to invalidate the view after a change. The layout is a 64dp score strip with two boxes,
 * then a square board fitted under it, with all sizes scaled by density. Touch turns the first
 * drag past a threshold into one move per gesture, and a tap goes through performClick. One shared
 * Paint and RectF serve every draw step, so each helper sets its own colour, size and bold flag.
 */
package com.soltanor.cleanerApp.game2048;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.soltanor.cleaner.app.R;

/**
 * Draws the score bar, the 4x4 board and the win / lose screens with plain Canvas calls, and turns
 * swipes into moves. A tap on the win or lose screen starts a new game.
 */
public class MainView extends View {
    private static final int BACKGROUND_COLOR = 0xFFFAF8EF;
    private static final int BOARD_COLOR = 0xFFBBADA0;
    private static final int EMPTY_CELL_COLOR = 0xFFCDC1B4;
    private static final int DARK_TEXT_COLOR = 0xFF776E65;
    private static final int LIGHT_TEXT_COLOR = 0xFFF9F6F2;
    /** Tile colours for 2, 4, 8 ... 2048; larger values use the last one. */
    private static final int[] TILE_COLORS = {
            0xFFEEE4DA, 0xFFEDE0C8, 0xFFF2B179, 0xFFF59563, 0xFFF67C5F, 0xFFF65E3B,
            0xFFEDCF72, 0xFFEDCC61, 0xFFEDC850, 0xFFEDC53F, 0xFFEDC22E, 0xFF3C3A32};

    /**
     * Created in the constructor, which also starts a game, so the first draw already has two
     * tiles.
     */
    public MainGame game;
    /** Mirrors the "save_state" preference; the activity itself saves and restores the game. */
    public boolean saveStateEnabled = false;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private final float swipeThreshold;

    private float downX;
    private float downY;
    /**
     * Set once a gesture has made its move, so further movement of the same finger does nothing
     * and lifting it is not a tap.
     */
    private boolean swiped;

    public MainView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        swipeThreshold = 24 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        game = new MainGame(context, this);
        game.newGame();
    }

    private float headerHeight() {
        return 64 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square board below the score bar; a wrap_content height asks for exactly that much.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // At width 1080 and density 3, this asks for 1080 + 192 = 1272 px; an exact or smaller
        // limit from the parent wins.
        int height = resolveSize(width + (int) headerHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND_COLOR);
        float margin = 8 * density;
        float header = headerHeight();

        // Score boxes.
        float boxWidth = (getWidth() - 3 * margin) / 2;
        // The two boxes share the width left after three margins: 1080 px with 24 px margins gives
        // (1080 - 72) / 2 = 504 px each. Each box is the header height minus two margins tall.
        drawScoreBox(canvas, margin, margin, boxWidth, header - 2 * margin,
                getContext().getString(R.string.game_score), game.score);
        drawScoreBox(canvas, 2 * margin + boxWidth, margin, boxWidth, header - 2 * margin,
                getContext().getString(R.string.game_best), game.highScore);

        // Board, centred horizontally under the header.
        float boardSize = Math.min(getWidth(), getHeight() - header) - 2 * margin;
        // The board side is the smaller of the width and the height under the header, less two
        // margins; a view too small for that draws only the scores.
        if (boardSize <= 0) {
            return;
        }
        float left = (getWidth() - boardSize) / 2;
        float top = header + margin;
        float gap = boardSize / 40;
        // Five gaps surround four cells, so a 1032 px board has 25.8 px gaps and cells of (1032 -
        // 129) / 4 = 225.75 px.
        float cell = (boardSize - gap * (MainGame.SIZE + 1)) / MainGame.SIZE;
        float corner = 4 * density;

        paint.setColor(BOARD_COLOR);
        rect.set(left, top, left + boardSize, top + boardSize);
        canvas.drawRoundRect(rect, corner, corner, paint);

        Tile[][] field = game.grid.field;
        for (int xx = 0; xx < field.length; xx++) {
            for (int yy = 0; yy < field[0].length; yy++) {
                // x runs left to right and y top to bottom, so MainGame's up, direction 0, moves
                // tiles toward the top row.
                float cellLeft = left + gap + xx * (cell + gap);
                float cellTop = top + gap + yy * (cell + gap);
                rect.set(cellLeft, cellTop, cellLeft + cell, cellTop + cell);
                Tile tile = field[xx][yy];
                if (tile == null) {
                    paint.setColor(EMPTY_CELL_COLOR);
                    canvas.drawRoundRect(rect, corner, corner, paint);
                    continue;
                }
                int value = tile.getValue();
                // 31 minus the leading zeros is log2 of the value, so 2 maps to 0, 4 to 1 and 2048
                // to 10; max catches values below 2.
                int index = Math.min(31 - Integer.numberOfLeadingZeros(value) - 1,
                        TILE_COLORS.length - 1);
                paint.setColor(TILE_COLORS[Math.max(index, 0)]);
                canvas.drawRoundRect(rect, corner, corner, paint);

                String text = String.valueOf(value);
                // 2 and 4 get dark text on their pale tiles; all other values get light text.
                paint.setColor(value <= 4 ? DARK_TEXT_COLOR : LIGHT_TEXT_COLOR);
                paint.setFakeBoldText(true);
                // The text is half the cell for up to two digits, 0.4 for three, and 0.3 for four
                // or more, so 2048 in a 200 px cell is drawn at 60 px.
                paint.setTextSize(cell * (text.length() <= 2 ? 0.5f : text.length() == 3 ? 0.4f : 0.3f));
                drawCentredText(canvas, text, rect.centerX(), rect.centerY());
            }
        }

        // Drawn last so they cover the tiles; the 0xBB alpha leaves the board faintly visible.
        if (game.gameState == MainGame.GAME_WIN) {
            drawOverlay(canvas, left, top, boardSize, 0xBBEDC22E, LIGHT_TEXT_COLOR, R.string.game_win);
        } else if (game.gameState == MainGame.GAME_LOST) {
            drawOverlay(canvas, left, top, boardSize, 0xBBEEE4DA, DARK_TEXT_COLOR, R.string.game_lost);
        }
    }

    private void drawScoreBox(Canvas canvas, float left, float top, float width, float height,
                              String label, long value) {
        paint.setColor(BOARD_COLOR);
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, 4 * density, 4 * density, paint);
        paint.setColor(EMPTY_CELL_COLOR);
        paint.setFakeBoldText(true);
        // In a 144 px box, the label is 36 px high near the top and the value is 57.6 px high
        // lower down.
        paint.setTextSize(height * 0.25f);
        drawCentredText(canvas, label, rect.centerX(), top + height * 0.3f);
        paint.setColor(Color.WHITE);
        paint.setTextSize(height * 0.4f);
        drawCentredText(canvas, String.valueOf(value), rect.centerX(), top + height * 0.68f);
    }

    private void drawOverlay(Canvas canvas, float left, float top, float size, int color,
                             int textColor, int title) {
        paint.setColor(color);
        rect.set(left, top, left + size, top + size);
        canvas.drawRoundRect(rect, 4 * density, 4 * density, paint);
        paint.setColor(textColor);
        paint.setFakeBoldText(true);
        paint.setTextSize(size / 8);
        drawCentredText(canvas, getContext().getString(title), rect.centerX(),
                rect.centerY() - size / 12);
        paint.setFakeBoldText(false);
        paint.setTextSize(size / 18);
        drawCentredText(canvas, getContext().getString(R.string.game_tap_new), rect.centerX(),
                rect.centerY() + size / 10);
    }

    /**
     * Draws text with its vertical middle, not its baseline, at y.
     */
    private void drawCentredText(Canvas canvas, String text, float x, float y) {
        // Ascent is negative and descent positive, so y minus their half-sum shifts the baseline
        // down; ascent -30 and descent 8 move it by 11.
        canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiped = false;
                // Keeps a scrolling parent from taking vertical swipes.
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!swiped) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // The first crossing of the threshold decides, and the larger axis picks the
                    // direction using MainGame's numbers; dx 90 with dy -40 is right, 1.
                    if (Math.max(Math.abs(dx), Math.abs(dy)) > swipeThreshold) {
                        swiped = true;
                        if (Math.abs(dx) > Math.abs(dy)) {
                            game.move(dx > 0 ? 1 : 3);
                        } else {
                            game.move(dy > 0 ? 2 : 0);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that never passed the threshold counts as a tap.
                if (!swiped) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Only a finished game restarts; during play, including while the lose ad is showing, a
        // tap changes nothing.
        if (game.gameState != MainGame.GAME_NORMAL) {
            game.newGame();
        }
        return true;
    }
}
