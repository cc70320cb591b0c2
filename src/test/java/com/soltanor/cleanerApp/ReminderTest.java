/*
 * Checks the daily clean-up reminders. The main screen starts ReminderService, run here by hand,
 * which schedules two daily alarms: the clean reminder first, then the booster. The drawer toggle
 * stops the service, whose destruction cancels both alarms, and switching it on schedules them
 * again. Firing each alarm posts a notification whose button starts a service that cleans or
 * boosts, removes the notification and shows a toast. A second test draws each reminder's text in
 * several languages and checks that none reaches the bitmap's right edge.
 */
package com.soltanor.cleanerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.FrameLayout;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.MainActivity;
import com.soltanor.cleanerApp.BroadcastReceiver.NotificationBoosterReceiver;
import com.soltanor.cleanerApp.BroadcastReceiver.NotificationCleanReceiver;
import com.soltanor.cleanerApp.Service.CleanerCacheService;
import com.soltanor.cleanerApp.Service.CleanerMemoryService;
import com.soltanor.cleanerApp.Service.ReminderService;
import com.soltanor.cleanerApp.Notification.RemindNotification;
import com.soltanor.cleanerApp.constants.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void drawerToggleCancelsAndReschedulesRemindersWhoseButtonsClean() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen starts more than one service, so startedService skips ahead to
        // ReminderService.
        ServiceController<ReminderService> service = startedService();
        assertDailyReminders();

        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START);
        // Switching off only asks the system to stop the service; its destruction is what must
        // cancel both alarms.
        main.findViewById(R.id.toggle_nav_clean_up_reminder).performClick();
        assertEquals(ReminderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        main.findViewById(R.id.toggle_nav_clean_up_reminder).performClick();
        startedService();
        List<ScheduledAlarm> scheduled = assertDailyReminders();

        // A file in the app's own external cache directory, which the clean reminder's button must
        // delete.
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/cache");
        assertTrue(new File(cache, "thumbs").mkdirs());
        Files.write(new File(cache, "thumbs/a.tmp").toPath(), new byte[]{1});
        assertEquals(app.getString(R.string.toast_cache_cleaned),
                tapReminderButton(scheduled.get(0), PrefKeys.cleanReminderId, CleanerCacheService.class));
        assertFalse(new File(cache, "thumbs/a.tmp").exists());
        // The booster reminder's button runs CleanerMemoryService and shows the boosted toast.
        assertEquals(app.getString(R.string.toast_boosted),
                tapReminderButton(scheduled.get(1), PrefKeys.boosterReminderId, CleanerMemoryService.class));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachReminderLineFitsTheNotificationInEveryLanguage() {
        // Every language is checked against both reminders.
        for (String language : new String[]{"en", "es", "de", "fr", "ru", "tr", "vi"}) {
            Configuration config = new Configuration(app.getResources().getConfiguration());
            config.setLocale(new Locale(language));
            Context localized = app.createConfigurationContext(config);
            for (int key : new int[]{PrefKeys.cleanReminderId, PrefKeys.boosterReminderId}) {
                // Draws the reminder's text into a bitmap; a transparent pixel in the last column
                // on every row means no line of text reached the right edge.
                Bitmap lines = new RemindNotification(localized, key).buildTextNotiRemind(key);
                for (int y = 0; y < lines.getHeight(); y++) {
                    assertEquals(language + " " + key, 0, Color.alpha(lines.getPixel(lines.getWidth() - 1, y)));
                }
            }
        }
    }

    /**
     * Fires the reminder's alarm, taps the button of the notification it posts, runs the service
     * that starts and returns the toast it shows once the notification is gone.
     */
    private String tapReminderButton(ScheduledAlarm alarm, int id, Class<? extends Service> serviceClass) {
        // The alarm's broadcast makes its receiver post the reminder notification under the given
        // id.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The notification's RemoteViews are inflated into a frame so its button can be clicked,
        // which starts the service checked below.
        shadowOf(notifications).getNotification(id).contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.button_remind_noti).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
        // Background work of the started service runs on the calling thread, because this class
        // sets no executor in advance.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The service has removed the notification by the time the main looper is idle.
        assertNull(shadowOf(notifications).getNotification(id));
        return ShadowToast.getTextOfLatestToast();
    }

    /** The clean reminder comes before the booster one, each once a day. */
    private List<ScheduledAlarm> assertDailyReminders() {
        // Alarms come in scheduling order, which is checked before their repeat interval.
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertEquals(NotificationCleanReceiver.class.getName(), receiverOf(scheduled.get(0)));
        assertEquals(NotificationBoosterReceiver.class.getName(), receiverOf(scheduled.get(1)));
        for (ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        }
        return scheduled;
    }

    private static String receiverOf(ScheduledAlarm alarm) {
        // Each alarm's operation holds the intent it will send, whose component names the
        // receiver.
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
    }

    /** Runs the ReminderService that the app started. */
    private ServiceController<ReminderService> startedService() {
        Intent intent;
        // Skips services started before ReminderService; if it never started, the null intent ends
        // the test with an exception.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(ReminderService.class.getName()));
        // Clears the remaining starts so that the next call sees only later ones.
        shadowOf(app).clearStartedServices();
        return Robolectric.buildService(ReminderService.class, intent).create().startCommand(0, 1);
    }
}
