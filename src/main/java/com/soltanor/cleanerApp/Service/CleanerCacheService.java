package com.soltanor.cleanerApp.Service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;

import java.io.File;
import java.util.List;

/**
 * Scans the apps' caches on external storage and cleans them.
 */
public class CleanerCacheService extends Service {
    private final IBinder binder = new CacheBinder();
    private CacheCleanListener cleanListener;
    private CacheScanListener scanListener;
    private boolean isCleaning;

    public interface CacheScanListener {
        void onScanCacheStarted(Context context);

        void onScanCacheProgressUpdated(Context context, String current, String max, String packageName);

        void onScanCacheCompleted(Context context, List<AppInfo> apps);
    }

    public interface CacheCleanListener {
        void onCleanCacheStarted(Context context);

        void onCleanCacheProgressUpdated(Context context, String fileName, String count);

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

    public void setOnActionScanListener(CacheScanListener listener) {
        scanListener = listener;
    }

    public void setOnActionCleanListener(CacheCleanListener listener) {
        cleanListener = listener;
    }

    public boolean isCleaning() {
        return isCleaning;
    }

    public void cleanCache() {
    }

    /**
     * The clean reminder's button: cleans every app's cache in the background, then tells the
     * user, takes the reminder down and stops.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.sampledev.clean.CLEAN_AND_EXIT".equals(intent.getAction())) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... unused) {
                    cleanAllAppCaches();
                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    Toast.makeText(CleanerCacheService.this, R.string.toast_cache_cleaned, Toast.LENGTH_SHORT).show();
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(PrefKeys.optionOne);
                    stopSelf();
                }
            }.execute();
        }
        return START_NOT_STICKY;
    }

    /** Empties Android/data/<package>/cache on external storage for every installed app. */
    private void cleanAllAppCaches() {
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            File[] files = new File(Environment.getExternalStorageDirectory(),
                    "Android/data/" + app.packageName + "/cache").listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                FileSizeUtils.deleteFile(files[i], this);
            }
        }
    }
}
