/*
 * Subclasses supply the layout and title. onCreate sets the layout first and then looks up the
 * view with id toolbar inside it, so every such layout must contain one, or setTitle fails on
 * null.
 */
package com.soltanor.cleanerApp.Base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.soltanor.cleaner.app.R;

/**
 * A screen with its own layout and a Toolbar that shows its title and a back arrow.
 */
public abstract class BaseToolbarActivity extends BaseFontActivity {

    public abstract int getLayoutId();

    public abstract String getToolbarText();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getToolbarText());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reports android.R.id.home. It runs onBackPressed, so it leaves the screen
        // the same way the back key does rather than opening a parent screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
