package com.soltanor.cleanerApp.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.soltanor.cleanerApp.Object.DuplicateGroup;

import java.util.ArrayList;

/**
 * Finds groups of identical files and deletes the copies the user ticked.
 */
public class DuplicateFileService extends Service {
    private final IBinder binder = new LocalBinder();
    private OnScanActionListener scanListener;
    private OnCleanActionListener cleanListener;
    private boolean scanning;
    private boolean cleaning;

    public interface OnScanActionListener {
        void onScanDuplicateStarted(Context context);

        void onScanDuplicateProgressUpdated(Context context, String currentWork);

        void onScanDuplicateCompleted(Context context, ArrayList<DuplicateGroup> groups);
    }

    public interface OnCleanActionListener {
        void onCleanDuplicateStarted(Context context);

        void onCleanDuplicateProgressUpdated(Context context, String packageName, String currentWork);

        void onCleanDuplicateCompleted(Context context, boolean success);
    }

    public class LocalBinder extends Binder {
        public DuplicateFileService getService() {
            return DuplicateFileService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setOnScanActionListener(OnScanActionListener listener) {
        scanListener = listener;
    }

    public void setOnCleanActionListener(OnCleanActionListener listener) {
        cleanListener = listener;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isCleaning() {
        return cleaning;
    }

    public void startScan() {
    }

    public void startDelete() {
    }
}
