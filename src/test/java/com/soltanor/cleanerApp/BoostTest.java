/*
 * These tests drive the phone booster through its activity and two services under Robolectric. Two
 * fake running services with pids 30 and 10 stand in for other apps, and the ProcessMemory shadow
 * turns each pid into that many MB, so every size on screen can be predicted. setUp creates
 * CleanerMemoryService and AdvancedBoosterService once and registers their binders, so the
 * activity's bindService calls reach these same instances. Each test then opens
 * ChooseScanningBoostActivity, clicks, drains the main looper, and reads the started services,
 * activities and broadcasts back from the application shadow. Whether the Settings package has a
 * force-stop label decides which boost path runs.
 */
package com.soltanor.cleanerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Debug;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.ChooseScanningBoostActivity;
import com.soltanor.cleanerApp.Activity.DoneAdsActivity;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.Service.AdvancedBoosterService;
import com.soltanor.cleanerApp.Service.CleanerMemoryService;
import com.soltanor.cleanerApp.Service.MyAccessibilityService;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.cpu.AccessibilityUtils;
import com.soltanor.cleanerApp.adapter.holder.AppAdsChildViewHolder;
import com.soltanor.cleanerApp.database.WhiteListDatabaseHelper;
import com.soltanor.cleanerApp.event.ScanItemPosition;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The phone booster as a user drives it, with the accessibility service switched on: the normal
 * boost where the Settings app has no force-stop label, the advanced one where it has.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTest.ProcessMemory.class)
