/*
 * Overrides only newDrop, placing each new drop at a random x along the top edge; timing, motion
 * and fading stay in WeatherView.
 */
package com.soltanor.cleanerApp.Object.WeatherView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same rain as WeatherView, coming in from the view's top edge.
 */
public class WeatherViewTop extends WeatherView {

    public WeatherViewTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float[] newDrop() {
        return new float[]{random.nextFloat() * getWidth(), 0f, 0f};
    }
}
