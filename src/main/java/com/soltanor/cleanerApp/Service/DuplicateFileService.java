/*
 * Finds files of identical size and content on the main external storage and the first SD card,
 * then deletes the copies a caller chose. A client binds through LocalBinder, sets its listeners
 * and calls startScan. ScanTask hands the groups of copies to the scan listener. The screen sends
 * the chosen copies back in a start intent, which replaces cleanItems, and startDelete runs
 * DeleteTask over that list. The scanning and cleaning flags stay true from the call until the
 * task's onPostExecute has called its listener.
 */
package com.soltanor.cleanerApp.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.Object.DuplicateGroup;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;
import com.soltanor.cleanerApp.util.CleanHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Finds groups of identical files and deletes the copies the user ticked.
 */
public class DuplicateFileService extends Service {
    private final IBinder binder = new LocalBinder();
    private OnScanActionListener scanListener;
    private OnCleanActionListener cleanListener;
    private boolean scanning;
    private boolean cleaning;
    /**
     * Starts empty, so a delete before any start intent reports success with nothing removed.
     */
    private ArrayList<AppInfo> cleanItems = new ArrayList<>();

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

    /**
     * The start intent carries the ticked copies to delete (their paths in the package names).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start replaces the whole list instead of adding to it.
        cleanItems = (ArrayList<AppInfo>) intent.getSerializableExtra("clean_app_duplicates");
        return START_NOT_STICKY;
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
        // The flag is set before execute, so a check right after this call already sees the scan
        // running.
        scanning = true;
        new ScanTask().execute();
    }

    public void startDelete() {
        cleaning = true;
        new DeleteTask().execute();
    }

    /**
     * Callbacks run on the main thread; a null listener skips them.
     */
    private class ScanTask extends AsyncTask<Void, String, ArrayList<DuplicateGroup>> {
        @Override
        protected void onPreExecute() {
            if (scanListener != null) scanListener.onScanDuplicateStarted(DuplicateFileService.this);
        }

        @Override
        protected ArrayList<DuplicateGroup> doInBackground(Void... params) {
            File root = Environment.getExternalStorageDirectory();
            String[] sdCards = FileSizeUtils.getExtSdCardPaths(getApplicationContext());
            // Only the first SD card path is searched besides the main storage.
            File[] folders = sdCards.length > 0 ? new File[]{root, new File(sdCards[0])} : new File[]{root};
            // Files of one size and one hash are copies; a file that can't be read (empty hash)
            // is left out.
            LinkedHashMap<String, ArrayList<AppInfo>> copies = new LinkedHashMap<>();
            // CleanHelper.getDuplicates supplies the candidate files, each reported by path before
            // it is hashed here.
            for (File file : CleanHelper.getDuplicates(folders)) {
                publishProgress(file.getAbsolutePath());
                String hash = CleanHelper.getHash(file);
                if (hash.isEmpty()) continue;
                // The key joins length and hash, so two 1024-byte files with hash h both map to
                // "1024:h", while equal hashes with different lengths stay apart.
                String key = file.length() + ":" + hash;
                // The LinkedHashMap keeps groups in the order in which each group's first file was
                // met.
                if (!copies.containsKey(key)) copies.put(key, new ArrayList<AppInfo>());
                // The path goes in the first field, the file name in the second and the file
                // length as the size.
                AppInfo copy = new AppInfo(file.getAbsolutePath(), file.getName(), file.length());
                copy.setLastModify(file.lastModified());
                copies.get(key).add(copy);
            }
            ArrayList<DuplicateGroup> groups = new ArrayList<>();
            for (ArrayList<AppInfo> group : copies.values()) {
                // A group of one file is dropped; the group's size comes from its first entry's
                // getCleanSize.
                if (group.size() > 1) groups.add(new DuplicateGroup(group, group.get(0).getCleanSize()));
            }
            return groups;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (scanListener != null) scanListener.onScanDuplicateProgressUpdated(DuplicateFileService.this, values[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<DuplicateGroup> groups) {
            if (scanListener != null) scanListener.onScanDuplicateCompleted(DuplicateFileService.this, groups);
            // Cleared after the listener runs, like the cleaning flag.
            scanning = false;
        }
    }

    /**
     * Reports each deleted file with the running count; the end reports whether all were deleted.
     */
    private class DeleteTask extends AsyncTask<Void, String, Boolean> {
        @Override
        protected void onPreExecute() {
            if (cleanListener != null) cleanListener.onCleanDuplicateStarted(DuplicateFileService.this);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int deleted = 0;
            for (AppInfo item : cleanItems) {
                // The path stored in the package-name field at scan time is read back here to find
                // the file.
                if (FileSizeUtils.deleteFile(new File(item.getPackageName()), getApplicationContext())) {
                    deleted++;
                    publishProgress(item.getPackageName(), "" + deleted);
                }
            }
            // A failed delete sends no progress and leaves the count short, so 3 of 4 gives false.
            return deleted == cleanItems.size();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (cleanListener != null) {
                cleanListener.onCleanDuplicateProgressUpdated(DuplicateFileService.this, values[0], values[1]);
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (cleanListener != null) cleanListener.onCleanDuplicateCompleted(DuplicateFileService.this, success);
            cleaning = false;
        }
    }
}
