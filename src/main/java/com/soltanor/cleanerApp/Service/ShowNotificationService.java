/*
 * Keeps the booster notification posted by broadcasting a show flag to
 * ShowNotificationBroadcastReceiver: true on create and every minute after that, false on destroy.
 */
package com.soltanor.cleanerApp.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.soltanor.cleanerApp.BroadcastReceiver.ShowNotificationBroadcastReceiver;

/**
 * Keeps the ongoing booster notification up while it runs, posting it anew every minute so the
 * RAM and storage figures stay current, and takes it down when stopped.
 */
public class ShowNotificationService extends Service {
    private static final long REFRESH_MS = 60 * 1000;
    /**
     * The handler is bound to the thread that creates the service, so every refresh runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            showNotification(true);
            // Each run posts itself again, so the chain goes on until removeCallbacks stops it.
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Runs once at once, which shows the notification and starts the chain.
        refresh.run();
    }

    @Override
    public void onDestroy() {
        // The pending refresh is removed before the hide broadcast, so it cannot post the
        // notification again afterwards.
        handler.removeCallbacks(refresh);
        showNotification(false);
    }

    private void showNotification(boolean show) {
        sendBroadcast(new Intent(this, ShowNotificationBroadcastReceiver.class)
                .putExtra(ShowNotificationBroadcastReceiver.extraKey, show));
    }
}
