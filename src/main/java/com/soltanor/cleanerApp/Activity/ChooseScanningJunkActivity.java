/*
 * Shows junk found by an earlier scan as three expandable groups (app caches, empty folders, APK
 * files) read from the launching Intent, and lets the user tick entries and clean them. Tick,
 * whitelist and row-click events arrive over EventBus while the activity is started; their flat
 * adapter positions are turned into per-group indices using the visible child counts. The clean
 * button starts and binds the cache service. That service's completion callback starts the APK
 * service with the ticked APK files and, when ticked, the empty folders. Progress callbacks fill
 * 0–72% and then 72–100% of the bar and remove cleaned rows, and the final callback hands the
 * cleaned size to the ad manager, whose callbacks open the done screen.
 */
package com.soltanor.cleanerApp.Activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Base.BaseChooseScanningActivity;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.Object.AppScanGroup;
import com.soltanor.cleanerApp.Object.WhiteListApp;
import com.soltanor.cleanerApp.Service.AdvancedCacheService;
import com.soltanor.cleanerApp.Service.CleanerApkService;
import com.soltanor.cleanerApp.Service.CleanerCacheService;
import com.soltanor.cleanerApp.adapter.AppExpandableAdapter;
import com.soltanor.cleanerApp.database.WhiteListDatabaseHelper;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.cpu.AccessibilityUtils;
import com.soltanor.cleanerApp.cpu.AdManager;
import com.soltanor.cleanerApp.dialog.AccessibilityGuideDialog;
import com.soltanor.cleanerApp.dialog.FolderDetailDialog;
import com.soltanor.cleanerApp.event.PackageItem;
import com.soltanor.cleanerApp.event.ScanItem;
import com.soltanor.cleanerApp.event.ScanItemPosition;
import com.soltanor.cleanerApp.event.ScanKindCheck;
import com.soltanor.cleanerApp.util.ScanListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the listener interfaces of both cleaning services and of the ad manager, so their
 * callbacks report progress and completion straight into this activity.
 */
public class ChooseScanningJunkActivity extends BaseChooseScanningActivity implements CleanerApkService.CleanActionListener, CleanerCacheService.CacheCleanListener, AdManager.AdListener {
    private CleanerCacheService cacheService;
    private CleanerApkService apkService;
    private AdvancedCacheService advancedService;
    private WhiteListDatabaseHelper whiteListManager;
    private ArrayList<AppInfo> cacheApps = new ArrayList<>();
    private ArrayList<AppInfo> emptyFolders = new ArrayList<>();
    private ArrayList<AppInfo> apkFiles = new ArrayList<>();
    private RecyclerView recyclerView;
    private List<AppScanGroup> scanGroups;
    private AppExpandableAdapter adapter;
    /**
     * Initial groups carrying kind codes 0, 2 and 3. getIconToDisplay replaces all three with the
     * groups from the Intent, and the same codes pick the branches in the event handlers.
     */
    private AppScanGroup cacheGroup = new AppScanGroup(0L, true, cacheApps, 0);
    private AppScanGroup emptyFolderGroup = new AppScanGroup(0L, true, emptyFolders, 2);
    private AppScanGroup apkGroup = new AppScanGroup(0L, true, apkFiles, 3);
    /**
     * The empty-folder list as it came from the Intent, before icons were attached. It is what
     * goes to the APK service, what the folder dialog shows and what is summed into the cleaned
     * size.
     */
    private ArrayList<AppInfo> emptyFolderList = new ArrayList<>();

    /**
     * Built when a clean starts and then read by the progress callbacks as denominators and by
     * onCleanApkCompleted for the cleaned size.
     */
    private ArrayList<AppInfo> selectedCacheApps;
    private ArrayList<AppInfo> selectedApkFiles;

    /**
     * Number of child rows each group currently shows: the full list size while the group is
     * expanded, 0 while it is collapsed. The event handlers need these to turn flat adapter
     * positions into list indices.
     */
    private int cacheAppCount;
    private int emptyFolderCount;
    private int apkFileCount;

