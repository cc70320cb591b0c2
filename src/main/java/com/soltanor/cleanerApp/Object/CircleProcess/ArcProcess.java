/*
 * onDraw redraws the whole arc from the current progress each time, and setProgress invalidates
 * the view to trigger it.
 */
package com.soltanor.cleanerApp.Object.CircleProcess;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The boost meter's arc: a grey track over the hand's 253-degree sweep, filled up to the
 * progress (0 to 100).
 */
public class ArcProcess extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public ArcProcess(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Values are clamped, so 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the smaller side; a 240 by 240 view gets a 20 px stroke.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        // The oval is inset by a full stroke width, so the thick round-capped ends stay inside the
        // view.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Canvas angles start at 3 o'clock; the sweep starts 126.5 degrees left of 12 o'clock.
        float start = -90f - 126.5f;
        paint.setColor(Color.parseColor("#33FFFFFF"));
        canvas.drawArc(oval, start, 253f, false, paint);
        paint.setColor(Color.WHITE);
        // At progress 50 the fill covers 253 * 50 / 100 = 126.5 degrees, that is, up to 12
        // o'clock.
        canvas.drawArc(oval, start, 253f * progress / 100f, false, paint);
    }
}
