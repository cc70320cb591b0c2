// Stand-in for the MagicProgressBar widget (com.liulishuo.magicprogresswidget), which no registry
// here serves in the version the app calls: a rounded bar that fills to its percent.
package com.liulishuo.magicprogresswidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MagicProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float percent;

    public MagicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getPercent() {
        return percent;
    }

    /**
     * Jumps straight to the clamped value, whereas the real widget animates towards it.
     */
    public void setSmoothPercent(float percent) {
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        // Fixed colours here; the layout's colour attributes are ignored.
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        rect.right = getWidth() * percent;
        paint.setColor(Color.parseColor("#43A047"));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