public class BoostTest {
    /** Robolectric's ActivityManager answers no process memory: each pid uses pid MB here. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.otherPss = pids[0] * 1024;
            return new Debug.MemoryInfo[]{info};
        }
    }

    /**
     * The Robolectric application; a fresh one is used for each test.
     */
    Application app;
    /**
     * Controllers are kept rather than just the services, so tests can deliver start commands and
     * call destroy on the same instance that was bound.
     */
    ServiceController<CleanerMemoryService> memory;
    ServiceController<AdvancedBoosterService> booster;
    ActivityController<ChooseScanningBoostActivity> screen;
    /**
     * Filled by onRowTap only while the test is registered on the default EventBus.
     */
    final List<ScanItemPosition> rowTaps = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks run inline on the calling thread, so scan results are ready as soon as the
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        accessibilityOn(app);
        // Through ProcessMemory these pids become 30 MB and 10 MB, which is why the rows read "30
        // MB" then "10 MB".
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(
                running("com.example.big", 30), running("com.example.small", 10)));
        memory = Robolectric.buildService(CleanerMemoryService.class).create();
        booster = Robolectric.buildService(AdvancedBoosterService.class).create();
        // The binder is taken with a null intent; it is registered for the service's explicit
        // intent in bind.
        bind(CleanerMemoryService.class, memory.get().onBind(null));
        bind(AdvancedBoosterService.class, booster.get().onBind(null));
    }

    /**
     * The process name equals the package, and the service class is the package plus ".Sync".
     */
    static ActivityManager.RunningServiceInfo running(String pkg, int pid) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(pkg, pkg + ".Sync");
        info.process = pkg;
        info.pid = pid;
        return info;
    }

    /**
     * Only a bindService whose intent names this exact service class gets the binder; any other
     * intent stays unbound.
     */
    void bind(Class<?> service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                new ComponentName(app, service), binder);
    }

    /** Overlays allowed and this app's accessibility service switched on. */
    static void accessibilityOn(Application app) {
        ShadowSettings.setCanDrawOverlays(true);
        ContentResolver resolver = app.getContentResolver();
        // Both settings are written: the enabled flag, and the flattened component of
        // MyAccessibilityService as the enabled list.
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, MyAccessibilityService.class).flattenToString());
    }

    /** The Settings app with these labels, given as string name then text. */
    static void settings(Application app, final String... labels) {
        // The package must be registered before its resources are put in place, or the lookup by
        // SETTINGS_PACKAGE finds no app.
        shadowOf(app.getPackageManager()).addPackage(AccessibilityUtils.SETTINGS_PACKAGE);
        Resources own = app.getResources();
        ShadowPackageManager.resources.put(AccessibilityUtils.SETTINGS_PACKAGE,
                new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String type, String pkg) {
                        // Gives the id as index + 1, which points at the text that follows the
                        // name; for ("X", "Force stop"), "X" gives 1 and getString(1) is "Force
                        // stop". A name not in the list gives 0.
                        return Arrays.asList(labels).indexOf(name) + 1;
                    }

                    @Override
                    public String getString(int id) {
                        return labels[id];
                    }
                });
    }

    /** Opens the booster; its memory group shows expanded when the scan is over. */
    ChooseScanningBoostActivity scan() {
        // setup runs create, start and resume, which begins the scan.
        screen = Robolectric.buildActivity(ChooseScanningBoostActivity.class).setup();
        // 100 ms of looper time lets the scan's posted UI updates run before rows are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return screen.get();
    }

    static View row(ChooseScanningBoostActivity activity, int position) {
        // The row must already be laid out; otherwise the holder lookup returns null and itemView
        // throws.
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void whiteListedAppLeavesTheListAndBoostEndsOnDoneScreen() {
        ChooseScanningBoostActivity activity = scan();
        // Row 0 is the group header, and the app rows follow it largest first.
        assertEquals("Memory", text(row(activity, 0), R.id.txtListItemAppParent));
        assertEquals("30 MB", text(row(activity, 1), R.id.sizeDataClean));
        assertEquals("10 MB", text(row(activity, 2), R.id.sizeDataClean));

        // Whitelisting the 10 MB app is expected to store it in the database, set its preference
        // to 1, drop the list from three items to two, and leave 30 MB on the boost button.
        row(activity, 2).findViewById(R.id.layout_add_to_white_list).performClick();
        assertTrue(new WhiteListDatabaseHelper(app).isIn("com.example.small"));
        assertEquals(1, app.getSharedPreferences(PrefKeys.cleanSettingPrefName, 0).getInt("com.example.small", 0));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Boost 30 MB", text(activity.getWindow().getDecorView(), R.id.txtClean));

        // Accessibility off: the bottom sheet offers it, and "Not now" runs the normal boost.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        activity.findViewById(R.id.btnClean).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_not_now).performClick();
        Intent clean;
        // Other services may have been started first, so intents are skipped until the one
        // carrying "clean_app_memory" turns up; if none comes, the null intent makes the loop
        // throw.
        do clean = shadowOf(app).getNextStartedService(); while (!clean.hasExtra("clean_app_memory"));
        // Robolectric does not run started services itself, so the intent is handed to the
        // instance created in setUp.
        memory.withIntent(clean).startCommand(0, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoneAdsActivity.class.getName(), done.getComponent().getClassName());
        // 30L << 20 is 31457280 bytes, that is 30 MB: the whitelisted 10 MB app is left out.
        assertEquals(30L << 20, done.getLongExtra(DoneAdsActivity.EXTRA_CLEAN_SIZE, 0));
        screen.destroy();
        // Destroying the activity is expected to unbind both services.
        assertEquals(Collections.emptyList(), shadowOf(app).getBoundServiceConnections());

        // Boosted minutes ago: the booster goes straight to the done screen.
        ChooseScanningBoostActivity again = Robolectric.buildActivity(ChooseScanningBoostActivity.class).setup().get();
        assertTrue(shadowOf(again).getNextStartedActivity().getBooleanExtra(DoneAdsActivity.EXTRA_NO_CLEAN_SIZE, false));
    }

    @Test
    public void promotionRowInARecycledHolderPostsNoAppTapAndSurvivesAMissingStore() {
        ChooseScanningBoostActivity activity = scan();
        // The holder at position 1 normally shows the 30 MB app; binding a promotion into it
        // mimics a recycled holder.
        AppAdsChildViewHolder holder = (AppAdsChildViewHolder) ((RecyclerView) activity.findViewById(R.id.recyclerView))
                .findViewHolderForAdapterPosition(1);
        AppInfo promotion = new AppInfo("ads_app");
        // Kind 5 is the value this test uses for a promotion row.
        promotion.setAppScanKind(5);
        holder.bind(promotion, 1);
        // Registration covers only the click, so no other event reaches rowTaps.
        EventBus.getDefault().register(this);
        holder.itemView.performClick();
        EventBus.getDefault().unregister(this);
        assertEquals(Collections.emptyList(), rowTaps);

        // With checkActivities on, starting an intent that no activity resolves throws, as it does
        // on a device without the store. The install click must still record 1 under appAdsKey.
        shadowOf(app).checkActivities(true);
        holder.itemView.findViewById(R.id.btn_ads_install).performClick();
        assertEquals(1, app.getSharedPreferences(PrefKeys.cleanSettingPrefName, 0).getInt(PrefKeys.appAdsKey, 0));
    }

    @Subscribe
    public void onRowTap(ScanItemPosition tap) {
        rowTaps.add(tap);
    }

    @Test
    public void advancedBoostOpensEachAppsDetailsInTurnThenTheDoneScreen() {
        // With a force-stop label present, the clean button starts the advanced boost rather than
        // the normal one.
        settings(app, MyAccessibilityService.FORCE_STOP_STRING, "Force stop");
        ChooseScanningBoostActivity activity = scan();
        activity.findViewById(R.id.btnClean).performClick();
        // The details screen opens first for the larger app.
        assertEquals("package:com.example.big", shadowOf(app).getNextStartedActivity().getDataString());

        // This broadcast tells the booster that the shown app is done, so it moves to the next
        // one.
        app.sendBroadcast(new Intent("BROADCAST_ACCESSIBILITY"));
        ShadowLooper.idleMainLooper();
        assertEquals("package:com.example.small", shadowOf(app).getNextStartedActivity().getDataString());

        app.sendBroadcast(new Intent("BROADCAST_ACCESSIBILITY"));
        ShadowLooper.idleMainLooper();
        // After the last app the service is expected to stop itself; Robolectric does not then
        // destroy it, so booster.destroy is called explicitly.
        assertTrue(shadowOf(booster.get()).isStoppedBySelf());
        booster.destroy();
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoneAdsActivity.class.getName(), done.getComponent().getClassName());
        // 40 MB is the sum of both apps, 30 + 10.
        assertEquals(40L << 20, done.getLongExtra(DoneAdsActivity.EXTRA_CLEAN_SIZE, 0));
        assertTrue(app.getSharedPreferences(PrefKeys.cleanSettingPrefName, 0).contains(PrefKeys.timeBoostKey));
        // An ad that loads after the booster is gone opens nothing more.
        booster.get().ADLoaded();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void scanIsReportedRunningUntilItEnds() {
        // The flag is expected to be set synchronously, and cleared only by work that runs when
        // the looper is idled.
        memory.get().scanRunProcess();
        assertTrue(memory.get().isScanning());
        ShadowLooper.idleMainLooper();
        assertFalse(memory.get().isScanning());
    }

    @Test
    public void accessibilityServiceForceStopsTheAppShownThenGoesBack() {
        settings(app, MyAccessibilityService.FORCE_STOP_STRING, "Force stop");
        // Only create runs here; onServiceConnected is protected, so reflection calls it.
        MyAccessibilityService service = Robolectric.buildService(MyAccessibilityService.class).create().get();
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        assertTrue(lastBroadcast().getBooleanExtra("SHOULD_BOOST", false));
        // The state broadcast switches the service into force-stopping before any window event
        // arrives.
        app.sendBroadcast(new Intent("BROADCAST_CHANGE_STATE").putExtra("STATE", MyAccessibilityService.FORCE_STOP_STATE));
        ShadowLooper.idleMainLooper();

        // On the app details screen the Force stop button is expected to be clicked with no back
        // press.
        AccessibilityNodeInfo stop = show(service, "Force stop", null);
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(stop).getPerformedActions());
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());

        // The confirm dialog's positive button, android:id/button1, is expected to be clicked,
        // then one back press and BROADCAST_ACCESSIBILITY, the same broadcast the advanced boost
        // test sends by hand.
        AccessibilityNodeInfo ok = show(service, "OK", "android:id/button1");
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(ok).getPerformedActions());
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
        assertEquals("BROADCAST_ACCESSIBILITY", lastBroadcast().getAction());
    }

    Intent lastBroadcast() {
        // Throws if nothing has been broadcast yet.
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /** A Settings screen with one button comes up; the button is returned. */
    static AccessibilityNodeInfo show(MyAccessibilityService service, String text, String id) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        // The root carries the Settings package name so the event looks like it comes from
        // Settings.
        root.setPackageName(AccessibilityUtils.SETTINGS_PACKAGE);
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setText(text);
        button.setViewIdResourceName(id);
        // The button is clickable and enabled so that it can be clicked.
        button.setClickable(true);
        button.setEnabled(true);
        shadowOf(root).addChild(button);
        shadowOf(service).setRootInActiveWindow(root);
        // A window-state change makes the service look at the new root in the active window.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        return button;
    }
}
