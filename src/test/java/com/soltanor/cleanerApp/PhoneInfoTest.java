/*
 * Checks the phone-info screen opened from the drawer. Memory, storage and build tags are faked
 * through Robolectric shadows, and the screen's OS, root, RAM and storage figures are checked
 * against them. The CPU line is then followed over real time: it must refresh while the screen is
 * resumed, stop after pause and stop, and start again after restart and resume.
 */
package com.soltanor.cleanerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.liulishuo.magicprogresswidget.MagicProgressBar;
import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.MainActivity;
import com.soltanor.cleanerApp.Activity.PhoneInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PhoneInfoTest {

    @Test
    public void drawerOpensPhoneInfoWithTheFiguresAndACpuLineThatRefreshes() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1 GB free of 4 GB means 3 GB in use, shown as "3 GB" and as a RAM bar at 3/4 = 0.75.
        memory.availMem = 1024L * 1024 * 1024;
        memory.totalMem = 4L * 1024 * 1024 * 1024;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 100 blocks in all, 60 free and 60 available: (100 - 60) / 100 = 0.4 of system storage
        // used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 60, 60);
        // Build tags test-keys make the screen report Rooted.
        ShadowBuild.setTags("test-keys");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_item_phone_info).performClick();
        ActivityController<PhoneInfoActivity> controller =
                Robolectric.buildActivity(PhoneInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PhoneInfoActivity info = controller.get();

        assertEquals("Android " + Build.VERSION.RELEASE, text(info, R.id.txt_system_os_version));
        assertEquals("Rooted", text(info, R.id.txt_root_state));
        assertEquals("3 GB", text(info, R.id.txt_ram_info));
        assertEquals(0.75f, ((MagicProgressBar) info.findViewById(R.id.progress_ram)).getPercent(), 0.001f);
        assertEquals(0.4f, ((MagicProgressBar) info.findViewById(R.id.progress_system_storage)).getPercent(), 0.001f);

        // The timer posts a CPU sample half a second after start, then every second; the main
        // thread only shows it, without waiting out the 360 ms between the two readings.
        for (int tick = 0; tick < 2; tick++) {
            ((TextView) info.findViewById(R.id.txt_cpu_info)).setText("");
            Thread.sleep(1000);
            long start = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idle();
            // Idling the main thread must take under 300 ms.
            assertTrue(System.nanoTime() - start < 300_000_000L);
            assertTrue(text(info, R.id.txt_cpu_info).matches("\\d+%"));
        }
        // Pause and stop must halt the timer: after more than a tick of real time the cleared line
        // stays empty.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) info.findViewById(R.id.txt_cpu_info)).setText("");
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(info, R.id.txt_cpu_info));

        // Back on the screen, the CPU line refreshes again.
        controller.restart().resume();
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(info, R.id.txt_cpu_info).matches("\\d+%"));
        controller.pause().stop();
    }

    private static String text(PhoneInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