    /**
     * Written from the service callbacks and read later inside runnables posted to the handler, so
     * each runnable sees the latest value, not the one current when it was posted.
     */
    private int cleanedCount = 0;
    private int progressPercent = 0;
    private ProgressBar progressBar;
    private TextView percentText;
    private Button cleanButton;
    /**
     * Created with no Looper argument while the activity is being built, so it posts to the main
     * thread, where the progress bar and adapter are updated.
     */
    private Handler handler = new Handler();

    /**
     * cleaningStarted is set by startClean and apkCleanStarted once the APK phase begins. Together
     * with advancedCleanStarted they tell onBackPressed and onDestroy which service connections to
     * drop or unbind.
     */
    private boolean cleaningStarted = false;
    private boolean apkCleanStarted = false;
    private boolean advancedCleanStarted = false;

    AdManager adManager;

    /**
     * The first call creates the manager. Every later call, such as the one on each onResume,
     * reloads its ad instead of creating a new manager.
     */
    private void initAdManager() {
        if (adManager == null) {
            adManager = new AdManager(this, this);
        } else {
            adManager.reloadAd();
        }
    }

    /**
     * open done activity
     */
    private void openDoneActivity() {
        // A positive cleanSize is passed on to the done screen; zero or a missing manager sends
        // only the no-size flag. finish() keeps this screen out of the back stack.
        Intent doneIntent = new Intent(getApplicationContext(), DoneAdsActivity.class);
        if (getAdManager() != null && (getAdManager().cleanSize > 0)) {
            doneIntent.putExtra(DoneAdsActivity.EXTRA_CLEAN_SIZE, getAdManager().cleanSize);
        } else {
            doneIntent.putExtra(DoneAdsActivity.EXTRA_NO_CLEAN_SIZE, true);
        }
        startActivity(doneIntent);
        finish();
    }

    /**
     * Lazily creates the manager so that callers such as initDraw, which runs before the first
     * onResume, never get null.
     */
    private AdManager getAdManager() {
        if (adManager == null) {
            initAdManager();
        }
        return adManager;
    }

    @Override
    public void ADIsClosed() {
        // The done screen opens only when the ad was meant to be shown.
        if (getAdManager().shouldShowAd) {
            openDoneActivity();
        }
    }

