/*
 * Runs the CPU cooler screen as a chain of asynchronous steps. onCreate checks the last cool time
 * in shared preferences, then either goes straight to DoneAdsActivity or starts
 * TemperatureSampler. TemperatureSampler takes three readings, shows and stores their average, and
 * binds CleanerMemoryService through scanConnection. The scan callbacks filter the results into
 * appsToClean, then either bind cleanConnection to clean those apps or go straight to
 * completeCool, which records the cool time after four seconds and notifies the AdManager. Both
 * connections write the same memoryService field, and the bound flags let onDestroy unbind only
 * what was bound.
 */
package com.soltanor.cleanerApp.Activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Base.BaseToolbarActivity;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.Object.WeatherView.WeatherView;
import com.soltanor.cleanerApp.Object.WeatherView.WeatherViewTop;
import com.soltanor.cleanerApp.Service.CleanerMemoryService;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.cpu.AccessibilityUtils;
import com.soltanor.cleanerApp.cpu.AdManager;
import com.soltanor.cleanerApp.cpu.AppFilter;
import com.soltanor.cleanerApp.cpu.CpuTemperatureReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CPUCoolerActivity extends BaseToolbarActivity implements
        CleanerMemoryService.OnCleanListener, CleanerMemoryService.OnScanListener,
        AdManager.AdListener {

    private int sampleIntervalMs;
    TextView txtTemperature;
    RotateAnimation fanAnimation;

    ProgressBar progressBar;
    WeatherView weatherRight;
    WeatherViewTop weatherTop;
    ArrayList<Float> temperatures;
    private SharedPreferences prefs;

    /**
     * Shared by scanConnection and cleanConnection, so it holds whichever service connected last;
     * a disconnect or onBackPressed sets it back to null.
     */
    private CleanerMemoryService memoryService;
    /**
     * Created only in completeCool, so it stays null until a cool finishes; onBackPressed checks
     * for that before removing writeTimeRunnable.
     */
    private Handler handler;
    // Runs the temperature samples; onDestroy drops a sample still pending.
    private Handler samplerHandler = new Handler();
    private int cleanedAppCount;
    AdManager adController;
    /**
     * Set by the service's start and completion callbacks; onBackPressed detaches the listeners
     * only while one of these flags is true.
     */
    private boolean isScanning = false;
    private boolean isCleaning = false;
    // Whether the scan and clean connections were bound, so onDestroy unbinds them.
    private boolean isScanBound = false;
    private boolean isCleanBound = false;
    private ArrayList<AppInfo> scannedApps =
            new ArrayList<AppInfo>();
    private ArrayList<AppInfo> appsToClean =
            new ArrayList<AppInfo>();
    /**
     * Starts a scan only if the service is not already scanning, so binding during a running scan
     * just attaches this activity as the listener.
     */
    private ServiceConnection scanConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, final IBinder iBinder) {
            memoryService = ((CleanerMemoryService.LocalBinder) iBinder).getService();
            memoryService.setOnActionScanListener(CPUCoolerActivity.this);
            if (!memoryService.isScanning()) {
                memoryService.scanRunProcess();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // memoryService may already have been cleared by onBackPressed or by the other
            // connection's disconnect, which is why a NullPointerException is caught here.
            try {
                memoryService.setOnActionScanListener(null);
            } catch (NullPointerException exception) {
                exception.printStackTrace();
            }
            memoryService = null;
        }
    };
    /**
     * Bound from bindServiceCleanProcess after startService; like scanConnection, it calls
     * cleanAllProcess only when the service is not already cleaning.
     */
    private ServiceConnection cleanConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, final IBinder iBinder) {
            memoryService = ((CleanerMemoryService.LocalBinder) iBinder).getService();
            memoryService.setOnActionCleanListener(CPUCoolerActivity.this);
            if (!memoryService.isCleaning()) {
                memoryService.cleanAllProcess();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            try {
                memoryService.setOnActionCleanListener(null);
            } catch (NullPointerException exception) {
                exception.printStackTrace();
            }
            memoryService = null;
        }
    };

    /**
     * getCpuTemperature posts it once with no delay, and it then reposts itself, so it takes
     * exactly three readings, at about 0, 400 and 800 ms.
     */
    class TemperatureSampler implements Runnable {
        @Override
        public void run() {
            //Get temp and put into temps array
            temperatures.add(CpuTemperatureReader.calculateCpuTemperature());
            String tempLog = "" + temperatures.get(temperatures.size() - 1);
            tempLog = AccessibilityUtils.addDecimal(tempLog);
            Log.d("Temperature", tempLog);

            // After the first and second readings the size is 1 or 2, so the sampler reposts
            // itself; the third reading makes the size 3 and moves on to the average.
            if (temperatures.size() <= 2) {
                //Schedule next getTemp call
                samplerHandler.postDelayed(this, sampleIntervalMs);
            } else {

                String finalTemp = "" + getAverageTemperature();
                finalTemp = AccessibilityUtils.addDecimal(finalTemp);
                txtTemperature.setText(finalTemp);
                // getLastTemperature reads this stored value on a later visit to fill the display
                // before new readings arrive.
                prefs.edit().putString(PrefKeys.lastTemperatureKey, finalTemp).commit();
                Log.d("CPUCoolerActivity", "Temperature: " + finalTemp);
                /* Start memory scan service */
                getApplication().bindService(new Intent(CPUCoolerActivity.this, CleanerMemoryService.class),
                        scanConnection, BIND_AUTO_CREATE);
                isScanBound = true;
            }
        }
    }

    /**
     * Called from every onResume: the first call creates the AdManager with this activity as
     * listener, and later calls reload the existing one.
     */
    private void loadAd() {
        if (adController == null) {
            adController = new AdManager(this, this);
        } else {
            adController.reloadAd();
        }
    }

    /**
     * A negative processCount sends the already-optimized flag. Otherwise the count is raised by
     * one before it is sent, so a processCount of 3 set by writeTimeRunnable reaches the done
     * screen as 4.
     */
    private void openDoneScreen(){
        Intent intent = new Intent(this, DoneAdsActivity.class);
        if (adController != null && adController.processCount < 0) {
            intent.putExtra(DoneAdsActivity.EXTRA_ALREADY_OPTIMIZED, true);
        } else {
            adController.processCount += 1;
            intent.putExtra(DoneAdsActivity.EXTRA_CLEANED_COUNT, adController.processCount);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void ADIsClosed() {
        // Acts only once adController.isCompleted is set, so an ad closed before the cool has
        // finished does nothing here.
        if (adController.isCompleted) {
            openDoneScreen();
        }
    }

    @Override
    public void ADLoaded() {
        if (adController.isCompleted) {
            adController.showAd();
        }
    }

    private void initFields() {
        temperatures = new ArrayList<>();
        sampleIntervalMs = 400;
        cleanedAppCount = 0;
    }

    private void initViews() {
        txtTemperature = (TextView) findViewById(R.id.txt_cpu_temperature);
        // A text of exactly "0" is replaced with an estimate built from the last stored
        // temperature; if nothing is stored, getLastTemperature returns "0" and the text stays as
        // it is.
        if (txtTemperature.getText().equals("0")) {
            txtTemperature.setText(getLastTemperature());
        }
        weatherRight = (WeatherView) findViewById(R.id.weather_right);
        weatherRight.setWeather(xyz.matteobattilana.library.a.a_2.a_3.RAIN).setLifeTime(2_000).setFadeOutTime(1_000).setParticles(2)
                .setFPS(90).setAngle(-45).startAnimation();
        weatherTop = (WeatherViewTop) findViewById(R.id.weather_top);
        weatherTop.setWeather(xyz.matteobattilana.library.a.a_2.a_3.RAIN).setLifeTime(2_000).setFadeOutTime(1_000).setParticles(3)
                .setFPS(90).setAngle(-45).startAnimation();
        // The pivot sits at half of the view's own width and height, so the fan spins about its
        // centre, one turn every 900 ms, until increaseCoolAnimation restarts it.
        fanAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        fanAnimation.setInterpolator(new LinearInterpolator());
        fanAnimation.setRepeatCount(Animation.INFINITE);
        fanAnimation.setDuration(900);
        findViewById(R.id.img_cooler_fan).startAnimation(fanAnimation);
        progressBar = (ProgressBar) findViewById(R.id.progress_cooling);
    }

    /**
     * Function to increase speed of animation Fading
     */
    public void increaseCoolAnimation() {
        // Calling startAnimation again is what applies the shorter 400 ms turn.
        fanAnimation.setDuration(400);
        findViewById(R.id.img_cooler_fan).startAnimation(fanAnimation);
        weatherRight.setAcceleration(0.00204f);
        weatherRight.setFadeOutTime(600);
        weatherTop.setFadeOutTime(700);
        weatherTop.setAcceleration(0.00184f);
    }

    /**
     * Sums every reading, divides by the count, then rounds to one decimal: 40.0, 41.2 and 42.6
     * sum to 123.8 and average 41.2667; times 10 that is 412.667, Math.round gives 413, and the
     * float division by 10 gives 41.3.
     */
    public float getAverageTemperature() {
        float finalTemp = 0;
        for (float temp : temperatures) {
            finalTemp += temp;
        }
        finalTemp = finalTemp / temperatures.size();
        finalTemp = (float) Math.round(finalTemp * 10) / 10;
        return finalTemp;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cpu_cooler;
    }

    @Override
    public String getToolbarText() {
        return "CPU Cooler";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            /* Send result to device use cpu cooler */
            Answers.getInstance().logContentView(new ContentViewEvent().putContentName("CPU Cooler")
                    .putCustomAttribute("Cooler Device CPU", 4));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Must be set before initViews runs, because its getLastTemperature call reads from these
        // preferences.
        prefs = getApplicationContext().getSharedPreferences(PrefKeys.cleanSettingPrefName,
                Context.MODE_PRIVATE);
        initFields();
        initViews();

        if (canCooling()) {
            getCpuTemperature();
        } else {
            /* Less than 5 min */
            Log.d("CPUCoolerActivity", "Just cool in 5 minutes");
            Intent intent = new Intent(getApplicationContext(), DoneAdsActivity.class);
            intent.putExtra(DoneAdsActivity.EXTRA_ALREADY_OPTIMIZED, true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Function calculate fake temperature
     */
    public String getLastTemperature() {
        String temp = prefs.getString(PrefKeys.lastTemperatureKey, "0");
        if (temp.equals("0")) return temp;

        // Commas become dots before parsing, so a stored "41,3" parses as 41.3.
        float currentTemp = Float.parseFloat(temp.replace(",", "."));
        Random random = new Random();
        // nextInt(80) gives 0 to 79, so the offset runs from 4.0 down to -3.9 in steps of 0.1. A
        // draw of 25 gives 1.5, which turns a stored 41.3 into 42.8.
        float offset = 4 - (float) (random.nextInt(80)) / 10;
        Log.d("CPUCoolerActivity", "Random num temperature: " + offset);
        String newTemp = Math.round((currentTemp + offset) * 10) / 10f + "";
        newTemp = AccessibilityUtils.addDecimal(newTemp);
        return newTemp;
    }

    public boolean canCooling() {
        /* Get last time clean */
        long timeInMills = System.currentTimeMillis();
        // A missing key defaults to 0, so on a device that has never been cooled the full current
        // time is compared against the interval.
        long timeCleaned = prefs.getLong(PrefKeys.timeCoolKey, 0);
        return (timeInMills - timeCleaned) >= PrefKeys.coolIntervalMs;
    }

    /**
     * Function to get current temperature of CPU
     */
    public void getCpuTemperature() {
        // Even with a delay of 0, the first reading runs on a later pass of the main looper, after
        // onCreate has returned.
        samplerHandler.postDelayed(new TemperatureSampler(), 0);
    }

    public void writeTimeCoolToSharedPreference() {
        long timeInMillis = System.currentTimeMillis();
        prefs.edit().putLong(PrefKeys.timeCoolKey, timeInMillis).commit();
    }

    public void bindServiceCleanProcess() {
        Log.d("CPUCoolerActivity", "Bind service clean process");
        Intent serviceToClean = new Intent(getApplicationContext(), CleanerMemoryService.class);
        // clean_all_app is true when the filter selected every scanned app, for example 5 of 5 but
        // not 4 of 5.
        serviceToClean.putExtra("clean_app_memory", appsToClean);
        serviceToClean.putExtra("clean_all_app", appsToClean.size() == scannedApps.size());
        // Started before binding, so the service also runs on its own start; onDestroy stops it
        // with stopService after unbinding.
        getApplicationContext().startService(serviceToClean);
        /* Bind with service to service clean */
        getApplication().bindService(serviceToClean, cleanConnection,
                Context.BIND_AUTO_CREATE);
        isCleanBound = true;
    }

    public void completeCool(int appsCleaned) {
        cleanedAppCount = appsCleaned;
        Log.d("CPUCoolerActivity", "Complete cooling, process: " + appsCleaned);
        /* Complete cleaning */
        AccessibilityUtils.setProgressSmooth(100, progressBar, 4_000);
        handler = new Handler();
        handler.postDelayed(writeTimeRunnable, 4_000);
    }

    Runnable writeTimeRunnable = new Runnable() {
        @Override
        public void run() {
            writeTimeCoolToSharedPreference();
            // processCount must be set before completed() is called, because openDoneScreen reads
            // it later.
            adController.processCount = cleanedAppCount;
            adController.completed();
        }
    };

    @Override
    protected void onDestroy() {
        // Drops any pending TemperatureSampler so that a reading cannot bind the scan service
        // after the activity is gone.
        samplerHandler.removeCallbacksAndMessages(null);
        if (isScanBound) {
            getApplication().unbindService(scanConnection);
        }
        if (isCleanBound) {
            getApplication().unbindService(cleanConnection);
        }
        stopService(new Intent(this, CleanerMemoryService.class));
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isScanning || isCleaning) {
            try {
                memoryService.setOnActionScanListener(null);
                memoryService.setOnActionCleanListener(null);
                memoryService = null;
                finish();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // handler is null if completeCool never ran. Otherwise the pending step is cancelled, so
        // leaving during the last four seconds stores no cool time.
        if (handler != null) {
            handler.removeCallbacks(writeTimeRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAd();
    }

    @Override
    public void onScanMemoryStarted(Context context) {
        isScanning = true;
    }

    @Override
    public void onScanMemoryUpdated(Context context, String current, String max,
                                    String cleanSize, String processName) {
        int progress = Integer.parseInt(current) / Integer.parseInt(max);
        /* Calculate progress step */
        progress = progress * 30;
        if (progress > 30) {
            AccessibilityUtils.setProgressSmooth(progress, progressBar, 800);
        }
    }

    @Override
    public void onScanMemoryCompleted(Context context, List<AppInfo> appInfos) {
        /* Update process to 30% */
        if (progressBar.getProgress() < 30) {
            AccessibilityUtils.setProgressSmooth(30, progressBar, 500);
        }
        scannedApps = (ArrayList<AppInfo>) new AppFilter(getBaseContext(), appInfos,
                AppFilter.SortMode.SIZE, "").getFilteredItems();
        appsToClean = new ArrayList<>();
        /* Check apps is mem clean to clean */
        for (int i = 0; i < scannedApps.size(); i++) {
            AppInfo appInfo = scannedApps.get(i);
            Log.d("CPUCoolerActivity", "List memory: " + appInfo.getPackageName() + " " + appInfo.appName);

            // Only apps whose isClean() is true are copied, as new AppInfo objects holding the
            // package, name and clean size.
            if (appInfo.isClean()) {
                appsToClean.add(new AppInfo(appInfo.getPackageName(), appInfo.appName, appInfo.getCleanSize()));
            }
        }
        /* Increase speed animation after finish increase cpu animation */
        increaseCoolAnimation();
        // With nothing to clean, the clean service is never bound and the flow goes straight to
        // completeCool with 0.
        if (appsToClean.size() != 0) {
            bindServiceCleanProcess();
        } else {
            completeCool(appsToClean.size());
        }
        isScanning = false;
    }

    @Override
    public void onCleanMemoryStarted(Context context) {
        isCleaning = true;
    }

    @Override
    public void onCleanMemoryUpdated(Context context, String processName, String progress) {

    }

    @Override
    public void onCleanMemoryCompleted(Context context, long cleanedSize) {
        /* Complete 75 % */
        AccessibilityUtils.setProgressSmooth(75, progressBar, 800);
        isCleaning = false;
        completeCool(appsToClean.size());
    }

}
