/*
 * Chooses one result line for the done screen from the extras of the Intent that opened it,
 * checking them in a fixed order, and then updates the rating flag in the clean settings
 * preferences. The layout and toolbar title come from BaseToolbarActivity's onCreate, which runs
 * first, so the TextView lookup finds the inflated layout.
 */
package com.soltanor.cleanerApp.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Base.BaseToolbarActivity;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;

/**
 * The done screen: what a clean, boost or cool freed.
 */
public class DoneAdsActivity extends BaseToolbarActivity {
    /** The freed size in bytes (a long). */
    public static final String EXTRA_CLEAN_SIZE = "extra_clean_size";
    /** True when there was nothing to clean. */
    public static final String EXTRA_NO_CLEAN_SIZE = "extra_no_clean_size";
    /** The number of apps cooled (an int). */
    public static final String EXTRA_CLEANED_COUNT = "extra_cleaned_count";
    /** True when the same work was done minutes ago. */
    public static final String EXTRA_ALREADY_OPTIMIZED = "extra_already_optimized";

    /**
     * Shows what was done. After a finished clean, boost or cool the home screen is told, once, to
     * ask for a rating (rateUsKey 0 becomes 1).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A run counts as finished when it carried either a cooled count or a freed size. This
        // flag picks the fallback text and also decides whether the rating flag is touched.
        boolean cleaned = intent.hasExtra(EXTRA_CLEANED_COUNT) || intent.hasExtra(EXTRA_CLEAN_SIZE);
        TextView result = (TextView) findViewById(R.id.txt_done_result);
        // Already-optimized wins over every other extra, yet the rating flag below can still be
        // set when a count or a size came with it.
        if (intent.getBooleanExtra(EXTRA_ALREADY_OPTIMIZED, false)) {
            result.setText(R.string.done_already_optimized);
        } else if (intent.hasExtra(EXTRA_CLEANED_COUNT)) {
            result.setText(getString(R.string.done_cleaned_count, intent.getIntExtra(EXTRA_CLEANED_COUNT, 0)));
        } else if (cleaned) {
            // Only a size is present on this branch; FileSizeUtils.convertFileSize turns its byte
            // count into readable text.
            result.setText(getString(R.string.done_freed, FileSizeUtils.convertFileSize(intent.getLongExtra(EXTRA_CLEAN_SIZE, 0))));
        } else {
            result.setText(R.string.done_nothing_to_clean);
        }
        SharedPreferences prefs = getSharedPreferences(PrefKeys.cleanSettingPrefName, Context.MODE_PRIVATE);
        // Only a stored 0 is raised to 1; any other stored value is left as it is, so later runs
        // never reset it.
        if (cleaned && prefs.getInt(PrefKeys.rateUsKey, 0) == 0) {
            prefs.edit().putInt(PrefKeys.rateUsKey, 1).apply();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_done;
    }

    @Override
    public String getToolbarText() {
        return getString(R.string.app_name);
    }
}
