/*
 * Scans and deletes app cache folders on external storage, for a bound screen or for the clean
 * reminder. A client binds through CacheBinder, sets its listeners, then calls scanCache or
 * cleanCache. Each call runs an AsyncTask. Its background step walks the folders, and its progress
 * and end callbacks reach the listeners on the main thread. findCaches serves both the scan and a
 * clean of all caches, so both skip empty and white-listed caches the same way. The start intent
 * decides, through selectedApps, cleanAll and exitAfterClean, what a later clean covers and
 * whether the service then stops itself.
 */
package com.soltanor.cleanerApp.Service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;
import com.soltanor.cleanerApp.database.WhiteListDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans the apps' caches on external storage and cleans them. An app's cache is its folder
 * Android/data/&lt;package&gt;/cache there.
 */
public class CleanerCacheService extends Service {
    /**
     * Hands back this same instance, so a bound client calls the service's methods directly.
     */
    private final IBinder binder = new CacheBinder();
    private CacheCleanListener cleanListener;
    private CacheScanListener scanListener;
    /**
     * Set before the clean task starts and cleared only in its onPostExecute, so it stays true
     * through the whole background delete; a scan never sets it.
     */
    private boolean isCleaning;
    private ArrayList<AppInfo> selectedApps;
    /**
     * Stays true until a start intent with a list sets it from its flag; while it is true a clean
     * walks the folders again instead of using selectedApps.
     */
    private boolean cleanAll = true;
    /**
     * Only the reminder action sets it and nothing here clears it, so every later clean by this
     * instance ends with the toast, the notification cancel and stopSelf.
     */
    private boolean exitAfterClean;

    public interface CacheScanListener {
        // current package count, package total, the size this package adds, its name
        void onScanCacheProgressUpdated(Context context, String current, String max, String cacheSize, String packageName);

        /**
         * The list holds only caches with data that are not white-listed, as findCaches built
         * them.
         */
        void onScanCacheCompleted(Context context, List<AppInfo> apps);
    }

    public interface CacheCleanListener {
        void onCleanCacheStarted(Context context);

        /**
         * fileName carries the package name of the app just cleared, and count the number deleted
         * so far, both as decimal strings.
         */
        void onCleanCacheProgressUpdated(Context context, String fileName, String count);

        /**
         * True only when every app in the list was deleted; an empty list counts as success.
         */
        void onCleanCacheCompleted(Context context, boolean isSuccess);
    }

    public class CacheBinder extends Binder {
        public CleanerCacheService getService() {
            return CleanerCacheService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * A start with a list cleans the apps in it, or, with "clean_all_app_cache", every cache a new
     * scan finds. A start without one leaves cleaning all. The clean reminder's button
     * (CLEAN_AND_EXIT) cleans every cache found in the background, tells the user, takes the
     * reminder down and stops.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without the flag extra, cleanAll becomes false, so a later clean covers exactly this
        // list.
        if (intent != null && intent.hasExtra("clean_app_cache")) {
            selectedApps = (ArrayList<AppInfo>) intent.getSerializableExtra("clean_app_cache");
            cleanAll = intent.getBooleanExtra("clean_all_app_cache", false);
        }
        // The action is checked after the extras, so the reminder's clean overrides any cleanAll
        // the extras set.
        if (intent != null && "com.sampledev.clean.CLEAN_AND_EXIT".equals(intent.getAction())) {
            cleanAll = true;
            exitAfterClean = true;
            // No listener is needed on this path, because every task callback skips a null
            // listener.
            cleanCache();
        }
        // With START_NOT_STICKY the system does not restart the service after its process is
        // killed, so onStartCommand never sees a restart without an intent.
        return START_NOT_STICKY;
    }

    public void setOnActionScanListener(CacheScanListener listener) {
        scanListener = listener;
    }

    public void setOnActionCleanListener(CacheCleanListener listener) {
        cleanListener = listener;
    }

    public boolean isCleaning() {
        return isCleaning;
    }

    public void scanCache() {
        // Each call starts its own task; its results arrive only through scanListener, so the
        // listener must be set before the scan ends.
        new ScanTask().execute();
    }

    public void cleanCache() {
        isCleaning = true;
        new CleanTask().execute();
    }

    private static File cacheFolder(String packageName) {
        // The path comes from the folder name and is not checked against installed packages; for
        // example, "com.example" gives &lt;storage&gt;/Android/data/com.example/cache.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
    }

