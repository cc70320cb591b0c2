package com.soltanor.cleanerApp.Activity;

import com.soltanor.cleanerApp.Base.BaseToolbarActivity;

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

    @Override
    public int getLayoutId() {
        return com.soltanor.cleaner.app.R.layout.activity_done;
    }

    @Override
    public String getToolbarText() {
        return getString(com.soltanor.cleaner.app.R.string.app_name);
    }
}
