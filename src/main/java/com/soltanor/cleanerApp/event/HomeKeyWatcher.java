/*
 * Routes the reason extra of the ACTION_CLOSE_SYSTEM_DIALOGS broadcast to a HomeKeyListener,
 * through a receiver registered on the given context. setOnHomePressedListener must run first,
 * since it creates the receiver. startWatch and stopWatch register and unregister that receiver,
 * and do nothing before it exists.
 */
package com.soltanor.cleanerApp.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the broadcast that closes the system dialogs, which tells why: the home key, the
 * recent-apps key (a long press of home on older phones), or anything else that interrupts.
 */
public class HomeKeyWatcher {
    private static final String REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private HomeKeyListener listener;
    private BroadcastReceiver receiver;

    public interface HomeKeyListener {
        void onHomePressed();

        void onHomeLongPressed();

        void onInterruptPressed();
    }

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(HomeKeyListener listener) {
        this.listener = listener;
        // Each call makes a new receiver, and startWatch and stopWatch act on the latest one, so
        // set the listener before startWatch.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra(REASON);
                // Broadcasts without a reason are dropped, as are any arriving after the listener
                // has been set to null.
                if (reason == null || HomeKeyWatcher.this.listener == null) return;
                if (reason.equals(REASON_HOME_KEY)) {
                    HomeKeyWatcher.this.listener.onHomePressed();
                } else if (reason.equals(REASON_RECENT_APPS)) {
                    HomeKeyWatcher.this.listener.onHomeLongPressed();
                } else {
                    // Every reason other than the two known values goes here.
                    HomeKeyWatcher.this.listener.onInterruptPressed();
                }
            }
        };
    }

    public void startWatch() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatch() {
        if (receiver != null) {
            try {
                // The catch also lets stopWatch run twice in a row.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException notRegistered) {
                // stopWatch before startWatch: nothing to take down.
            }
        }
    }
}