    /** Deletes the folder with everything in it, what it holds first. */
    private boolean deleteTree(File file) {
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion
        // at files.
        File[] children = file.listFiles();
        if (children != null) {
            // The children's results are dropped; only the delete of this folder itself decides
            // what the method returns.
            for (File child : children) deleteTree(child);
        }
        return FileSizeUtils.deleteFile(file, this);
    }

    private static long folderSize(File file) {
        File[] children = file.listFiles();
        // A missing folder also lists as null and has length 0, so an app without a cache folder
        // sizes 0.
        if (children == null) return file.length();
        long size = 0;
        // For example, files of 100 and 250 bytes, one of them in a sub-folder, sum to 350.
        for (File child : children) size += folderSize(child);
        return size;
    }

    private String appName(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A package whose data folder remains but which is not installed falls back to its
            // package name.
            return packageName;
        }
    }

    /**
     * Every package whose cache folder holds data, white-listed ones left out, named as installed
     * or by its package name. The task, when given, reports each package.
     */
    private List<AppInfo> findCaches(ScanTask task) {
        List<AppInfo> apps = new ArrayList<>();
        // Each entry under Android/data counts as one package; null means the folder is missing or
        // unreadable, which gives an empty list.
        File[] packages = new File(Environment.getExternalStorageDirectory(), "Android/data").listFiles();
        if (packages == null) return apps;
        WhiteListDatabaseHelper whiteList = new WhiteListDatabaseHelper(this);
        for (int i = 0; i < packages.length; i++) {
            String packageName = packages[i].getName();
            long size = folderSize(cacheFolder(packageName));
            // The size is tested first, so the white list is queried only for caches that hold
            // data.
            boolean listed = size > 0 && !whiteList.isIn(packageName);
            if (listed) apps.add(new AppInfo(packageName, appName(packageName), size));
            // Progress goes out for every folder, listed or not, with "0" for a skipped one; the
            // third of 40 folders with 2048 bytes reports ("3", "40", "2048", name).
            if (task != null) task.report("" + (i + 1), "" + packages.length, listed ? "" + size : "0", packageName);
        }
        return apps;
    }

    private class ScanTask extends AsyncTask<Void, String, List<AppInfo>> {
        /**
         * publishProgress is protected in AsyncTask, so this wrapper lets findCaches report from
         * the background thread.
         */
        void report(String... values) {
            publishProgress(values);
        }

        @Override
        protected List<AppInfo> doInBackground(Void... params) {
            // Passing this task turns progress reports on; the clean passes null and reports
            // nothing while it searches.
            return findCaches(this);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (scanListener != null) {
                // The values arrive in findCaches's order: current count, total, size, package
                // name.
                scanListener.onScanCacheProgressUpdated(CleanerCacheService.this, values[0], values[1], values[2], values[3]);
            }
        }

        @Override
        protected void onPostExecute(List<AppInfo> apps) {
            if (scanListener != null) {
                scanListener.onScanCacheCompleted(CleanerCacheService.this, apps);
            }
        }
    }

    /**
     * Deletes the cache folders, reporting each deleted one with the count so far; succeeds when
     * every one is gone.
     */
    private class CleanTask extends AsyncTask<Void, String, Boolean> {
        @Override
        protected void onPreExecute() {
            if (cleanListener != null) {
                cleanListener.onCleanCacheStarted(CleanerCacheService.this);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // With cleanAll the list is rebuilt at clean time, so caches that grew since the scan
            // are included and white-listed ones stay out.
            List<AppInfo> apps = cleanAll ? findCaches(null) : selectedApps;
            int count = 0;
            for (AppInfo app : apps) {
                // Progress goes out only for deleted folders, so the count in each update is the
                // number deleted so far.
                if (deleteTree(cacheFolder(app.getPackageName()))) {
                    count++;
                    publishProgress(app.getPackageName(), "" + count);
                }
            }
            // For example, 4 of 5 deleted gives false.
            return count == apps.size();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (cleanListener != null) {
                cleanListener.onCleanCacheProgressUpdated(CleanerCacheService.this, values[0], values[1]);
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (cleanListener != null) {
                cleanListener.onCleanCacheCompleted(CleanerCacheService.this, success);
            }
            // Cleared after the listener runs, so a listener that calls isCleaning() in its
            // completion callback still sees true.
            isCleaning = false;
            if (exitAfterClean) {
                Toast.makeText(CleanerCacheService.this, R.string.toast_cache_cleaned, Toast.LENGTH_SHORT).show();
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(PrefKeys.cleanReminderId);
                stopSelf();
            }
        }
    }
}
