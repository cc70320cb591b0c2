package com.soltanor.cleanerApp.BroadcastReceiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soltanor.cleanerApp.Notification.MemoryBoosterNotification;
import com.soltanor.cleanerApp.constants.PrefKeys;

public class ShowNotificationBroadcastReceiver extends BroadcastReceiver {
    /**
     * Boolean extra. True posts the booster notification, while false or a missing extra cancels
     * it.
     */
    public static String extraKey = "BOOSTER NOTIFICATION";
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isShowNotification = intent.getBooleanExtra(extraKey,false);
        if (isShowNotification) {
            Log.d("ShowNotification", "Showing notification");
            MemoryBoosterNotification notification = new MemoryBoosterNotification(context);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Showing and cancelling both use boosterNotificationId as the id. The two must match for cancel
            // to remove the notification, and a repost replaces the old one rather than stacking.
            notificationManager.notify(PrefKeys.boosterNotificationId, notification.build());

        }
        else {
            //hide notification
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(PrefKeys.boosterNotificationId);
        }
    }
}
