/*
 * On each broadcast, it posts a high-priority reminder notification and then calls setStartAlarm,
 * so each run arranges the next one. Tapping the notification opens MainActivity with the boolean
 * extra news set.
 */
package com.soltanor.cleanerApp.BroadcastReceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.MainActivity;
import com.soltanor.cleanerApp.cpu.AccessibilityUtils;

import java.util.Random;

public class StartStopReceiver extends WakefulBroadcastReceiver {

    /**
     * Looked up on the first createPush call and reused after that.
     */
    private NotificationManager notificationManager;

    public void createPush(Context context) {
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);


        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.putExtra("news", true);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated pushes reuse one PendingIntent
        // and refresh its extras. SINGLE_TOP with CLEAR_TOP routes the tap to an existing
        // MainActivity instead of stacking a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // nextInt(400) yields 0 to 399, so the number shown in the ticker runs from 100 to 499.
        String msg = context.getString(R.string.push_message, new Random().nextInt(400) + 100);

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("Rocket Cleaner")
                .setSmallIcon(R.drawable.small_icon)
                .setLargeIcon(largeIconBitmap)
                .setContentText(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setTicker(msg);
        // The pattern alternates wait and vibrate durations in milliseconds, starting with a 100
        // ms wait.
        builder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        builder.setLights(Color.WHITE, 0, 0);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        Notification notification = builder.build();
        // The fixed id 1 means a new push replaces the previous one instead of adding another.
        notificationManager.notify(1, notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("StartStopReceiver", "onReceive: starts");
        // send the push message, then schedule the next alarm
        createPush(context);
        AccessibilityUtils.setStartAlarm(context);
    }
}
