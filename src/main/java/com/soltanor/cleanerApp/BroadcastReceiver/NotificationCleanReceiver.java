package com.soltanor.cleanerApp.BroadcastReceiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.soltanor.cleanerApp.Notification.RemindNotification;
import com.soltanor.cleanerApp.constants.PrefKeys;

/**
 * Posts the clean reminder only when the clean-up reminder setting is on, and the setting
 * counts as on when it was never saved. cleanReminderId is also the notification id, so a repeat post
 * replaces the earlier one.
 */
public class NotificationCleanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPref = context.getSharedPreferences(PrefKeys.cleanSettingPrefName, Context.MODE_PRIVATE);
        if (sharedPref.getBoolean(PrefKeys.cleanUpReminderKey, true)) {
            //show a notification
            RemindNotification notification = new RemindNotification(context, PrefKeys.cleanReminderId);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(PrefKeys.cleanReminderId, notification.build());
        }
    }
}
