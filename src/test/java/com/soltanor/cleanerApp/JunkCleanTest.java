/*
 * Drives the junk clean end to end under Robolectric. Caches, an APK and folders are written to
 * emulated external storage. The main screen opens the scanning screen, whose bound services
 * report into the intent that the choose screen lists. A clean deletes what is ticked and opens
 * the done screen. Services are created by hand and registered for bindService, and runServices
 * interleaves main-looper tasks with delivering started-service intents, because Robolectric
 * starts no service by itself. Further tests cover the cache service's clean-all path, the done
 * screen's rating counter and the accessibility-driven powerful clean.
 */
package com.soltanor.cleanerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.ChooseScanningJunkActivity;
import com.soltanor.cleanerApp.Activity.DoneAdsActivity;
import com.soltanor.cleanerApp.Activity.MainActivity;
import com.soltanor.cleanerApp.Activity.ScanningJunkActivity;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.Object.AppScanGroup;
import com.soltanor.cleanerApp.Object.WhiteListApp;
import com.soltanor.cleanerApp.Service.AdvancedCacheService;
import com.soltanor.cleanerApp.Service.CleanerApkService;
import com.soltanor.cleanerApp.Service.CleanerCacheService;
import com.soltanor.cleanerApp.Service.MyAccessibilityService;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;
import com.soltanor.cleanerApp.database.WhiteListDatabaseHelper;
import com.soltanor.cleanerApp.dialog.EmptyFoldersDialog;
import com.soltanor.cleanerApp.dialog.FolderDetailDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();
    /**
     * Services created by serviceBinder, keyed by class name, so that runServices hands each
     * started intent to the same instance the activities bound to; a class missing here (the
     * unstarted AdvancedCacheService of the first test) never gets a start command.
     */
    private final Map<String, Service> services = new HashMap<>();

    @Before
    public void runTasksInline() {
        // Background work of every AsyncTask runs on the thread that executes it, so a scan or
        // clean finishes inside the looper task that began it and only its result callbacks stay
        // queued on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void scanListsJunkAndCleanFreesWhatIsTickedThenOpensTheDoneScreen() throws IOException {
        // Caches of 3000, 2000 and 700 bytes; write puts each one's bytes at cache/data/file.tmp,
        // so the sizes come from a nested file.
        write(cache("com.game.one"), 3000);
        write(cache("com.game.two"), 2000);
        write(cache("com.game.three"), 700);
        File apk = write(new File(storage, "Download/old.apk"), 1000);
        File emptyFolder = new File(storage, "Music/empty");
        emptyFolder.mkdirs();
        // Not an empty folder, though its only file has no extension.
        File letter = write(new File(storage, "Documents/Letters/README"), 10);
        // Empty at the scan, but holding a file by the time of the clean.
        File drafts = new File(storage, "Documents/Drafts");
        drafts.mkdirs();
        // Only com.game.one is installed, with a label, so the list names it "Game One" while the
        // other caches show their package names, as asserted below.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.game.one";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "com.game.one";
        installed.applicationInfo.nonLocalizedLabel = "Game One";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // The cache and APK services are created for real so their scans run, and registering
        // their binders lets the activities' bindService calls reach these very instances.
        bindable(CleanerCacheService.class, serviceBinder(CleanerCacheService.class));
        bindable(CleanerApkService.class, serviceBinder(CleanerApkService.class));
        // Not created: its overlay belongs to the powerful clean, tested below.
        bindable(AdvancedCacheService.class, new AdvancedCacheService().new LocalBinder());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_clean_junk_files).performClick();
        ActivityController<ScanningJunkActivity> scanningScreen = Robolectric.buildActivity(ScanningJunkActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ScanningJunkActivity scanning = scanningScreen.get();
        // Runs the scan: the scanning screen's work and the services' start commands alternate
        // until nothing is queued.
        runServices();
        Intent listIntent = shadowOf(scanning).getNextStartedActivity();
        // Once the scan is done the scanning screen starts the list screen and finishes itself;
        // destroying it runs its teardown before the list screen uses the same services.
        assertTrue(scanning.isFinishing());
        scanningScreen.destroy();
        Map<String, AppInfo> caches = new HashMap<>();
        // Keyed by display name, which is the installed label or else the package name.
        for (AppInfo info : group(listIntent, "clean_app_cache").getAppScans()) caches.put(info.getAppName(), info);
        assertEquals(3, caches.size());
        assertEquals(3000, caches.get("Game One").getCleanSize());
        assertEquals(2000, caches.get("com.game.two").getCleanSize());
        // The APK group keeps the file path in the package-name field and the file's 1000 bytes as
        // the group's kind size.
        assertEquals(apk.getPath(), group(listIntent, "clean_apk_files").getAppScans().get(0).getPackageName());
        assertEquals(1000, group(listIntent, "clean_apk_files").getCleanKindSize());
        // Music/empty is listed, Documents/Letters is not because README is inside it, and
        // Documents/Drafts is listed because it was empty when the scan ran.
        assertTrue(group(listIntent, "clean_empty_folders").getAppScans().contains(new AppInfo(emptyFolder.getPath())));
        assertFalse(group(listIntent, "clean_empty_folders").getAppScans().contains(new AppInfo(letter.getParent())));
        assertTrue(group(listIntent, "clean_empty_folders").getAppScans().contains(new AppInfo(drafts.getPath())));

        // Rows: 0 caches header, 1-3 caches, 4 empty folders header, 5 their row, 6 APK header, 7 the APK.
        ActivityController<ChooseScanningJunkActivity> listScreen =
                Robolectric.buildActivity(ChooseScanningJunkActivity.class, listIntent).setup();
        ChooseScanningJunkActivity list = listScreen.get();
        runServices();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        assertEquals(8, rows.getAdapter().getItemCount());
        // Which cache sorts first is not assumed: the name is read from row 1, and its white-list
        // button writes that app's package to the white-list database.
        String whiteListed = text(row(rows, 1), R.id.appName);
        row(rows, 1).findViewById(R.id.layout_add_to_white_list).performClick();
        runServices();
        assertTrue(new WhiteListDatabaseHelper(app).isIn(caches.get(whiteListed).getPackageName()));
        // Both names are read after the white-listing, because the rows below the header then show
        // other caches: the app now in row 2 gets unticked, the one now in row 1 stays ticked.
        String unticked = text(row(rows, 2), R.id.appName);
        String cleaned = text(row(rows, 1), R.id.appName);
        row(rows, 2).findViewById(R.id.checkBoxApp).performClick();
        // The empty-folders header opens EmptyFoldersDialog, and the APK header opens
        // FolderDetailDialog with the APK's path.
        row(rows, 4).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof EmptyFoldersDialog);
        ShadowDialog.getLatestDialog().dismiss();
        row(rows, 6).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FolderDetailDialog);
        assertEquals(apk.getPath(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_file_path)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // The freed size is the one ticked cache plus the 1000-byte APK, since empty folders add
        // nothing; if com.game.one stays ticked, that is 3000 + 1000 = 4000.
        long freed = caches.get(cleaned).getCleanSize() + 1000;
        assertEquals("Clean " + FileSizeUtils.convertFileSize(freed), text(list.getWindow().getDecorView(), R.id.txtClean));

        // Drafts gains a file after the scan, so the clean must look at each folder again and keep
        // this one.
        write(new File(drafts, "note.txt"), 10);
        list.findViewById(R.id.btnClean).performClick();
        runServices();
        // Advances the clock by a second so that main-looper posts the clean delayed also run.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        // Only the ticked cache, the APK and the still-empty folder are deleted; the unticked and
        // white-listed caches, the README folder and the refilled Drafts all remain.
        assertFalse(cache(caches.get(cleaned).getPackageName()).exists());
        assertTrue(cache(caches.get(unticked).getPackageName()).exists());
        assertTrue(cache(caches.get(whiteListed).getPackageName()).exists());
        assertFalse(apk.exists());
        assertFalse(emptyFolder.exists());
        assertTrue(letter.exists());
        assertTrue(drafts.exists());
        assertEquals("the unticked app stays listed", 4, rows.getAdapter().getItemCount());
        // The done screen gets the same freed total as the Clean button showed, as a long extra.
        Intent done = shadowOf(list).getNextStartedActivity();
        assertEquals(DoneAdsActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(freed, done.getLongExtra(DoneAdsActivity.EXTRA_CLEAN_SIZE, 0));
        assertEquals(FileSizeUtils.convertFileSize(freed) + " freed", doneScreenText(done));
        listScreen.destroy();
        // After the list screen is destroyed no service connection may stay bound, so every bind
        // from both screens must be undone.
        assertEquals(Collections.emptyList(), shadowOf(app).getBoundServiceConnections());
    }

    @Test
    public void cleaningEveryCacheScansAgainAndKeepsTheWhiteListedOnes() throws IOException {
        write(cache("com.game.one"), 3000);
        write(cache("com.kept.app"), 500);
        // The white-listed package must survive even a clean of every cache.
        new WhiteListDatabaseHelper(app).insertApp(new WhiteListApp("com.kept.app"));
        CleanerCacheService service = Robolectric.setupService(CleanerCacheService.class);
        // With clean_all_app_cache set, the service cleans caches it finds itself although the
        // passed list is empty, as the report below shows.
        service.onStartCommand(new Intent().putExtra("clean_app_cache", new ArrayList<AppInfo>())
                .putExtra("clean_all_app_cache", true), 0, 1);
        final List<String> reports = new ArrayList<>();
        // The listener is set after the start command and before cleanCache, so every progress and
        // completion report is captured.
        service.setOnActionCleanListener(new CleanerCacheService.CacheCleanListener() {
            public void onCleanCacheStarted(Context context) {
            }

            public void onCleanCacheProgressUpdated(Context context, String fileName, String count) {
                reports.add(fileName + " " + count);
            }

            public void onCleanCacheCompleted(Context context, boolean isSuccess) {
                reports.add("done " + isSuccess);
            }
        });
        service.cleanCache();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the cache that is not white-listed is reported, with count 1, followed by a
        // successful completion.
        assertEquals(Arrays.asList("com.game.one 1", "done true"), reports);
        assertFalse(cache("com.game.one").exists());
        assertTrue(cache("com.kept.app").exists());
    }

    @Test
    public void doneScreenAsksForTheRatingAfterTheFirstFinishedCleanOnly() {
        SharedPreferences prefs = app.getSharedPreferences(PrefKeys.cleanSettingPrefName, 0);
        // The already-optimized and nothing-to-clean screens leave the rating counter at 0, a
        // finished clean raises it from 0 to 1, and once it is 2 another finished clean leaves it
        // at 2.
        assertEquals("Your phone is already optimized",
                doneScreenText(new Intent().putExtra(DoneAdsActivity.EXTRA_ALREADY_OPTIMIZED, true)));
        assertEquals("Nothing to clean: your phone is clean",
                doneScreenText(new Intent().putExtra(DoneAdsActivity.EXTRA_NO_CLEAN_SIZE, true)));
        assertEquals(0, prefs.getInt(PrefKeys.rateUsKey, 0));
        assertEquals("3 apps closed", doneScreenText(new Intent().putExtra(DoneAdsActivity.EXTRA_CLEANED_COUNT, 3)));
        assertEquals(1, prefs.getInt(PrefKeys.rateUsKey, 0));
        prefs.edit().putInt(PrefKeys.rateUsKey, 2).commit();
        doneScreenText(new Intent().putExtra(DoneAdsActivity.EXTRA_CLEAN_SIZE, 10L));
        assertEquals(2, prefs.getInt(PrefKeys.rateUsKey, 0));
    }

    @Test
    public void powerfulCleanClearsEachCacheInTheSettingsThenOpensTheDoneScreen() throws IOException {
        write(cache("com.game.one"), 3000);
        write(cache("com.game.two"), 2000);
        // Switches accessibility on and pairs the accessibility service's clear-cache and storage
        // keys with the texts "Clear cache" and "Storage".
        BoostTest.accessibilityOn(app);
        BoostTest.settings(app, MyAccessibilityService.CLEAR_CACHE_STRING, "Clear cache",
                MyAccessibilityService.STORAGE_STRING, "Storage");
        bindable(CleanerCacheService.class, serviceBinder(CleanerCacheService.class));
        bindable(CleanerApkService.class, serviceBinder(CleanerApkService.class));
        // This time AdvancedCacheService is created, because it walks the per-app settings
        // screens, and its own binder is registered.
        ServiceController<AdvancedCacheService> advanced = Robolectric.buildService(AdvancedCacheService.class).create();
        bindable(AdvancedCacheService.class, advanced.get().onBind(null));
        MyAccessibilityService accessibility = Robolectric.buildService(MyAccessibilityService.class).create().get();

        ScanningJunkActivity scanning = Robolectric.buildActivity(ScanningJunkActivity.class).setup().get();
        runServices();
        ChooseScanningJunkActivity list = Robolectric.buildActivity(ChooseScanningJunkActivity.class,
                shadowOf(scanning).getNextStartedActivity()).setup().get();
        runServices();
        // The powerful clean opens the app-details settings screen of the first package with junk.
        list.findViewById(R.id.btn_powerful_junk_clean).performClick();
        runServices();
        assertEquals("package:com.game.one", shadowOf(app).getNextStartedActivity().getDataString());

        // The first app's clear-cache button is behind its storage entry; the second's shows at once.
        AccessibilityNodeInfo storage = BoostTest.show(accessibility, "Storage & cache", null);
        AccessibilityNodeInfo clear = BoostTest.show(accessibility, "Clear cache", null);
        // Each node gets one click, and a single back press follows the clear, after which the
        // next package's settings screen is opened.
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(storage).getPerformedActions());
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(clear).getPerformedActions());
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(accessibility).getGlobalActionsPerformed());
        runServices();
        assertEquals("package:com.game.two", shadowOf(app).getNextStartedActivity().getDataString());

        BoostTest.show(accessibility, "Clear cache", null);
        runServices();
        // After the last app the service stops itself.
        assertTrue(shadowOf(advanced.get()).isStoppedBySelf());
        advanced.destroy();
        Intent done = shadowOf(list).getNextStartedActivity();
        assertEquals(DoneAdsActivity.class.getName(), done.getComponent().getClassName());
        // Both caches count toward the result: 3000 + 2000 = 5000.
        assertEquals(5000, done.getLongExtra(DoneAdsActivity.EXTRA_CLEAN_SIZE, 0));
        // An ad that loads after the service is gone opens nothing more.
        Intent before = shadowOf(list).peekNextStartedActivity();
        advanced.get().ADLoaded();
        assertSame(before, shadowOf(list).peekNextStartedActivity());
    }

    /**
     * Builds a fresh done screen from the given extras and returns its result line; because each
     * call runs the screen's creation, each call can also change the rating counter.
     */
    private String doneScreenText(Intent intent) {
        DoneAdsActivity done = Robolectric.buildActivity(DoneAdsActivity.class, intent).setup().get();
        return text(done.getWindow().getDecorView(), R.id.txt_done_result);
    }

    private File cache(String packageName) {
        // The per-app cache directory on external storage.
        return new File(storage, "Android/data/" + packageName + "/cache");
    }

    private static File write(File file, int bytes) throws IOException {
        // A path named cache is a directory: its bytes go to cache/data/file.tmp and the directory
        // itself is returned, so callers test the whole directory's existence. Any other path is
        // written as the file itself.
        File target = file.getName().equals("cache") ? new File(file, "data/file.tmp") : file;
        target.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private IBinder serviceBinder(Class<? extends Service> type) {
        // The service is created and started before it is bound, and kept so that runServices can
        // deliver its later start intents.
        Service service = Robolectric.setupService(type);
        services.put(type.getName(), service);
        return service.onBind(null);
    }

    /** Lets bindService reach the service, as the system would. */
    private void bindable(Class<? extends Service> type, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), binder);
    }

    /** Runs the main looper, handing every started service its start intent before the next task. */
    private void runServices() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            // Started intents are drained before every task, since a task may start a service
            // whose start command has to run before the next task; intents for classes not in
            // services are dropped.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                Service service = services.get(started.getComponent().getClassName());
                if (service != null) service.onStartCommand(started, 0, 1);
            }
            // Returns only when no start is pending and no task is queued.
            if (looper.isIdle()) return;
            looper.runOneTask();
        }
    }

    private static AppScanGroup group(Intent intent, String name) {
        // Each scan kind travels as a serialized AppScanGroup under its own extra key.
        return (AppScanGroup) intent.getSerializableExtra(name);
    }

    private static View row(RecyclerView rows, int position) {
        // Only rows already laid out have a view holder, so position must be one the list has
        // shown.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
