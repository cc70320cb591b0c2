/*
 * Runs a self-scheduling frame loop. Each onDraw adds new drops, ages and moves them, draws them,
 * and posts the next invalidate. The chained setters only set values that later frames read.
 * startAnimation begins the loop only when a weather value has been set.
 */
package com.soltanor.cleanerApp.Object.WeatherView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import xyz.matteobattilana.library.a.a_2;

/**
 * Falling rain coming in from the view's side: each frame adds drops, which travel along the angle
 * (degrees from straight down), speed up by the acceleration and fade out at the end of their
 * life.
 */
public class WeatherView extends View {
    private static final float START_SPEED = 0.4f; // px per ms
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each drop is a float[3] of x, y and age in milliseconds; subclasses change only where it
     * starts.
     */
    private final List<float[]> drops = new ArrayList<>(); // x, y, age in ms
    protected final Random random = new Random();
    private a_2.a_3 weather;
    private int lifeTime = 2000;
    private int fadeOutTime = 1000;
    private int particles = 1;
    private int fps = 30;
    private int angle;
    private float acceleration;
    private boolean running;

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3f);
    }

    public WeatherView setWeather(a_2.a_3 weather) {
        this.weather = weather;
        return this;
    }

    public WeatherView setLifeTime(int lifeTime) {
        this.lifeTime = lifeTime;
        return this;
    }

    public WeatherView setFadeOutTime(int fadeOutTime) {
        this.fadeOutTime = fadeOutTime;
        return this;
    }

    public WeatherView setParticles(int particles) {
        this.particles = particles;
        return this;
    }

    public WeatherView setFPS(int fps) {
        // A floor of 1 keeps 1000f / fps from dividing by zero in onDraw.
        this.fps = Math.max(1, fps);
        return this;
    }

    public WeatherView setAngle(int angle) {
        this.angle = angle;
        return this;
    }

    public WeatherView setAcceleration(float acceleration) {
        this.acceleration = acceleration;
        return this;
    }

    public void startAnimation() {
        // When no weather value has been set, running stays false and onDraw draws nothing.
        running = weather != null;
        invalidate();
    }

    /** Where a new drop starts: along the left edge. */
    protected float[] newDrop() {
        return new float[]{0f, random.nextFloat() * getHeight(), 0f};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) return;
        // Each frame counts as 1000 / fps milliseconds, about 33.3 at 30 fps, and ages grow by
        // that nominal time rather than by the real time elapsed.
        float frame = 1000f / fps;
        for (int i = 0; i < particles; i++) {
            drops.add(newDrop());
        }
        double radians = Math.toRadians(angle);
        // At angle 0 a drop moves straight down (dx 0, dy 1); at 90 it moves left (dx -1); a
        // negative angle moves it right.
        float dx = (float) -Math.sin(radians), dy = (float) Math.cos(radians);
        Iterator<float[]> it = drops.iterator();
        while (it.hasNext()) {
            float[] drop = it.next();
            drop[2] += frame;
            // Drops older than lifeTime are dropped before they are drawn, which keeps the list
            // bounded.
            if (drop[2] > lifeTime) {
                it.remove();
                continue;
            }
            // The speed is 0.4 px/ms plus acceleration times age; with zero acceleration at 30 fps
            // a drop moves about 13.3 px per frame.
            float distance = (START_SPEED + acceleration * drop[2]) * frame;
            drop[0] += dx * distance;
            drop[1] += dy * distance;
            float left = lifeTime - drop[2];
            // With lifeTime 2000 and fadeOutTime 1000, a drop aged 1500 has 500 ms left and gets
            // alpha 255 * 500 / 1000 = 127.
            int alpha = left < fadeOutTime ? (int) (255 * left / fadeOutTime) : 255;
            paint.setColor(Color.argb(alpha, 180, 220, 255));
            // Each drop is drawn as a 20 px streak trailing opposite to its direction of travel.
            canvas.drawLine(drop[0], drop[1], drop[0] - dx * 20, drop[1] - dy * 20, paint);
        }
        // The next frame is posted only from a running draw; the early return above ends the loop.
        postInvalidateDelayed((long) frame);
    }
}
