/*
 * On each broadcast, it clears the saved uri to an empty string unless the persistable-permission
 * flag is stored as true. It then schedules the next start through an alarm on API 21 and lower,
 * or through a job on newer versions.
 */
package com.soltanor.cleanerApp.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.cpu.AccessibilityUtils;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences(PrefKeys.cleanSettingPrefName, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(PrefKeys.takePersistableUriPermissionKey, false)) {
            prefs.edit().putString(PrefKeys.uriKey, "").apply();
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            AccessibilityUtils.setStartAlarm(context);
        } else {
            AccessibilityUtils.scheduleJobStart(context);
        }

    }
}
