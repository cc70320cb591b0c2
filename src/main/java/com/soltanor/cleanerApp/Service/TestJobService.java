/*
 * Runs as a scheduled job that posts one notification leading back to MainActivity, then schedules
 * the next run through AccessibilityUtils, so each run sets up the one after it. onStartJob shows
 * the notification, reschedules and finishes the job all in the same call, while onStopJob only
 * logs. The notification manager is fetched on first use and kept in a field for later posts from
 * the same service instance.
 */
package com.soltanor.cleanerApp.Service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.MainActivity;
import com.soltanor.cleanerApp.cpu.AccessibilityUtils;

import java.util.Random;

public class TestJobService extends JobService {

    /**
     * Null until the first notification is built, then reused for later posts.
     */
    private NotificationManager notificationManager;

    /**
     * Builds a low-priority, auto-cancelling notification whose text is the push_message format
     * string filled with a random megabyte count, and posts it under id 1.
     */
    private void showPushNotification() {
        Log.d("TestJobService", "showPushNotification: starts");

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("news",true);
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is brought forward
        // and gets the intent, instead of a new copy being stacked on top.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every post reuse one PendingIntent and
        // refresh its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Random amount between 100 and 499 shown in the push text
        Random r = new Random();
        int junkMegabytes = r.nextInt(400) + 100;

        String notificationText = String.format(getString(R.string.push_message), junkMegabytes);

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

        notificationBuilder.setContentTitle("Tidy Phone")
                .setSmallIcon(R.drawable.small_icon)
                .setLargeIcon(icon)
                .setContentText(notificationText)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setTicker(notificationText);

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);

        // The fixed id 1 makes each new post replace the previous notification instead of adding
        // another.
        notificationManager.notify(1, notificationBuilder.build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("TestJobService", "onStartJob: starts");
        showPushNotification();
        // Scheduling from inside the job keeps the chain going; without this call no further runs
        // are scheduled after this one.
        AccessibilityUtils.scheduleJobStart(getApplicationContext());
        // The work is done by now, so the job is finished here and its wake lock released.
        jobFinished(params, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("TestJobService", "onStopJob: starts");
        // Returning true asks the system to reschedule the job when it is stopped before
        // finishing.
        return true;
    }
}
