/*
 * Scans running app services to estimate how much memory each package could free, and kills
 * background processes of non-system packages, reporting both jobs to a bound client. A client
 * binds through LocalBinder, registers an OnScanListener and an OnCleanListener, then calls
 * scanRunProcess or cleanAllProcess. Each of these starts an AsyncTask whose pre, progress and
 * post hooks forward to the registered listener on the main thread. The scanning and cleaning
 * flags are raised by the start methods and lowered in onPostExecute. onStartCommand sets the
 * selection the clean task reads, and for the clean-and-exit action it runs a clean with no client
 * and then stops the service.
 */
package com.soltanor.cleanerApp.Service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.database.WhiteListDatabaseHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CleanerMemoryService extends Service {
    Context context;

    /**
     * Written on the main thread by the start methods and by onPostExecute, and read by clients
     * through isScanning and isCleaning.
     */
    private boolean scanning = false;
    private boolean cleaning = false;
    private long lastCleanTime = 0;
    ActivityManager activityManager = null;
    List<AppInfo> appList = null;
    PackageManager packageManager = null;

    /**
     * Read by CleanTask when cleanAll is false: only packages matching one of these entries are
     * killed. Both fields are replaced on every onStartCommand.
     */
    private ArrayList<AppInfo> selectedApps = new ArrayList<>();
    private boolean cleanAll = true;

    /**
     * One listener per job. A setter replaces the previous one, and a null listener means that
     * job's events are dropped.
     */
    private OnScanListener scanListener;

    private OnCleanListener cleanListener;
    // Binder given to clients
    private LocalBinder binder = new LocalBinder();

    /**
     * Resolves the label through the package manager. An uninstalled or unknown package keeps the
     * fixed placeholder name instead of throwing.
     */
    public static String getAppNameFromPackage(Context context, String packageName) {
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        String appName = "Unkown app";
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appName = (String) pm.getApplicationLabel(ai);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appName;
    }

    /**
     * getTotalPss reports kilobytes, so multiplying by 1024 gives bytes, e.g. 12,000 KB becomes
     * 12,288,000. Only index 0 is read because exactly one pid is requested.
     */
    public static long getMemoryOfService(Context context, int pid) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Activity.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        Debug.MemoryInfo[] info = am.getProcessMemoryInfo(new int[]{pid});
        return info[0].getTotalPss() * 1024;
    }

    /**
     * Neither start method checks the flags, so calling it again while a task runs starts a second
     * task.
     */
    public void cleanAllProcess() {
        cleaning = true;
        new CleanTask().execute();
    }

    public boolean isCleaning() {
        return cleaning;
    }

    public boolean isScanning() {
        return scanning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        context = getApplicationContext();
        try {
            this.activityManager = (ActivityManager) this
                    .getSystemService(ACTIVITY_SERVICE);
            this.packageManager = getApplicationContext().getPackageManager();
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent makes getAction throw, and the catch switches to selected mode with an
        // empty list, so a later clean kills nothing.
        String action = null;
        try {
            action = intent.getAction();
            // The selection arrives as a serialized list under this extra key, and cleanAll
            // defaults to true when the flag extra is absent.
            selectedApps = (ArrayList<AppInfo>) intent.getSerializableExtra("clean_app_memory");
            cleanAll = intent.getBooleanExtra("clean_all_app", true);
        } catch (NullPointerException e) {
            e.printStackTrace();
            cleanAll = false;
            selectedApps = new ArrayList<>();
        }

        // The clean-and-exit action installs its own listeners, replacing any a bound client set,
        // then starts a clean with the selection read above.
        if (action != null && action.equals("com.sampledev.clean.CLEAN_AND_EXIT")) {
            setOnActionScanListener(new OnScanListener() {
                @Override
                public void onScanMemoryStarted(Context context) {
                    //do nothing
                }

                @Override
                public void onScanMemoryUpdated(Context context, String cur, String max, String cleanSize, String processName) {
                    //do nothing
                }

                @Override
                public void onScanMemoryCompleted(Context context, List<AppInfo> appList) {
                    //do nothing
                }
            });
            setOnActionCleanListener(new OnCleanListener() {
                @Override
                public void onCleanMemoryStarted(Context context) {
                    //do nothing
                }

                @Override
                public void onCleanMemoryUpdated(Context context, String processName, String progress) {
                    //do nothing

                }

                @Override
                public void onCleanMemoryCompleted(Context context, long cleanSize) {
                    Log.d("CleanerMemoryService", "Cleaned memory in service");
                    Toast.makeText(context, context.getString(R.string.toast_boosted), Toast.LENGTH_SHORT).show();
                    // stopSelf runs five seconds after the clean completes; the reminder
                    // notification is cancelled right away.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopSelf();
                        }
                    }, 5 * 1000);
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(PrefKeys.boosterReminderId);
                }
            });
            cleanAllProcess();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    public void scanRunProcess() {
        scanning = true;
        new ScanTask().execute();
    }

    public void setOnActionCleanListener(OnCleanListener listener) {
        cleanListener = listener;
    }

    public void setOnActionScanListener(OnScanListener listener) {
        scanListener = listener;
    }

    public interface OnCleanListener {
        public void onCleanMemoryStarted(Context context);

        public void onCleanMemoryUpdated(Context context, String processName, String progress);

        public void onCleanMemoryCompleted(Context context, long cleanedSize);
    }

    public interface OnScanListener {
        public void onScanMemoryStarted(Context context);


        public void onScanMemoryUpdated(Context context, String current, String max, String cleanSize, String processName);

        public void onScanMemoryCompleted(Context context, List<AppInfo> appList);
    }

    /**
     * Kills background processes of every non-system running app process, or only the selected
     * ones. It returns the change in available memory as the freed amount.
     */
    private class CleanTask extends AsyncTask<Void, String, Long> {
        private int processedCount = 0;

        /**
         * The package is the part of the process name before any colon, e.g.
         * "com.example.app:remote" gives "com.example.app".
         */
        private void killPackageProcesses(String processName) {
            try {
                String packageName;
                if (processName.indexOf(":") == -1) {
                    packageName = processName;
                } else {
                    packageName = processName.split(":")[0];
                }
                // Each selected entry with the same package triggers its own kill and progress
                // event, so duplicate entries count more than once.
                if (!cleanAll) {
                    for (AppInfo app : selectedApps) {
                        if (app.getPackageName().equals(packageName)) {
                            try {
                                activityManager.killBackgroundProcesses(packageName);
                                android.os.Process.killProcess(app.pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            processedCount++;
                            Log.d("CleanerMemoryService", "Process kill: " + processName + " " + app.pid);
                            publishProgress(packageName, String.valueOf(processedCount));
                        }
                    }
                } else {
                    // The cleaner never kills its own package in clean-all mode.
                    if (packageName.equals(getPackageName()))
                        return;
                    activityManager.killBackgroundProcesses(packageName);
                    processedCount++;
                    publishProgress(packageName, String.valueOf(processedCount));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Long doInBackground(Void... unused) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // availMem is sampled before and after the kill loop. E.g. 1,000,000,000 then
            // 1,200,000,000 bytes reports 200,000,000 freed. The result can be negative if other
            // apps used memory meanwhile.
            long availableBefore = memoryInfo.availMem;

            //get a list of running apps
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = AndroidProcesses.getRunningAppProcessInfo(getApplicationContext());

            for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                try {
                    // A process name that is not an installed package name, such as one with a
                    // colon suffix, throws NameNotFoundException and falls through to the kill
                    // instead of being skipped.
                    if ((packageManager.getApplicationInfo(process.processName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        continue;
                } catch (PackageManager.NameNotFoundException e) {
                }
                killPackageProcesses(process.processName);
            }
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.availMem - availableBefore;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Progress values arrive as strings: package name first, then the running kill count.
            if (cleanListener != null) {
                cleanListener.onCleanMemoryUpdated(CleanerMemoryService.this, progress[0],
                        progress[1]);
            }
        }

        @Override
        protected void onPreExecute() {
            if (cleanListener != null) {
                cleanListener.onCleanMemoryStarted(CleanerMemoryService.this);
            }
        }

        @Override
        protected void onPostExecute(Long freedBytes) {
            if (cleanListener != null) {
                cleanListener.onCleanMemoryCompleted(CleanerMemoryService.this, freedBytes);
            }
            cleaning = false;
        }
    }

    private class ScanTask extends AsyncTask<Void, String, List<AppInfo>> {
        private int processedCount = 0;
        /**
         * Packages listed in the whitelist database are left out of the scan results entirely.
         */
        private WhiteListDatabaseHelper whiteList = new WhiteListDatabaseHelper(CleanerMemoryService.this);

        @Override
        protected List<AppInfo> doInBackground(Void... unused) {
            ActivityManager am = (ActivityManager) getApplicationContext()
                    .getSystemService(Activity.ACTIVITY_SERVICE);
            SharedPreferences prefServices = getApplicationContext().getSharedPreferences(PrefKeys.cleanSettingPrefName,0);
            //get a list of running services
            List<ActivityManager.RunningServiceInfo> serviceInfoList = am.getRunningServices(Integer.MAX_VALUE);

            List<AppInfo> appInfoList = new ArrayList<>();
            Set<Integer> countedPids = new HashSet<>();

            for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfoList) {
                // Counted for every service, including the ones skipped below, so the published
                // current value can jump and reaches the total only if the last service is listed.
                processedCount++;
                //bypass system and updated system services
                String runningPkname = serviceInfo.service.getPackageName();
                try {
                    if ((getApplicationContext()
                            .getPackageManager()
                            .getApplicationInfo(runningPkname, 0)
                            .flags
                            & ApplicationInfo.FLAG_SYSTEM) == 1)
                        continue;
                    if ((getApplicationContext()
                            .getPackageManager()
                            .getApplicationInfo(runningPkname, 0)
                            .flags
                            & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                        continue;
                } catch (PackageManager.NameNotFoundException e) {

                }

                // The cleaner's own process or package is never offered for cleaning.
                if (serviceInfo.process.equals(getApplicationContext().getPackageName())
                        || runningPkname.equals(getApplicationContext().getPackageName())
                        || whiteList.isIn(runningPkname))
                    continue;

                AppInfo appInfo = new AppInfo(runningPkname, serviceInfo.pid, serviceInfo.uid, 1);
                // Keep services counted three or more times in the clean settings
                if (prefServices.contains(runningPkname))
                    if (prefServices.getInt(runningPkname,0) >=3 ) {
                        appInfo.setAdvice("Keep");
                        appInfo.setClean(false);
                    }
                // Package names containing either of these fixed substrings are always marked Keep
                // and unselected, whatever their count in preferences.
                if (runningPkname.contains("facebook")){
                    appInfo.setAdvice("Keep");
                    appInfo.setClean(false);
                }
                if (runningPkname.contains("labankey")){
                    appInfo.setAdvice("Keep");
                    appInfo.setClean(false);
                }

                long serviceMemory = getMemoryOfService(getApplicationContext(), serviceInfo.pid);
                // A second service of an already listed app adds its memory only when it runs in a
                // pid not counted yet. A counted pid is skipped, so its PSS is not counted twice and
                // no progress is published for it.
                if (!appInfoList.contains(appInfo)) {
                    appInfo.setAppName(getAppNameFromPackage(getApplicationContext(), runningPkname));
                    appInfo.setCleanSize(serviceMemory);
                    appInfoList.add(appInfo);
                    countedPids.add(serviceInfo.pid);
                } else {
                    // contains and indexOf rely on AppInfo's equals, so a match is whatever that
                    // method treats as the same app.
                    int index = appInfoList.indexOf(appInfo);
                    AppInfo oldAppInfo = appInfoList.get(index);
                    if (countedPids.add(serviceInfo.pid))
                        oldAppInfo.setCleanSize(oldAppInfo.getCleanSize() + serviceMemory);
                    else
                        continue;
                }
                // Publishes current, total, this service's bytes and package. E.g. the 10th of 40
                // services using 5,000,000 bytes sends "10", "40", "5000000" and the package name.
                publishProgress("" + processedCount,
                        "" + serviceInfoList.size(),
                        "" + (int) serviceMemory,
                        runningPkname);
            }

            return appInfoList;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            if (scanListener != null) {
                scanListener.onScanMemoryUpdated(CleanerMemoryService.this,
                        progress[0],
                        progress[1],
                        progress[2],
                        progress[3]);
            }
        }

        @Override
        protected void onPreExecute() {
            if (scanListener != null) {
                scanListener.onScanMemoryStarted(CleanerMemoryService.this);
            }
        }

        @Override
        protected void onPostExecute(List<AppInfo> memoryInfoList) {
            // The list handed over may be empty if every running service was filtered out.
            if (scanListener != null) {
                scanListener.onScanMemoryCompleted(CleanerMemoryService.this,
                        memoryInfoList);
            }
            scanning = false;
        }
    }

    /**
     * Returns the live service object, so binding works only from the same process.
     */
    public class LocalBinder extends Binder {
        public CleanerMemoryService getService() {
            // Return this service instance so clients can call public methods
            return CleanerMemoryService.this;
        }
    }
}
