/*
 * These tests check the CPU cooler screen from start to finish, and the arithmetic behind its
 * readings. One fake running service and a shadow that gives every process 2 MB give
 * CleanerMemoryService something to find. Its binder is registered for bindService, and AsyncTasks
 * run inline. The looper is advanced in two steps: one second for a temperature to show, then five
 * more for cooling to reach the done screen. A second launch covers the already-optimized path,
 * and a separate test covers CpuUsage and the temperature fallback.
 */
package com.soltanor.cleanerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Debug;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.CPUCoolerActivity;
import com.soltanor.cleanerApp.Activity.DoneAdsActivity;
import com.soltanor.cleanerApp.Object.CpuUsage;
import com.soltanor.cleanerApp.Service.CleanerMemoryService;
import com.soltanor.cleanerApp.cpu.CpuTemperatureReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CpuCoolerTest.ProcessMemoryShadow.class)
public class CpuCoolerTest {

    /** Robolectric's ActivityManager has no process memory: each process uses 2 MB. */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // 2048 KB is 2 MB, the same for every pid asked about.
            info.dalvikPss = 2048;
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Test
    public void coolsRunningAppsToDoneScreenThenReportsAlreadyOptimized() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName("com.other.app", "com.other.app.SyncService");
        running.process = "com.other.app";
        running.pid = 4321;
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        CleanerMemoryService service = Robolectric.buildService(CleanerMemoryService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CleanerMemoryService.class), service.onBind(null));
        // This must happen before the activity is built, so that its tasks run inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        ActivityController<CPUCoolerActivity> screen = Robolectric.buildActivity(CPUCoolerActivity.class).setup();
        CPUCoolerActivity cooler = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String temperature = ((TextView) cooler.findViewById(R.id.txt_cpu_temperature)).getText().toString();
        // The text is passed as the failure message, so a bad reading shows itself; the expected
        // form is digits, a dot and one digit.
        assertTrue(temperature, temperature.matches("\\d+\\.\\d"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five more seconds are enough for cooling to reach full progress and start the done
        // screen.
        assertEquals(100, ((ProgressBar) cooler.findViewById(R.id.progress_cooling)).getProgress());
        Intent done = shadowOf(cooler).getNextStartedActivity();
        assertEquals(DoneAdsActivity.class.getName(), done.getComponent().getClassName());
        // openDoneScreen shows the cleaned apps plus one.
        assertEquals(2, done.getIntExtra(DoneAdsActivity.EXTRA_CLEANED_COUNT, -1));
        // The cooler is expected to finish itself once the done screen starts.
        assertTrue(cooler.isFinishing());
        screen.destroy();
        // Destroying the screen is expected to release its binding to CleanerMemoryService.
        assertEquals(Collections.emptyList(), shadowOf(app).getBoundServiceConnections());

        // Opening the cooler again right away is expected to go straight to the done screen,
        // marked as already optimized, and to finish.
        CPUCoolerActivity again = Robolectric.buildActivity(CPUCoolerActivity.class).setup().get();
        done = shadowOf(again).getNextStartedActivity();
        assertTrue(done.getBooleanExtra(DoneAdsActivity.EXTRA_ALREADY_OPTIMIZED, false));
        assertTrue(again.isFinishing());
    }

    @Test
    public void usageIsBusyShareOfTicksAndUncomparableReadingsGiveZeroTemperature() {
        // The expected 75 matches deltas of 200 ticks of which 50 are idle: (200 - 50) / 200.
        assertEquals(75, CpuUsage.getUsage(new CpuUsage(100, 50), new CpuUsage(300, 100)));
        // Equal readings leave nothing to compare, and the usage is expected to come out negative.
        assertTrue(CpuUsage.getUsage(new CpuUsage(300, 100), new CpuUsage(300, 100)) < 0);
        // previousUsage is static, so a reading that cannot be compared to it is forced; the
        // temperature is then expected to be 0.
        CpuTemperatureReader.previousUsage = new CpuUsage(Long.MAX_VALUE, 0);
        assertEquals(0f, CpuTemperatureReader.calculateCpuTemperature(), 0f);
        // The static is reset so later tests in the same JVM start clean.
        CpuTemperatureReader.previousUsage = new CpuUsage(0L, 0L);
    }
}
