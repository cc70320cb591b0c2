/*
 * Robolectric tests for the launch path and the home screen. The tests fake the device's memory
 * through the ActivityManager shadow and its storage through ShadowStatFs, then build the splash
 * and main activities and read the figures the screen shows and the preferences saved on first
 * run. They also check that recreating MainActivity leaves a single MainFragment, and they read
 * the boost figure from the home fragment. fourGbWithOneFree and text are shared helpers; the
 * memory must be set before an activity is built, because the screen reads it during setup.
 */
package com.soltanor.cleanerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.MainActivity;
import com.soltanor.cleanerApp.Activity.SplashScreenActivity;
import com.soltanor.cleanerApp.Fragment.MainFragment;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeScreenWithDeviceFiguresAndSavesFirstRunSettings() {
        Context context = RuntimeEnvironment.getApplication();
        // With 1 GB free of 4 GB, 3 GB are used, which is the 75 the RAM percent view must show.
        fourGbWithOneFree(context);
        // 100 blocks of 1 MB, 25 of them free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 25, 25);
        // The same figures are registered through the String overload as well. Free and available
        // are both 25 of 100 blocks, so 75 blocks are used, which gives the storage percent of 75.
        ShadowStatFs.registerStats(Environment.getDataDirectory().getPath(), 100, 25, 25);

        // setup takes the splash through create, start, post-create and resume. By the time it
        // returns, the splash must already have asked to start MainActivity and be finishing.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // MainActivity is built with the splash's own intent, so it starts exactly as the splash
        // launches it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("1 GB", text(main, R.id.txt_free_ram));
        assertEquals("4 GB", text(main, R.id.txt_total_ram));
        assertEquals("75", text(main, R.id.percent_ram_usage));
        assertEquals("75", text(main, R.id.txt_percent_storage_usage));
        // Only the prefix is checked, because the rest is the build's version name.
        assertTrue(text(main, R.id.txt_version).startsWith("Version "));

        // Mode 0 is MODE_PRIVATE. The fallbacks false and null can never satisfy these asserts, so
        // only values the launch actually stored will pass.
        SharedPreferences prefs = context.getSharedPreferences(PrefKeys.cleanSettingPrefName, 0);
        assertTrue(prefs.getBoolean(PrefKeys.notificationKey, false));
        assertTrue(prefs.getBoolean(PrefKeys.cleanUpReminderKey, false));
        assertEquals("0", prefs.getString(PrefKeys.languageKey, null));
    }

    @Test
    public void recreatedHomeScreenKeepsOneMainFragment() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate destroys the activity and rebuilds it from saved state, and the fragment
        // manager restores the saved fragments. If another MainFragment were added on top of the
        // restored one, the count would be 2.
        controller.recreate();
        int mainFragments = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) mainFragments++;
        }
        assertEquals(1, mainFragments);
    }

    @Test
    @Config(shadows = BoostTest.ProcessMemory.class)
    public void boostMeterCountsEachAppsMemoryOnce() {
        // Same 4 GB total and 1 GB free as the first test; the returned manager lets the test also
        // set running services.
        ActivityManager activityManager = fourGbWithOneFree(RuntimeEnvironment.getApplication());
        // Two services of one app, its package name given as two separate strings: 512 MB once.
        shadowOf(activityManager).setServices(Arrays.asList(BoostTest.running(new String("com.example.app"), 512),
                BoostTest.running(new String("com.example.app"), 256)));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The home fragment in R.id.container keeps the figure in a field named boostPercent, read
        // here by reflection. Renaming or retyping that field breaks this test at run time.
        assertEquals(66, (int) ReflectionHelpers.getField(home, "boostPercent"));
    }

    private static ActivityManager fourGbWithOneFree(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1024L * 1024 * 1024;
        // The long literals keep the product out of int range: 4 × 1024³ is 4294967296, which is
        // above Integer.MAX_VALUE and would overflow as int arithmetic.
        memory.totalMem = 4L * 1024 * 1024 * 1024;
        shadowOf(activityManager).setMemoryInfo(memory);
        return activityManager;
    }

    private static String text(MainActivity activity, int id) {
        // Assumes the id exists in the activity's layout and is a TextView. Otherwise the call
        // fails with a NullPointerException or a ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
