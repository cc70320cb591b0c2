/*
 * Static helpers without shared state. Several read the Settings app's own string resources by
 * name; this is how the accessibility service gets the labels it clicks and how its connect
 * broadcast learns whether boosting can work. The daily push comes in two forms, a job and an
 * alarm. Each fires once, a day ahead, since neither is set to repeat. The percentage helpers
 * return 0 when a total is zero.
 */
package com.soltanor.cleanerApp.cpu;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.BroadcastReceiver.StartStopReceiver;
import com.soltanor.cleanerApp.Service.MyAccessibilityService;
import com.soltanor.cleanerApp.Service.TestJobService;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.dialog.ForceFinishDialog;

import java.util.Locale;

/**
 * Helpers shared by the screens and services: the accessibility service's state, the daily push
 * schedule, permissions, unit conversions and small formatting.
 */
public class AccessibilityUtils {
    /**
     * 24 hours in milliseconds, 86,400,000.
     */
    public static final long PUSH_INTERVAL_MS = 24L * 60 * 60 * 1000;
    /**
     * With a fixed id, scheduling again replaces the job still pending.
     */
    public static final int PUSH_JOB_ID = 1;
    public static final String SETTINGS_PACKAGE = "com.android.settings";

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Services match by class name against every running service that the list returns.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** The daily push as a job, from API 22 on. */
    public static void scheduleJobStart(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job may run between 24 and 25 hours from now, and because it is not persisted a
        // reboot drops it.
        JobInfo job = new JobInfo.Builder(PUSH_JOB_ID, new ComponentName(context, TestJobService.class))
                .setMinimumLatency(PUSH_INTERVAL_MS)
                .setOverrideDeadline(PUSH_INTERVAL_MS + 60 * 60 * 1000)
                .setPersisted(false)
                .build();
        scheduler.schedule(job);
    }

    /** The daily push as an alarm, below API 22. */
    public static void setStartAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, StartStopReceiver.class), 0);
        // A fixed request code and a plain intent give an equal PendingIntent, so calling this
        // again replaces the earlier alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + PUSH_INTERVAL_MS, pendingIntent);
    }

    /** A temperature to one decimal: "41" gives "41.0", "42.67" gives "42.7". */
    public static String addDecimal(String number) {
        // Locale.US keeps a dot as the decimal separator; text that is not a number throws
        // NumberFormatException.
        return String.format(Locale.US, "%.1f", Float.parseFloat(number));
    }

    public static void setProgressSmooth(int progress, ProgressBar progressBar, int durationMs) {
        // Animates from the bar's current progress to the target.
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", progress);
        animator.setDuration(durationMs);
        animator.start();
    }

    public static float convertDpToPixel(float dp, Context context) {
        // At a density of 2.0, 16 dp gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float convertSpToPixel(float sp, Context context) {
        // scaledDensity also includes the user's font scale.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** The file name's extension without the dot, or null when it has none. */
    public static String getFileExtension(String path) {
        // Only the last path segment is examined, so a dot in a folder name is ignored: "/a.b/c"
        // has no dot and gives null.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // A leading dot as in ".nomedia" and a trailing one as in "x." both give null; "photo.jpg"
        // gives "jpg".
        return dot <= 0 || dot == name.length() - 1 ? null : name.substring(dot + 1);
    }

    public static int getPercentRamUsage(Context context) {
        long free = FileSizeUtils.getFreeRAM(context);
        long total = FileSizeUtils.getTotalRAM(context);
        // A total of 4000 with 1000 free gives 75; the product is taken in long before the
        // division.
        return total == 0 ? 0 : (int) ((total - free) * 100 / total);
    }

    /** Used share of the phone's storage and the SD card together. */
    public static int getPercentStorageUsage(Context context) {
        // For example, 10 free of 40 in all gives 75.
        long free = StorageUtil.getSystemSpaceFree(context) + StorageUtil.getSDCardFree(context);
        long total = StorageUtil.getSystemSpaceTotal(context) + StorageUtil.getSDCardTotal(context);
        return total == 0 ? 0 : (int) ((total - free) * 100 / total);
    }

    /** This app's accessibility service is switched on in the system settings. */
    public static boolean isAccessibilitySettingsOn(Context context) {
        // The global accessibility switch is checked first, since the list of enabled services can
        // remain after it is turned off.
        if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return false;
        }
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) return false;
        String service = new ComponentName(context, MyAccessibilityService.class).flattenToString();
        // The setting is a colon-separated list of flattened component names, compared here
        // without regard to case.
        for (String item : enabled.split(":")) {
            if (item.equalsIgnoreCase(service)) return true;
        }
        return false;
    }

    /** The Settings app's text under one of its string names, or null when it has none. */
    public static String getSettingsString(Context context, String name) {
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(SETTINGS_PACKAGE);
            int id = resources.getIdentifier(name, "string", SETTINGS_PACKAGE);
            // getIdentifier returns 0 for an unknown name, which maps to null.
            return id == 0 ? null : resources.getString(id);
        } catch (PackageManager.NameNotFoundException e) {
            // If there is no Settings package, no string is found.
            return null;
        }
    }

    private static boolean settingsHoldString(Context context, String name) {
        return getSettingsString(context, name) != null;
    }

    /** The Settings app holds the force-stop label that the accessibility service clicks. */
    public static boolean canFindStringBoostInSetting(Context context) {
        return settingsHoldString(context, MyAccessibilityService.FORCE_STOP_STRING);
    }

    /** The Settings app holds the clear-cache label that the accessibility service clicks. */
    public static boolean canFindStringCacheInSetting(Context context) {
        return settingsHoldString(context, MyAccessibilityService.CLEAR_CACHE_STRING);
    }

    public static Intent AppDetailsIntent(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        // NEW_TASK lets a non-activity context start the screen; NO_HISTORY drops it from the back
        // stack once it is left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    /** Asks for the storage permission when it is missing; the answer comes with requestCode. */
    public static void checkPermissionStorage(Activity activity, int requestCode) {
        // Below Android 6 the permission is granted at install time, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    /** With an SD card and no folder tree granted for it yet, the guide asks the user for one. */
    public static void checkTheSDCardPath(Activity activity) {
        if (FileSizeUtils.getExtSdCardPaths(activity).length == 0) return;
        SharedPreferences prefs = activity.getSharedPreferences(PrefKeys.cleanSettingPrefName, Context.MODE_PRIVATE);
        // The guide shows only when no folder tree has been saved and the user has not marked that
        // the card's root cannot be picked.
        if (prefs.getString(PrefKeys.uriKey, "").equals("") && !prefs.getBoolean(PrefKeys.cantPickUriRootSdcardKey, false)) {
            new ForceFinishDialog(activity, activity.getString(R.string.sd_card_access_guide), true).show();
        }
    }
}
