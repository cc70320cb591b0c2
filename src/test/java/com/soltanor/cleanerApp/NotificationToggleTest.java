/*
 * Checks the ongoing booster notification and its drawer toggle. The first main-screen launch
 * starts ShowNotificationService, which the test runs by hand to post an ongoing notification
 * whose button opens the boost scan screen. The service replaces the notification as the clock
 * moves on. Switching the drawer toggle off stops the service, whose destruction removes the
 * notification, and switching it on starts the service again.
 */
package com.soltanor.cleanerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.FrameLayout;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.ChooseScanningBoostActivity;
import com.soltanor.cleanerApp.Activity.MainActivity;
import com.soltanor.cleanerApp.Service.ShowNotificationService;
import com.soltanor.cleanerApp.constants.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationToggleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void drawerToggleTakesTheOngoingNotificationDownAndPutsItBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first launch switches the notification on.
        ServiceController<ShowNotificationService> service = startedService();
        Notification posted = shadowOf(manager).getNotification(PrefKeys.boosterNotificationId);
        // The posted notification carries the ongoing flag.
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The notification's RemoteViews are inflated into a frame so its booster button can be
        // clicked.
        posted.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.button_booster_noti).performClick();
        assertEquals(ChooseScanningBoostActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // After a minute the service has posted a new Notification object under the same id.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNotSame(posted, shadowOf(manager).getNotification(PrefKeys.boosterNotificationId));

        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START);
        // Switching off only asks the system to stop the service; the test then destroys it, and
        // only that teardown takes the notification down.
        main.findViewById(R.id.toggle_nav_notification).performClick();
        assertEquals(ShowNotificationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification(PrefKeys.boosterNotificationId));

        main.findViewById(R.id.toggle_nav_notification).performClick();
        startedService();
        assertNotNull(shadowOf(manager).getNotification(PrefKeys.boosterNotificationId));
    }

    /** Runs the ShowNotificationService that the app started (first). */
    private ServiceController<ShowNotificationService> startedService() {
        // Takes the first started service, which must be ShowNotificationService, then clears the
        // list so later checks see only new starts.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ShowNotificationService.class.getName(), intent.getComponent().getClassName());
        shadowOf(app).clearStartedServices();
        ServiceController<ShowNotificationService> service =
                Robolectric.buildService(ShowNotificationService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }
}
