/*
 * Drives the junk scan through two bound services. onCreate binds both, and each connection
 * registers this activity as listener and then starts its scan. Progress callbacks keep one
 * percent per scan and a size total that both scans share. The completion callbacks build the
 * groups, and whichever scan finishes second opens ChooseScanningJunkActivity with all three
 * groups. onDestroy detaches the listeners before unbinding.
 */
package com.soltanor.cleanerApp.Activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Base.BaseToolbarActivity;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.Object.AppScanGroup;
import com.soltanor.cleanerApp.Service.CleanerApkService;
import com.soltanor.cleanerApp.Service.CleanerCacheService;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;
import com.soltanor.cleanerApp.util.ScanListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans app caches, and APK files with empty folders, side by side, each filling half of the bar;
 * when both are done it opens the list of what was found and leaves.
 */
public class ScanningJunkActivity extends BaseToolbarActivity implements CleanerCacheService.CacheScanListener, CleanerApkService.ScanActionListener {
    private CleanerCacheService cacheService;
    private CleanerApkService apkService;
    /**
     * These stay null until their scan completes; openListWhenDone treats cacheGroup and apkGroup
     * as the two done flags.
     */
    private AppScanGroup cacheGroup;
    private AppScanGroup emptyFolderGroup;
    private AppScanGroup apkGroup;
    private int cachePercent;
    private int apkPercent;
    /**
     * Holds the sum of every size that either scan's progress callbacks reported.
     */
    private long foundSize;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView sizeText;
    private TextView pathText;

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener is set before the scan starts, so every report from this scan reaches
            // the activity.
            cacheService = ((CleanerCacheService.CacheBinder) service).getService();
            cacheService.setOnActionScanListener(ScanningJunkActivity.this);
            cacheService.scanCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that onDestroy does not call into a service that has gone.
            cacheService = null;
        }
    };

    private ServiceConnection apkConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            apkService = ((CleanerApkService.LocalBinder) service).getService();
            apkService.setOnScanActionListener(ScanningJunkActivity.this);
            apkService.scanApk();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            apkService = null;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_scanning_junk;
    }

    @Override
    public String getToolbarText() {
        return getString(R.string.clean_junk_files);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = (ProgressBar) findViewById(R.id.progress_scanning);
        percentText = (TextView) findViewById(R.id.txt_scanning_percent);
        sizeText = (TextView) findViewById(R.id.txt_scanning_size);
        pathText = (TextView) findViewById(R.id.txt_scanning_path);
        // Both bindings start together, and BIND_AUTO_CREATE creates each service if needed, so
        // the two scans run side by side.
        bindService(new Intent(this, CleanerCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, CleanerApkService.class), apkConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // A scan still running after the user left must not open the list.
        if (cacheService != null) cacheService.setOnActionScanListener(null);
        if (apkService != null) apkService.setOnScanActionListener(null);
        unbindService(cacheConnection);
        unbindService(apkConnection);
        super.onDestroy();
    }

    private static int percent(String current, String max) {
        int total = Integer.parseInt(max);
        // A zero total yields 0 instead of a division by zero. For example, current "3" and max
        // "12" give 3 * 100 / 12 = 25. Text that is not a number makes parseInt throw
        // NumberFormatException.
        return total == 0 ? 0 : Integer.parseInt(current) * 100 / total;
    }

    private void showProgress(String path, String size) {
        // Each report's size is added rather than stored, so the total grows across both scans.
        foundSize += Long.parseLong(size);
        // Each scan fills half of the bar: cache at 80 and APK at 40 give (80 + 40) / 2 = 60.
        int percent = (cachePercent + apkPercent) / 2;
        progressBar.setProgress(percent);
        percentText.setText(percent + "%");
        sizeText.setText(FileSizeUtils.convertFileSize(foundSize));
        pathText.setText(path);
    }

    private void openListWhenDone() {
        // Returns until both scans are done, so only the second completion goes on.
        // emptyFolderGroup is set in the same callback as apkGroup.
        if (cacheGroup == null || apkGroup == null) return;
        Intent intent = new Intent(this, ChooseScanningJunkActivity.class);
        intent.putExtra("clean_app_cache", cacheGroup);
        intent.putExtra("clean_empty_folders", emptyFolderGroup);
        intent.putExtra("clean_apk_files", apkGroup);
        startActivity(intent);
        // Finishing here means that back from the list does not return to a scan that has already
        // ended.
        finish();
    }

    private static AppScanGroup group(List<AppInfo> items, int kind) {
        // The items are copied into a new ArrayList, so later changes to the caller's list stay
        // out of the group. The group starts with every item ticked and takes its size from
        // ScanListUtils.computeListSizeClean.
        ArrayList<AppInfo> list = new ArrayList<>(items);
        return new AppScanGroup(ScanListUtils.computeListSizeClean(list), true, list, kind);
    }

    @Override
    public void onScanCacheProgressUpdated(Context context, String current, String max, String cacheSize, String packageName) {
        cachePercent = percent(current, max);
        showProgress(packageName, cacheSize);
    }

    @Override
    public void onScanCacheCompleted(Context context, List<AppInfo> apps) {
        cacheGroup = group(apps, 0);
        openListWhenDone();
    }

    @Override
    public void onScanApkProgressUpdated(Context context, String currentAppCount, String totalAppCount, String currentScannedSize, String currentDirectory) {
        apkPercent = percent(currentAppCount, totalAppCount);
        showProgress(currentDirectory, currentScannedSize);
    }

    @Override
    public void onScanApkStarted(Context context) {
    }

    @Override
    public void onScanApkCompleted(Context context, List<AppInfo> apkFiles, ArrayList<AppInfo> emptyFolder) {
        // Both groups come from the one APK callback: kind 2 for empty folders and kind 3 for APK
        // files.
        emptyFolderGroup = group(emptyFolder, 2);
        apkGroup = group(apkFiles, 3);
        openListWhenDone();
    }
}
