/*
 * Opens the app as its launcher would: the splash screen is set up, the activity it starts is
 * followed into the main screen, and the RAM figures, storage figures and drawer version shown
 * there are printed, with nothing asserted.
 */
package com.soltanor.cleanerApp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.MainActivity;
import com.soltanor.cleanerApp.Activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the app from its launcher under Robolectric and prints
 * what the home screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash screen's intent is passed on, so the main screen starts with whatever the
        // splash screen put in it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The short class name is relative to the app's package.
        System.out.println("Launcher opened " + next.getComponent().getShortClassName());
        System.out.println("RAM free " + text(main, R.id.txt_free_ram) + " of " + text(main, R.id.txt_total_ram)
                + ", " + text(main, R.id.percent_ram_usage) + "% used");
        System.out.println("Storage free " + text(main, R.id.txt_storage_free) + " of "
                + text(main, R.id.txt_storage_total) + ", " + text(main, R.id.txt_percent_storage_usage) + "% used");
        System.out.println("Drawer: " + text(main, R.id.txt_version));
    }

    private static String text(MainActivity activity, int id) {
        // Reads a TextView's current text by id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
