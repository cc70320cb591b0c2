/*
 * Wraps the base context with CalligraphyContextWrapper before the activity attaches it, so every
 * view that subclasses inflate gets its font through Calligraphy.
 */
package com.soltanor.cleanerApp.Base;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * An activity whose views take the app's default font, which the fragments set with Calligraphy.
 */
public class BaseFontActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
