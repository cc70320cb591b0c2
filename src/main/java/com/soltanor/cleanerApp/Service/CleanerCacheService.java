package com.soltanor.cleanerApp.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.soltanor.cleanerApp.Object.AppInfo;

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
}
