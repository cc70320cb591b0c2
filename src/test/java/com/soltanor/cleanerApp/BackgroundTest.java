/*
 * Robolectric tests of background behaviour. The first sends a boot broadcast and checks that the
 * stored tree URI was emptied and that job 1 targets TestJobService. It then runs that service by
 * hand and expects one notification with a junk-size message, a finished job, and job 1 scheduled
 * again. The second expects AutoBoostActivity to start AutoBoostService and finish, and the
 * service to show an Auto Boost toast.
 */
package com.soltanor.cleanerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.soltanor.cleanerApp.Activity.AutoBoostActivity;
import com.soltanor.cleanerApp.Service.AutoBoostService;
import com.soltanor.cleanerApp.Service.TestJobService;
import com.soltanor.cleanerApp.constants.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void bootSchedulesDailyPushJobWhichPostsPushAndSchedulesNext() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(PrefKeys.cleanSettingPrefName, Context.MODE_PRIVATE);
        // Seeds a value so the test can see the boot receiver replace it.
        prefs.edit().putString(PrefKeys.uriKey, "content://sd/tree").commit();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is queued on the main looper; idling the looper runs the receivers before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", prefs.getString(PrefKeys.uriKey, null));
        JobInfo job = scheduler.getPendingJob(1);
        assertEquals(TestJobService.class.getName(), job.getService().getClassName());

        // Cancelling first means the final check can only pass if the service schedules job 1
        // itself.
        scheduler.cancelAll();
        TestJobService push = Robolectric.buildService(TestJobService.class).create().get();
        assertTrue(push.onStartJob(null));
        // The shadow reports whether the service called jobFinished during onStartJob.
        assertTrue(shadowOf(push).getIsJobFinished());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Expects a whole number of megabytes followed by the fixed sentence, for example 120 MB
        // of junk found. Clean your phone now!
        assertTrue(shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString()
                .matches("\\d+ MB of junk found\\. Clean your phone now!"));
        assertEquals(TestJobService.class.getName(), scheduler.getPendingJob(1).getService().getClassName());
    }

    @Test
    public void autoBoostActivityStartsServiceThatToastsAndFinishes() {
        AutoBoostActivity activity = Robolectric.buildActivity(AutoBoostActivity.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(AutoBoostService.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The activity's start request is only recorded, so the captured intent is replayed into a
        // service built here, with start id 1.
        Robolectric.buildService(AutoBoostService.class, started).create().startCommand(0, 1);
        assertEquals("Auto Boost", ShadowToast.getTextOfLatestToast());
    }
}
