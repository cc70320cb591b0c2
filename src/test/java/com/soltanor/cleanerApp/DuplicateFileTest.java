/*
 * These tests check the duplicate-file finder using real files under Robolectric's external
 * storage directory. The first test writes three identical files and one different file. It opens
 * the finder from the drawer, expects a single group, expands it, and runs the delete through
 * DuplicateFileService by hand. It expects one copy to stay and the done screen to report the
 * bytes freed. The second test checks that making a thumbnail leaves the image file closed, by
 * counting this process's open descriptors.
 */
package com.soltanor.cleanerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.DoneAdsActivity;
import com.soltanor.cleanerApp.Activity.DuplicateFileActivity;
import com.soltanor.cleanerApp.Activity.MainActivity;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.Service.DuplicateFileService;
import com.soltanor.cleanerApp.util.CleanHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DuplicateFileTest {

    @Test
    public void drawerOpensDuplicatesAndDeleteKeepsOneCopy() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The three copies sit in different folders but hold the same 4 bytes, so only their
        // content makes them duplicates.
        File[] copies = {new File(root, "a.txt"), new File(root, "Download/a.txt"), new File(root, "DCIM/b.txt")};
        for (File copy : copies) write(copy, "same");
        File other = new File(root, "other.txt");
        write(other, "diff");
        // AsyncTasks run inline, so the scan and delete work finish while the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        DuplicateFileService service = Robolectric.buildService(DuplicateFileService.class).create().get();
        // The binder is registered so that the activity's bindService reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DuplicateFileService.class), service.onBind(null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_item_duplicate_file).performClick();
        ActivityController<DuplicateFileActivity> screen = Robolectric.buildActivity(DuplicateFileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        DuplicateFileActivity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of looper time the scan is done and its progress dialog is expected to be
        // dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // One group of three, the last copy unticked.
        assertEquals("2 / 3", ((TextView) list.getChildAt(0).findViewById(R.id.txt_file_count)).getText().toString());

        list.getChildAt(0).performClick();
        // Expanding the group adds its three file rows under the header, giving 4 items.
        assertEquals(4, list.getAdapter().getItemCount());

        // Older started services are cleared, so the next one taken is the delete request.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.btnDelete).performClick();
        // Robolectric does not deliver started-service intents, so the request is passed straight
        // to onStartCommand.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        int left = 0;
        for (File copy : copies) left += copy.exists() ? 1 : 0;
        assertEquals(1, left);
        assertTrue(other.exists());
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoneAdsActivity.class.getName(), done.getComponent().getClassName());
        // Two copies of 4 bytes each were deleted: 2 * 4 = 8.
        assertEquals(8L, done.getLongExtra(DoneAdsActivity.EXTRA_CLEAN_SIZE, 0));
        screen.destroy();
        // Destroying the screen is expected to unbind the service.
        assertEquals(Collections.emptyList(), shadowOf(app).getBoundServiceConnections());
    }

    @Test
    public void imageCopyGetsItsThumbnailAndTheFileIsClosedAgain() throws Exception {
        File image = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real PNG is written so that decoding it gives a bitmap to use as a thumbnail.
            Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppInfo copy = new AppInfo(image.getPath(), image.getName(), image.length());
        CleanHelper.getIconByExtension(RuntimeEnvironment.getApplication(), image.getPath(), copy);
        assertEquals("Image", copy.getFileType());
        // The files this process holds open, as Linux lists them.
        int open = 0;
        // Each entry is a link to an open file, and getCanonicalFile resolves it to its target;
        // this works only on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalFile().equals(image.getCanonicalFile())) open++;
        }
        // A stream left open by the helper would still show up here as a descriptor for the image.
        assertEquals(0, open);
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
