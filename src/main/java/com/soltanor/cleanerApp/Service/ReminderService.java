/*
 * Sets two inexact alarms, repeating daily, that broadcast to the clean and booster reminder
 * receivers, and cancels both when the service is destroyed.
 */
package com.soltanor.cleanerApp.Service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.soltanor.cleanerApp.BroadcastReceiver.NotificationBoosterReceiver;
import com.soltanor.cleanerApp.BroadcastReceiver.NotificationCleanReceiver;

/**
 * While it runs, the clean and the booster reminders come once a day each, half a day apart;
 * stopping it cancels both.
 */
public class ReminderService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
        long now = System.currentTimeMillis();
        // The clean reminder first fires half a day after creation and the booster a full day
        // after, which keeps them about half a day apart; inexact timing lets the system shift
        // both.
        alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, now + AlarmManager.INTERVAL_HALF_DAY,
                AlarmManager.INTERVAL_DAY, reminder(NotificationCleanReceiver.class));
        alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, now + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, reminder(NotificationBoosterReceiver.class));
    }

    @Override
    public void onDestroy() {
        AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancelling works because reminder builds an equal PendingIntent: same request code 0 and
        // same explicit receiver.
        alarms.cancel(reminder(NotificationCleanReceiver.class));
        alarms.cancel(reminder(NotificationBoosterReceiver.class));
    }

    private PendingIntent reminder(Class<?> receiver) {
        // The two receiver classes make different intents, so both alarms can share request code 0
        // without replacing each other.
        return PendingIntent.getBroadcast(this, 0, new Intent(this, receiver), 0);
    }
}