    @Override
    public void ADLoaded() {
        // Shows the loaded ad only when the manager's shouldShowAd flag is set.
        if (getAdManager().shouldShowAd) {
            getAdManager().showAd();
        }
    }
    /**
     * Connecting registers this activity as the listener and starts the cache clean only if the
     * service is not already cleaning, so binding again to a running service does not restart the
     * job.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CleanerCacheService.CacheBinder binder = (CleanerCacheService.CacheBinder) service;
            cacheService = binder.getService();
            cacheService.setOnActionCleanListener(ChooseScanningJunkActivity.this);
            if (!cacheService.isCleaning()) {
                cacheService.cleanCache();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaches the listener before dropping the reference, so the service stops calling
            // back into this activity.
            cacheService.setOnActionCleanListener(null);
            cacheService = null;
        }
    };
    /**
     * Same pattern as the cache connection, for the APK and empty-folder phase started from
     * onCleanCacheCompleted.
     */
    private ServiceConnection apkConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CleanerApkService.LocalBinder binder = (CleanerApkService.LocalBinder) service;
            apkService = binder.getService();
            apkService.setOnCleanActionListener(ChooseScanningJunkActivity.this);
            if (!apkService.isCleaning()) {
                apkService.cleanApk();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            apkService.setOnCleanActionListener(null);
            apkService = null;
        }
    };

    /**
     * Only keeps a reference to the advanced service. It is bound with flags 0 in onResume, so it
     * relies on the startService call made just before to create the service.
     */
    private ServiceConnection advancedConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            AdvancedCacheService.LocalBinder binder = (AdvancedCacheService.LocalBinder) iBinder;
            Log.d("ChooseJunkActivity", "bind service listener");
            advancedService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            advancedService = null;
        }
    };

    /**
     * Reads the three groups from the Intent extras, attaches icons and rebuilds the groups around
     * the iconed lists. It must run before initDraw, which builds the adapter from scanGroups.
     */
    public void getIconToDisplay() {
        cacheGroup = (AppScanGroup) getIntent().getSerializableExtra("clean_app_cache");
        apkGroup = (AppScanGroup) getIntent().getSerializableExtra("clean_apk_files");
        emptyFolderGroup = (AppScanGroup) getIntent().getSerializableExtra("clean_empty_folders");

        // The list is taken before the icon step; emptyFolders is the list returned by
        // setIconToEmptyFolder.
        emptyFolderList = emptyFolderGroup.getAppScans();

        cacheApps = ScanListUtils.setIconToApps(getApplicationContext(), cacheGroup);
        emptyFolders = ScanListUtils.setIconToEmptyFolder(getApplicationContext(), emptyFolderList);
        apkFiles = ScanListUtils.setIconToApps(getApplicationContext(), apkGroup);

        cacheGroup.setAppScans(cacheApps);
        apkGroup.setAppScans(apkFiles);
        emptyFolderGroup.setAppScans(emptyFolders);

        // This order sets the adapter's parent indices (0 cache, 1 empty folders, 2 APK) that
        // every notify call below uses.
        scanGroups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);

        // Counts start at the full sizes, matching groups that show all their children.
        cacheAppCount = cacheApps.size();
        emptyFolderCount = emptyFolders.size();
        apkFileCount = apkFiles.size();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_scanning_junk;
    }

    public void initDraw() {
        // Sets up the whitelist database, the list, the clean button and the progress views, then
        // refreshes the summary texts from scanGroups.
        whiteListManager = new WhiteListDatabaseHelper(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new AppExpandableAdapter(this, scanGroups);
        // Keeps the visible child counts in step with the list. For example, collapsing the cache
        // group sets cacheAppCount to 0, so later folder and APK positions shift up by that
        // group's size.
        adapter.setExpandCollapseListener(new com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onListItemExpanded(int position) {
                if (position == 0)
                    cacheAppCount = cacheApps.size();
                else if (position == 1)
                    emptyFolderCount = emptyFolders.size();
                else if (position == 2)
                    apkFileCount = apkFiles.size();
            }

            @Override
            public void onListItemCollapsed(int position) {
                if (position == 0)
                    cacheAppCount = 0;
                else if (position == 1)
                    emptyFolderCount = 0;
                else if (position == 2)
                    apkFileCount = 0;
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        ScanListUtils.setCleanBtnBehaviorWhenScroll(recyclerView, this);
        cleanButton = (Button) findViewById(R.id.btnClean);
        cleanButton.setOnClickListener(cleanListener);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_Cleaning);
        percentText = (TextView) findViewById(R.id.percent_cleaning);
        ScanListUtils.changeTextSizeSuggestedClean(this, scanGroups);
        ScanListUtils.changeTextSizeChoosingTotal(this, cacheGroup, emptyFolderGroup, apkGroup);
//        show the powerful junk clean button when the cache entry can be found in the settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AccessibilityUtils.canFindStringCacheInSetting(getApplicationContext())) {
                findViewById(R.id.btn_powerful_junk_clean).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_powerful_junk_clean).setOnClickListener(advancedCleanListener);
            }
        }
        // With nothing suggested there is no clean to wait for, so completion is reported to the
        // ad manager straight away.
        if (ScanListUtils.computeSizeCleanSuggested(cacheGroup, emptyFolderGroup, apkGroup) == 0) {
            getAdManager().completed();
        }
    }

    View.OnClickListener advancedCleanListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startAdvancedClean();
        }
    };

    View.OnClickListener cleanListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startClean();
        }
    };

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Context context = this.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(PrefKeys.cleanSettingPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();

        // On success, the returned URI is saved in the clean-settings preferences together with a
        // flag that a persistable grant was taken. The grant is then taken with only the read and
        // write bits the result Intent actually carries.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            ed.putString(PrefKeys.uriKey, uri.toString());
            ed.putBoolean(PrefKeys.takePersistableUriPermissionKey, true);
            ed.apply();
            // If the returned flags hold only FLAG_GRANT_READ_URI_PERMISSION, takeFlags is just
            // that bit, and only read access is made persistable.
            int takeFlags = data.getFlags() &
                    (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(uri, takeFlags);
        }
    }

    @Subscribe
    public void onAddWhiteListEvent(PackageItem packageItem) {
        if (!whiteListManager.isIn(packageItem.getPackageName())) {
            Log.d("ChooseJunkActivity", packageItem.getPackageName() + " add to white list, position: " + packageItem.getPosition());
            whiteListManager.insertApp(new WhiteListApp(packageItem.getPackageName()));
            // Flat position 0 is the cache group's header, so cache children start at 1. For
            // example, position 3 maps to index 2.
            int position = packageItem.getPosition() - 1;
            // The item is unticked before it is removed so that the group's selected totals drop
            // by its size.
            ScanListUtils.unCheckItem(cacheApps, position, cacheGroup, getApplicationContext());
            cacheApps.remove(position);
            cacheAppCount = cacheApps.size();
            cacheGroup.setAppScans(cacheApps);
            scanGroups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
            adapter.notifyChildItemRemoved(0, position);
            adapter.notifyParentItemChanged(0);
            ScanListUtils.changeTextSizeSuggestedClean(this, scanGroups);
            ScanListUtils.changeTextSizeChoosingTotal(this, cacheGroup, emptyFolderGroup, apkGroup);
        }
    }

    /**
     * A tick change on one entry updates that item and its group header. Kinds other than 0, 2 and
     * 3 only refresh the totals.
     */
    @Subscribe
    public void onAppScanCheckboxEvent(ScanItem scanItem) {
        switch (scanItem.getAppScanKind()) {
            case 0:
                int cachePosition = scanItem.getPosition() - 1;
                if (scanItem.isCheck()) {
                    ScanListUtils.checkItem(cacheApps, cachePosition, cacheGroup);
                } else {
                    ScanListUtils.unCheckItem(cacheApps, cachePosition, cacheGroup, getApplicationContext());
                }
                adapter.notifyChildItemChanged(0, cachePosition);
                adapter.notifyParentItemChanged(0);
                break;
            case 2:
                // The empty-folder header sits after the cache header and the visible cache rows.
                // With 4 cache rows shown, position 7 gives 7 - 2 - 4 = 1.
                int emptyFolderPosition = scanItem.getPosition() - 2 - cacheAppCount;
                if (scanItem.isCheck()) {
                    ScanListUtils.checkItem(emptyFolders, emptyFolderPosition, emptyFolderGroup);
                } else {
                    ScanListUtils.unCheckItem(emptyFolders, emptyFolderPosition, emptyFolderGroup, getApplicationContext());
                }
                adapter.notifyChildItemChanged(1, emptyFolderPosition);
                adapter.notifyParentItemChanged(1);
                break;
            case 3:
                // Adds the empty-folder header and rows to the offset. With 4 cache rows and 1
                // folder row shown, position 10 gives 10 - 3 - 4 - 1 = 2.
                int apkFilePosition = scanItem.getPosition() - 3 - cacheAppCount - emptyFolderCount;
                if (scanItem.isCheck()) {
                    ScanListUtils.checkItem(apkFiles, apkFilePosition, apkGroup);
                } else {
                    ScanListUtils.unCheckItem(apkFiles, apkFilePosition, apkGroup, getApplicationContext());
                }
                adapter.notifyChildItemChanged(2, apkFilePosition);
                adapter.notifyParentItemChanged(2);
                break;
        }
        scanGroups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
        ScanListUtils.changeTextSizeChoosingTotal(this, cacheGroup, emptyFolderGroup, apkGroup);
    }

    @Subscribe
    public void onAppScanClickEvent(ScanItemPosition scanItemPosition) {
        switch (scanItemPosition.getAppScanKind()) {
            case 2:
                int emptyFolderPosition = scanItemPosition.getPosition() - 2 - cacheAppCount;
                // Only the first row of the folder group opens the dialog, and the dialog lists
                // the whole emptyFolderList.
                if (emptyFolderPosition == 0) {
                    ScanListUtils.showEmptyFoldersDialog(this, emptyFolderList);
                }
                break;
            case 3:
                int apkFilePosition = scanItemPosition.getPosition() - 3 - cacheAppCount - emptyFolderCount;
                // The APK entry's package name is used as a file path to read its last-modified
                // time for the detail dialog.
                AppInfo apkInfo = apkFiles.get(apkFilePosition);
                apkInfo.setFileType(getString(R.string.file_type_apk));
                apkInfo.setLastModify(new File(apkInfo.getPackageName()).lastModified());
                new FolderDetailDialog(this, apkInfo).show();
                break;
        }
    }

    /**
     * Ticking or unticking a whole group updates every child row and its header. This handler is
     * delivered on the main thread because it touches the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppScanKindCheckboxEvent(ScanKindCheck kindCheck) {
        switch (kindCheck.getAppScanKind()) {
            case 0:
                if (kindCheck.isChecked()) {
                    ScanListUtils.checkList(cacheApps, cacheGroup);
                } else {
                    ScanListUtils.unCheckList(cacheApps, cacheGroup);
                }
                for (int i = 0; i < cacheGroup.getAppScans().size(); i++) {
                    adapter.notifyChildItemChanged(0, i);
                }
                adapter.notifyParentItemChanged(0);
                break;
            case 2:
                if (kindCheck.isChecked()) {
                    ScanListUtils.checkList(emptyFolders, emptyFolderGroup);
                } else {
                    ScanListUtils.unCheckList(emptyFolders, emptyFolderGroup);
                }
                for (int i = 0; i < emptyFolderGroup.getAppScans().size(); i++) {
                    adapter.notifyChildItemChanged(1, i);
                }
                adapter.notifyParentItemChanged(1);
                break;
            case 3:
                if (kindCheck.isChecked()) {
                    ScanListUtils.checkList(apkFiles, apkGroup);
                } else {
                    ScanListUtils.unCheckList(apkFiles, apkGroup);
                }
                for (int i = 0; i < apkGroup.getAppScans().size(); i++) {
                    adapter.notifyChildItemChanged(2, i);
                }
                adapter.notifyParentItemChanged(2);
                break;
        }
        scanGroups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
        ScanListUtils.changeTextSizeChoosingTotal(this, cacheGroup, emptyFolderGroup, apkGroup);
    }

    /**
     * Stops the advanced service unless it is in the middle of a clean, clearing shouldShowDone
     * first.
     */
    @Override
    public void onBackPressed() {
        if (!AdvancedCacheService.isCleanRunning) {
            Log.d("ChooseJunkActivity", "back press, stop service");
            AdvancedCacheService.shouldShowDone = false;
            stopService(new Intent(this, AdvancedCacheService.class));
        }
        // Only the connection of the current phase is detached: the cache one before the APK phase
        // starts, the APK one after. A field that is still null because the service has not
        // connected yet raises the exception caught below.
        if (cleaningStarted) {
            try {
                if (!apkCleanStarted) {
                    cacheService.setOnActionCleanListener(null);
                    cacheService = null;
                } else {
                    if (!advancedCleanStarted) {
                        apkService.setOnCleanActionListener(null);
                        apkService = null;
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCleanApkCompleted(Context context, boolean isSuccess) {
        progressPercent = 100;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ScanListUtils.setProgressCleaning(progressPercent, progressBar, percentText);
                if (emptyFolders.get(0).isClean()) {
                    emptyFolderGroup.getAppScans().remove(0);
                    scanGroups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
                    adapter.notifyChildItemRemoved(1, 0);
                }
            }
        });
        // One second later the cleaned size is the sum of computeListSizeClean over the selected
        // cache apps, the selected APK files and emptyFolderList. The size is given to the ad
        // manager, whose callbacks lead to the done screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getAdManager().cleanSize = ScanListUtils.computeListSizeClean(selectedCacheApps)
                        + ScanListUtils.computeListSizeClean(selectedApkFiles)
                        + ScanListUtils.computeListSizeClean(emptyFolderList);
                getAdManager().completed();
            }
        }, 1000);
    }

    @Override
    public void onCleanApkProgressUpdated(Context context, final String fileName, String count, final String type) {
        // The service reports the count as a string; parseInt throws on anything that is not a
        // number. The count is clamped so the bar cannot pass 100%.
        cleanedCount = Integer.parseInt(count);
        // The APK phase covers the ticked APK files plus the empty-folder list.
        int total = selectedApkFiles.size() + emptyFolderList.size();

        if (cleanedCount > total)
            cleanedCount = total;

        // apk cleaning fills the last 28% of the progress bar
        progressPercent = (int) (100 * ((float) cleanedCount / total) * 0.28) + 72;

        handler.post(new Runnable() {
            @Override
            public void run() {
                ScanListUtils.setProgressCleaning(progressPercent, progressBar, percentText);
                // Type "3" marks an APK file. Its row is found by path, and the first match is
                // removed from the APK group.
                if (type.equals("3")) {
                    for (int i = 0; i < apkGroup.getAppScans().size(); i++) {
                        if (apkGroup.getAppScans().get(i).getPackageName().equals(fileName)) {
                            apkGroup.getAppScans().remove(i);
                            scanGroups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
                            adapter.notifyChildItemRemoved(2, i);
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCleanApkStarted(Context context) {

    }

    @Override
    public void onCleanCacheCompleted(Context context, boolean isSuccess) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // When every cache entry was cleaned, rows are taken off the top one by one, each
                // notified at index 0. Otherwise each selected app's row is found by package name
                // and removed.
                if (cacheGroup.isCleanAll()) {
                    while (cacheGroup.getAppScans().size() != 0) {
                        cacheGroup.getAppScans().remove(0);
                        adapter.notifyChildItemRemoved(0, 0);
                    }
                } else {
                    for (AppInfo appInfo : selectedCacheApps) {
                        for (int i = 0; i < cacheGroup.getAppScans().size(); i++) {
                            if (appInfo.getPackageName().equals(cacheGroup.getAppScans().get(i).getPackageName())) {
                                cacheGroup.getAppScans().remove(i);
                                adapter.notifyChildItemRemoved(0, i);
                                break;
                            }
                        }
                    }
                }
                scanGroups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
            }
        });

        Intent service = new Intent(getApplicationContext(), CleanerApkService.class);

        // Collects the ticked APK entries, clearing their icons before the list is put into the
        // Intent extra, as startClean does for cache apps.
        selectedApkFiles = new ArrayList<>();
        for (AppInfo appInfo : apkFiles) {
            if (appInfo.isClean()) {
                appInfo.setIcon(null);
                selectedApkFiles.add(appInfo);
            }
        }

        // get(0) needs at least one entry in emptyFolders. The folders go to the service only when
        // that first entry is ticked.
        if (emptyFolders.get(0).isClean()) {
            service.putExtra("clean_empty_folders", emptyFolderList);
        }

        service.putExtra("clean_apk_files", selectedApkFiles);

        getApplicationContext().startService(service);
        getApplication().bindService(service, apkConnection, BIND_AUTO_CREATE);

        // This flag tells onBackPressed that the APK connection, not the cache one, is now the
        // active one, and onDestroy that it is bound too.
        apkCleanStarted = true;
    }

    @Override
    public void onCleanCacheProgressUpdated(Context context, final String fileName, String count) {
        // Same parse-and-clamp as the APK callback, measured against the selected cache apps.
        cleanedCount = Integer.parseInt(count);
        if (cleanedCount > selectedCacheApps.size())
            cleanedCount = selectedCacheApps.size();

        // cache cleaning fills the first 72% of the progress bar
        progressPercent = (int) (100 * ((float) cleanedCount / selectedCacheApps.size()) * 0.72);

        handler.post(new Runnable() {
            @Override
            public void run() {
                ScanListUtils.setProgressCleaning(progressPercent, progressBar, percentText);
                // The cleaned app is looked up by package name in cacheApps, and the row at that
                // index is removed from the cache group.
                for (int i = 0; i < cacheApps.size(); i++) {
                    if (cacheApps.get(i).getPackageName().equals(fileName)) {
                        cacheGroup.getAppScans().remove(i);
                        scanGroups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
                        adapter.notifyChildItemRemoved(0, i);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onCleanCacheStarted(Context context) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure while logging the analytics event is printed and otherwise ignored, so the
        // screen still opens.
        try {
            Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Junk Clean")
                    .putCustomAttribute("Clean Junk File", 1));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Order matters: the groups must be loaded before initDraw builds the adapter from them.
        getIconToDisplay();
        initDraw();
        // onRequestPermissionsResult handles request code 2, the same value passed here.
        AccessibilityUtils.checkPermissionStorage(this, 2);
    }

    @Override
    protected void onDestroy() {
        // The cache connection is bound once cleaning starts, the APK one once its phase begins,
        // and the advanced one on every resume.
        if (cleaningStarted) {
            getApplication().unbindService(cacheConnection);
            if (apkCleanStarted && !advancedCleanStarted) {
                getApplication().unbindService(apkConnection);
            }
        }
        // This runs unconditionally, because onResume binds the advanced connection each time.
        getApplication().unbindService(advancedConnection);
        // As in onBackPressed, the advanced service is left running while it is cleaning.
        if (!AdvancedCacheService.isCleanRunning) {
            Log.d("ChooseJunkActivity", "calling on destroy, stop service");
            AdvancedCacheService.shouldShowDone = false;
            stopService(new Intent(this, AdvancedCacheService.class));
        }
        // Both cleaning services are stopped whatever phase was reached.
        stopService(new Intent(this, CleanerCacheService.class));
        stopService(new Intent(this, CleanerApkService.class));
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Only the first grant result is checked. On a grant the SD card path is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AccessibilityUtils.checkTheSDCardPath(this);
                }
                break;
        }
    }

    /**
     * Each resume starts the advanced service and binds to it. If that service is already
     * cleaning, the "BROADCAST_BACK" action is broadcast.
     */
    @Override
    protected void onResume() {
        Log.d("ChooseJunkActivity", "Calling on resume");
        super.onResume();
        initAdManager();
        getApplication().startService(new Intent(this, AdvancedCacheService.class));
        getApplication().bindService(new Intent(this, AdvancedCacheService.class), advancedConnection, 0);
        if (AdvancedCacheService.isCleanRunning) {
            Log.d("ChooseJunkActivity", "Back button pressed");
            sendBroadcast(new Intent().setAction("BROADCAST_BACK"));
        }
    }

    @Override
    protected void onStart() {
        // Events are delivered to this activity only between onStart and onStop; tick or click
        // events posted while it is stopped do not reach it.
        super.onStart();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Copies each ticked cache app into a new AppInfo that holds only its package name and size.
     * On devices below API 23 nothing further happens.
     */
    public void startAdvancedClean() {
        selectedCacheApps = new ArrayList<>();
        for (int i = 0; i < cacheApps.size(); i++) {
            AppInfo child = cacheApps.get(i);
            if (child.isClean()) {
                selectedCacheApps.add(new AppInfo(child.getPackageName(), child.getCleanSize()));
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The overlay permission is asked for first. When it is missing the user is sent to
            // its settings page and nothing is cleaned on this tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !Settings.canDrawOverlays(getApplicationContext())) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } else {
                // With accessibility on, the advanced service cleans if the cache entry can be
                // found in the settings; otherwise the ordinary service clean runs instead.
                if (AccessibilityUtils.isAccessibilitySettingsOn(getApplicationContext())) {
                    if (AccessibilityUtils.canFindStringCacheInSetting(getApplicationContext())) {
                        advancedService.startAdvancedCleanCache(selectedCacheApps, this);
                    } else {
                        startClean();
                    }
                } else {
                    // Without accessibility, a bottom sheet explains why it is needed. Enable
                    // opens the accessibility settings and a guide dialog, while Not now only
                    // dismisses the sheet.
                    final View layout = getLayoutInflater().inflate(R.layout.dialog_accessibility, null);
                    final Dialog dialog = new BottomSheetDialog(this);
                    dialog.setContentView(layout);
                    TextView notNow = (TextView) dialog.findViewById(R.id.btn_not_now);
                    TextView enable = (TextView) dialog.findViewById(R.id.btn_enable);
                    TextView description = (TextView) dialog.findViewById(R.id.tv_decription);
                    description.setText(getString(R.string.enable_accessibility_cache_contain));
                    enable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                            new AccessibilityGuideDialog(ChooseScanningJunkActivity.this).show();
                        }
                    });
                    notNow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    BottomSheetBehavior behavior = BottomSheetBehavior.from((View) layout.getParent());
                    // A peek height of 2000 pixels makes the sheet open at its full height on
                    // typical screens instead of half collapsed.
                    behavior.setPeekHeight(2000);
                    dialog.show();
                }
            }
        }
    }

    public void startClean() {
        // Setting this flag first makes onDestroy unbind the cache connection bound below.
        cleaningStarted = true;
        // A 250 ms remove animation lets each cleaned row animate out as the callbacks remove it.
        recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
        recyclerView.getItemAnimator().setRemoveDuration(250);

        Intent service = new Intent(getApplicationContext(), CleanerCacheService.class);
        selectedCacheApps = new ArrayList<>();
        for (AppInfo app : cacheApps) {
            Log.d("ChooseJunkActivity", "List cache : " + app.getAppName());
            // Only ticked apps are sent, with icons cleared before the list goes into the Intent.
            if (app.isClean()) {
                app.setIcon(null);
                selectedCacheApps.add(app);
            }
        }
        service.putExtra("clean_app_cache", selectedCacheApps);
        // Tells the service whether every entry is selected. For example, 5 of 5 ticked gives
        // true, while 4 of 5 gives false.
        service.putExtra("clean_all_app_cache", selectedCacheApps.size() == cacheApps.size());
        getApplicationContext().startService(service);
        // Binding lets cacheConnection register this activity as the listener and start
        // cleanCache.
        getApplication().bindService(service, cacheConnection, BIND_AUTO_CREATE);

        final Animation btnCleanShow = AnimationUtils.loadAnimation(getApplication(), R.anim.btn_clean_show);
        final Animation btnCleanHide = AnimationUtils.loadAnimation(getApplication(), R.anim.btn_clean_hide);
        btnCleanHide.setDuration(250);
        btnCleanShow.setDuration(250);

        // When the button's 250 ms hide animation ends, the button frame is removed and the
        // progress frame is shown and animated in, so the two are never visible together.
        btnCleanHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                findViewById(R.id.frame_btn_clean).setVisibility(View.GONE);
                findViewById(R.id.frame_progressbar_cleaning).setVisibility(View.VISIBLE);
                findViewById(R.id.frame_progressbar_cleaning).startAnimation(btnCleanShow);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        findViewById(R.id.frame_btn_clean).startAnimation(btnCleanHide);
    }
}
