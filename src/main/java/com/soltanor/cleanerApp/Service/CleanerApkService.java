/*
 * Finds leftover APK files and empty folders and deletes a chosen set of them, reporting progress
 * to optional listeners. A client binds through LocalBinder, sets listeners, and calls scanApk.
 * scanApk runs FileSearcher on a background AsyncTask and returns one AppInfo per APK (path, size,
 * app name, type 3) and one per empty folder. Deletion works on lists that arrive as intent
 * extras, so onStartCommand must run before cleanApk; cleanApk deletes every APK path and then
 * every folder path, reporting each success. isScanning and isCleaning stay true from the call
 * until the matching completion callback.
 */
package com.soltanor.cleanerApp.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;
import com.soltanor.cleanerApp.util.FileSearcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanerApkService extends Service {

    private boolean isScanning = false;
    private boolean isCleaning = false;
    /**
     * Paths to delete, read from intent extras in onStartCommand; each item's getPackageName holds
     * the file path.
     */
    private ArrayList<AppInfo> emptyFolders ;
    private ArrayList<AppInfo> apkFiles ;
    /**
     * Running total of APK bytes for the current scan, reset at its start; progress reports carry
     * each file's own length, not this total.
     */
    private long scannedSize = 0;
    private String currentPath = "";

    public boolean isCleaning(){
        return isCleaning;
    }
    public boolean isScanning(){
        return isScanning;
    }

    public CleanerApkService() {
    }

    private ScanActionListener scanListener;
    private CleanActionListener cleanListener;
    /**
     * All three callbacks run on the main thread, from onPreExecute, onProgressUpdate and
     * onPostExecute. Counts and sizes arrive as decimal strings.
     */
    public interface ScanActionListener{
        // currentAppCount, totalAppCount, currentScannedSize, currentDirectory
        public void onScanApkProgressUpdated(Context context,String currentAppCount, String totalAppCount,String currentScannedSize,String currentDirectory);
        public void onScanApkStarted(Context context);
        public void onScanApkCompleted(Context context,List<AppInfo> apkFiles, ArrayList<AppInfo> emptyFolder);
    }
    /**
     * onCleanApkCompleted always receives true, because the delete task returns true even after a
     * caught exception.
     */
    public interface CleanActionListener{
        //currentName, currentDeleteCount
        //type 2: Path/folder is deleted
        //type 3: Apk file is deleted
        public void onCleanApkProgressUpdated(Context context,String currentName, String currentDeleteCount,String type);
        public void onCleanApkStarted(Context context);
        public void onCleanApkCompleted(Context context,boolean success);
    }
    public void setOnScanActionListener(ScanActionListener listener){
        this.scanListener = listener;
    }
    public void setOnCleanActionListener(CleanActionListener listener){
        this.cleanListener = listener;
    }

    @Override
    public void onCreate() {
    }
    /**
     * Creates a fresh task on each call; AsyncTask.execute must be called from the main thread.
     */
    public void scanApk(){
        isScanning = true;
        new ApkScanTask().execute();
    }
    public void cleanApk(){
        isCleaning = true;
        new ApkDeleteTask().execute();
    }
    /**
     * A null intent makes getSerializableExtra throw, and the catch replaces the list with an
     * empty one. A missing extra returns null without throwing, which leaves the field null; the
     * delete task checks for that. START_NOT_STICKY means the service is not recreated after its
     * process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            apkFiles = (ArrayList<AppInfo>) intent.getSerializableExtra("clean_apk_files");
        }catch (NullPointerException ex){ex.printStackTrace();
            apkFiles = new ArrayList<>();}
        try{
            emptyFolders = (ArrayList<AppInfo>)intent.getSerializableExtra("clean_empty_folders");
        }catch (NullPointerException ex){
            ex.printStackTrace();
            emptyFolders = new ArrayList<>();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    private LocalBinder binder = new LocalBinder();
    public class LocalBinder extends Binder {
        public CleanerApkService getService() {
            return CleanerApkService.this;
        }
    }
    private class ApkScanTask extends AsyncTask<Void,String,List<AppInfo>>{
        private ArrayList<AppInfo> emptyFolderItems;
        public ApkScanTask(){
            emptyFolderItems = new ArrayList<>();
        }
        @Override
        protected void onPreExecute() {
            if(scanListener!=null){
                scanListener.onScanApkStarted(CleanerApkService.this);
            }
        }
        /**
         * Per-task counter; each task instance runs only once, so it starts at 0 for every scan.
         */
        private int curCount = 0;
        @Override
        protected List<AppInfo> doInBackground(final Void... params) {
            scannedSize = 0;
            List<AppInfo> list = new ArrayList<>();

            try {
                FileSearcher fileSearcher = new FileSearcher(getApplicationContext());
                ArrayList<File> foundApks = fileSearcher.getResult();
                ArrayList<File> foundEmptyFolders = fileSearcher.getEmptyFolder();

                // The first report is always count 0 and size 0, since scannedSize was just reset,
                // together with the total number of APKs found.
                int reportedSize = (int) scannedSize;
                // currentAppCount, totalAppCount, currentScannedSize, currentDirectory
                publishProgress("0",""+foundApks.size(),""+reportedSize,currentPath);
                for (File file : foundEmptyFolders) {
                    emptyFolderItems.add(new AppInfo(file.getAbsolutePath()));
                }
                String appName;
                // The progress report comes before the name lookup, so with 3 APKs the listener
                // sees 0/3, 1/3, 2/3, 3/3.
                for (File file : foundApks) {
                    scannedSize+= file.length();
                    reportedSize = (int) file.length();
                    curCount++;
                    // currentAppCount, totalAppCount, currentScannedSize, currentDirectory
                    publishProgress(""+curCount,""+foundApks.size(),""+reportedSize,file.getAbsolutePath());
                    appName = FileSizeUtils.getApkAppName(getApplicationContext(),file.getAbsolutePath());
                    // type 3: apk file
                    AppInfo wastedAppInfo = new AppInfo(file.getAbsolutePath(), file.length(), appName, 3);
                    wastedAppInfo.setAdvice("Optional");
                    list.add(wastedAppInfo);

                }
                // The items are copied into a new list; on a NullPointerException partway through,
                // the APKs gathered so far are still returned.
                return new ArrayList<>(list);
            } catch (final NullPointerException e) {
                return new ArrayList<>(list);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if(scanListener!=null){
                // currentAppCount, totalAppCount, currentScannedSize, currentDirectory
                scanListener.onScanApkProgressUpdated(CleanerApkService.this,values[0],values[1],values[2],values[3]);
            }
        }

        @Override
        protected void onPostExecute(List<AppInfo> results) {

            if(scanListener!=null){
                scanListener.onScanApkCompleted(CleanerApkService.this,results,emptyFolderItems);
            }
            isScanning = false;
        }
    }
    /**
     * Deletes the APK paths first, then the empty folders. deletedCount is shared by both loops,
     * so numbering continues: 2 APKs and then 1 folder report counts 1, 2 and 3. Failed deletions
     * are skipped without any report.
     */
    private class ApkDeleteTask extends AsyncTask<Void,String,Boolean>{
        int deletedCount = 0;
        @Override
        protected void onPreExecute() {
            if(cleanListener!=null){
                cleanListener.onCleanApkStarted(CleanerApkService.this);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                if(apkFiles!= null){
                    for(AppInfo item : apkFiles){
                        // getPackageName is used as the path of the file to delete.
                        if(FileSizeUtils.deleteFile(new File(item.getPackageName()),getApplicationContext())){
                            deletedCount++;
                            publishProgress(item.getPackageName(),""+deletedCount,"3");
                        }
                    }
                }
                // xoa list empty folder
                if(emptyFolders!= null){
                    for(AppInfo item : emptyFolders){
                        if(FileSizeUtils.deleteFile(new File(item.getPackageName()),getApplicationContext())){
                            deletedCount++;
                            // type 2 : folder empty is deleted
                            publishProgress(item.getPackageName(),""+deletedCount,"2");
                        }
                    }
                }
            }catch (NullPointerException ex){ex.printStackTrace();}
            // Returns true regardless of how many deletions succeeded.
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if(cleanListener!=null){
                cleanListener.onCleanApkProgressUpdated(CleanerApkService.this,values[0],values[1],values[2]);
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(cleanListener!=null){
                cleanListener.onCleanApkCompleted(CleanerApkService.this,success);
            }
            isCleaning = false;
        }
    }
}
