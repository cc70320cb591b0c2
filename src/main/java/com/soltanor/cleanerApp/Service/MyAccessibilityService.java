package com.soltanor.cleanerApp.Service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * Clicks through the Settings app's app-details screens for the advanced boost and cache clean.
 */
public class MyAccessibilityService extends AccessibilityService {
    /** The Settings app's string names of the labels that this service clicks. */
    public static final String FORCE_STOP_STRING = "force_stop";
    public static final String CLEAR_CACHE_STRING = "clear_cache_btn_text";

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
