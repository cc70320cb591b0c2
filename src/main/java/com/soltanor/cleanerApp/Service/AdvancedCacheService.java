/*
 * Runs an automated cache-clean pass over a list of apps. startAdvancedCleanCache puts a
 * full-screen overlay over the display and opens the system details screen of the first app. Each
 * "BROADCAST_ACCESSIBILITY" broadcast then advances to the next app, until the list runs out and
 * the service stops itself. A "BROADCAST_BACK" broadcast, the close button, a home-key interrupt
 * or a step timeout each end the pass early by clearing shouldShowDone before stopping. onDestroy
 * removes the overlay after removeViewDelay ms, and when shouldShowDone is still true it calls
 * completed() on the ad helper, whose callbacks lead on to the done screen. Static fields carry
 * the running state and the launching activity across these callbacks, and a bound client reaches
 * the service through LocalBinder.
 */
package com.soltanor.cleanerApp.Service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.DoneAdsActivity;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.cpu.AccessibilityUtils;
import com.soltanor.cleanerApp.cpu.AdManager;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;
import com.soltanor.cleanerApp.event.HomeKeyWatcher;

import java.util.ArrayList;
import java.util.List;

public class AdvancedCacheService extends Service implements AdManager.AdListener  {
    /**
     * These statics are shared by the receivers, the close and home listeners, and onDestroy;
     * resetState puts them back to their defaults when a new instance is created, since they
     * outlive the service object.
     */
    public static int removeViewDelay = 1000;
    public static boolean isCleanRunning;
    /**
     * The activity that started the pass; every exit path finishes it, and showDoneAds starts the
     * done screen from it.
     */
    public static Activity boostActivity;
    public static WindowManager windowManager;
    public static boolean shouldShowDone = true;
    public static String TAG = "AdvancedCacheService";
    AdManager adHelper;
    private LayoutInflater layoutInflater;
    private WindowManager.LayoutParams layoutParams;
    private View boostView;
    /**
     * Holds six icon slots, filled in layout order by setupViews; startAdvancedCleanCache shows at
     * most six of them.
     */
    private ArrayList<ImageView> appIcons = new ArrayList<>();
    private TextView countText;
    private TextView percentText;
    private ProgressBar progressBar;
    private HomeKeyWatcher homeWatcher;
    private List<AppInfo> cleanList;
    /**
     * Index into cleanList of the app whose details screen is open; reaching cleanList.size()
     * means every app has been visited.
     */
    private int currentIndex;
    /**
     * Equals cleanList.size() as captured at the start of the pass; used for the "x/N" text and
     * the percentage.
     */
    private int totalCount;
    /**
     * Sum of getCleanSize over the list, handed to the done screen as its extra.
     */
    private long totalCleanSize = 0;
    private Handler handler;
    /**
     * Longest wait, in ms, for the next accessibility broadcast after a details screen opens
     * before timeoutRunnable gives up on the pass.
     */
    private int timeoutMillis = 10000;

    /**
     * Creates the AdManager once, on the first of onCreate, onBind or onStartCommand to run; it
     * uses boostActivity if that static is set at that moment, otherwise the service context, and
     * registers this service as the listener.
     */
    private void ensureAdHelper() {
        if (adHelper == null) {
            adHelper = new AdManager(boostActivity != null ? boostActivity : this, this);
        }
    }
    boolean adPending = false;
    AdManager.AdState adState = AdManager.AdState.Loading;

    private IBinder binder = new LocalBinder();

    /**
     * Shows the ad only when adHelper.isCompleted is set; an ad that loads before then is not
     * shown from here.
     */
    @Override
    public void ADLoaded() {
        if(adHelper.isCompleted) {
            adHelper.showAd();
        }

    }

    @Override
    public void ADIsClosed() {
        // Once the done screen has opened, boostActivity is cleared and a later ad opens nothing.
        if (adHelper.isCompleted && boostActivity != null) {
            showDoneAds();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        ensureAdHelper();
        return binder;
    }

    /**
     * Registers both receivers, builds the overlay parameters and inflates the view once per
     * instance. Both SDK branches build the same full-screen, non-focusable, translucent
     * parameters.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ensureAdHelper();
        Log.d(TAG, "register service advanced boost");
        registerReceiver(accessibilityReceiver, new IntentFilter("BROADCAST_ACCESSIBILITY"));
        registerReceiver(backTapReceiver, new IntentFilter("BROADCAST_BACK"));
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

        } else {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
        }
        layoutParams.gravity = Gravity.TOP;
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // The same view is added by addViewInWindowManager and removed in onDestroy.
        boostView = layoutInflater.inflate(R.layout.service_boosting_advanced, null);
        // Clears static values left over from an earlier instance before any pass starts.
        resetState();
        setupViews();
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "destroy service. Time to remove view: " + removeViewDelay);
        // Cancels a pending timeout so it cannot run stopSelf and finish the activity after
        // teardown.
        handler.removeCallbacks(timeoutRunnable);
        unregisterReceiver(accessibilityReceiver);
        unregisterReceiver(backTapReceiver);
        if (homeWatcher != null) homeWatcher.stopWatch();
        try {
            if (boostView != null) {
                // Still true only when the pass reached the end of the list or the list was empty;
                // the close button, back tap, interrupt and timeout all set it to false first.
                if (shouldShowDone) {
                    Log.d(TAG, "enter need to show done");
                    adHelper.completed();

                }


                // A done screen still due (after the ad closes) needs the activity; showDoneAds
                // clears it.
                if (!shouldShowDone) boostActivity = null;
                isCleanRunning = false;
                // The overlay stays on screen for removeViewDelay ms after the service stops. Each
                // exit path sets its own value first: 400 at start, 1000 by default, 1400 for back
                // or long home, 1500 for close.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "remove view in service");
                        try {
                            windowManager.removeView(boostView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }, removeViewDelay);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * The start intent is not read; the pass is driven only through the binder. START_STICKY asks
     * the system to recreate the service if its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ensureAdHelper();

        return START_STICKY;
    }

    /**
     * Wires up the close button, collects the view references and starts the spinner. Tapping
     * close broadcasts CLOSE_SETTING, turns off the done screen, sets a 1500 ms removal delay and
     * finishes the launching activity, catching the error if it is null.
     */
    private void setupViews(){
        ImageView closeButton =  boostView.findViewById(R.id.img_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "X pressed");
                sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "CLOSE_SETTING"));
                shouldShowDone = false;
                removeViewDelay = 1500;
                try {
                    boostActivity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // stopSelf is deferred 400 ms, and onDestroy then keeps the overlay for the 1500
                // ms set above, so it disappears about 1.9 s after the tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdvancedCacheService.this.stopSelf();
                        handler.removeCallbacks(timeoutRunnable);
                    }
                }, 400);

            }
        });
        countText = boostView.findViewById(R.id.txt_boosting_count);
        percentText = boostView.findViewById(R.id.txt_percent_boosting);
        progressBar = boostView.findViewById(R.id.progress_boosting);
        appIcons.add((ImageView) boostView.findViewById(R.id.img_app_1));
        appIcons.add((ImageView) boostView.findViewById(R.id.img_app_2));
        appIcons.add((ImageView) boostView.findViewById(R.id.img_app_3));
        appIcons.add((ImageView) boostView.findViewById(R.id.img_app_4));
        appIcons.add((ImageView) boostView.findViewById(R.id.img_app_5));
        appIcons.add((ImageView) boostView.findViewById(R.id.img_app_6));
        // Spins the circle once every 1200 ms around its own centre, with no end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        boostView.findViewById(R.id.img_circle_boosting).startAnimation(rotateAnimation);
    }
    /**
     * Called only from onCreate, so every new instance starts from these values.
     */
    private void resetState(){
        isCleanRunning = false;
        shouldShowDone = true;
        cleanList = new ArrayList<>();
        currentIndex = 0;
        totalCount = 0;
        totalCleanSize = 0;
        removeViewDelay = 1000;
        timeoutMillis = 10000;
    }
    /**
     * Starts DoneAdsActivity with the summed clean size, then finishes the launching activity and
     * drops it. Once it is null, a later ADIsClosed does nothing.
     */
    private void showDoneAds(){
        Intent intent = new Intent(getApplicationContext(), DoneAdsActivity.class);
        intent.putExtra(DoneAdsActivity.EXTRA_CLEAN_SIZE, totalCleanSize);
        // Requires boostActivity to still be set; onDestroy keeps it while the done screen is due.
        boostActivity.startActivity(intent);
        boostActivity.finish();
        boostActivity = null;
    }
    /**
     * Replaces any earlier watcher so that only one is listening. A home press broadcasts an empty
     * state and then BROADCAST_BACK_TAP. A long press does the same with BROADCAST_MULTI_BACK_TAP
     * after setting a 1400 ms delay. Neither of these stops the service itself.
     */
    public void setUpWatcher() {
        if (homeWatcher != null) homeWatcher.stopWatch();
        homeWatcher = new HomeKeyWatcher(this);
        homeWatcher.setOnHomePressedListener(new HomeKeyWatcher.HomeKeyListener() {

            @Override
            public void onHomeLongPressed() {
                Log.d(TAG, "Long home pressed");
                removeViewDelay = 1400;
                sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));
                sendBroadcast(new Intent().setAction("BROADCAST_MULTI_BACK_TAP"));
            }

            @Override
            public void onHomePressed() {
                Log.d(TAG, "Home pressed");
                sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));
                sendBroadcast(new Intent().setAction("BROADCAST_BACK_TAP"));
            }

            @Override
            public void onInterruptPressed() {
                // Ends the pass without the done screen; boostActivity must be non-null here,
                // because finish is not guarded.
                shouldShowDone = false;
                boostActivity.finish();
                handler.removeCallbacks(timeoutRunnable);
                stopSelf();
            }
        });
        homeWatcher.startWatch();
    }

    /**
     * Ends the pass early without the done screen. It first reopens the details screen of the app
     * being processed, or of the last app once the index has passed the end. For example, with 3
     * apps and currentIndex at 3, it opens cleanList.get(2). The receiver does nothing for an
     * empty list.
     */
    private BroadcastReceiver backTapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Back tap recognize");
            removeViewDelay = 1400;
            shouldShowDone = false;
            sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "CLOSE_SETTING"));
            if ((cleanList.size() != 0)) {
                if (currentIndex >= cleanList.size()) {
                    startActivity(AccessibilityUtils.AppDetailsIntent(cleanList.get(cleanList.size() - 1).getPackageName()));
                } else {
                    startActivity(AccessibilityUtils.AppDetailsIntent(cleanList.get(currentIndex).getPackageName()));
                }
            }
            try {
                // boostActivity can be null here, for example after the done screen cleared it,
                // and the null case is caught.
                boostActivity.finish();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            stopSelf();
            handler.removeCallbacks(timeoutRunnable);
        }
    };
    /**
     * Each broadcast marks the current app's screen as finished. The receiver advances the index
     * and opens the next details screen. With 4 apps, the first broadcast moves the index to 1,
     * opens app 2, and shows "Cleaning 2/4..." and 25 percent. The fourth broadcast pushes the
     * index to 4, which is past the end.
     */
    private BroadcastReceiver accessibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)  {

            // The index is incremented before the bounds check, so the first broadcast moves past
            // app 0, which startAdvancedCleanCache already opened.
            currentIndex++;
            // Check currentIndex is last currentIndex in application running list
            if ((cleanList.size() <= currentIndex) || (cleanList.size() == 0)) {
                // no more applications are running.
                Log.d(TAG, "applications running is empty");
                // Past the end, the UI is forced to 100%, the timeout is cancelled and the service
                // stops, which shows the done screen.
                countText.setText("Cleaning " + totalCount + "/" + totalCount + "...");
                percentText.setText("100");
                AccessibilityUtils.setProgressSmooth(100, progressBar, 800);
                sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "CLOSE_SETTING"));
                isCleanRunning = false;
                handler.removeCallbacks(timeoutRunnable);
                stopSelf();
                return;
            }
            Log.d(TAG, "Perform action detail " + currentIndex + " " + cleanList.get(currentIndex).getPackageName());
            startActivity(AccessibilityUtils.AppDetailsIntent(cleanList.get(currentIndex).getPackageName()));
            // Percent counts the apps already finished, truncated: 2 of 3 gives 66, not 67.
            int percent = (int) ((float) currentIndex / (float) totalCount * 100);
            if (currentIndex + 1 > totalCount) {
                countText.setText("Cleaning " + totalCount + "/" + totalCount + "...");
            } else {
                countText.setText("Cleaning " + (currentIndex + 1) + "/" + totalCount + "...");
            }
            percentText.setText(percent+"");
            AccessibilityUtils.setProgressSmooth(percent, progressBar, 800);
            // The timeout is re-armed on every step, so timeoutMillis limits each app's step and
            // not the whole pass.
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, timeoutMillis);
        }
    };


    /**
     * Starts a pass. It must run on the main thread after onCreate, because it uses the handler,
     * the views and the window manager. It records the activity, sets the running flags and a 400
     * ms removal delay, and starts the home watcher and the accessibility service. It then
     * broadcasts getState() as the mode before storing the list and opening the first app.
     */
    public void startAdvancedCleanCache(List<AppInfo> cleanList, Activity activity) {
        boostActivity = activity;
        AdvancedCacheService.isCleanRunning = true;
        AdvancedCacheService.shouldShowDone = true;
        AdvancedCacheService.removeViewDelay = 400;
        try{
            Answers.getInstance().logCustom(new CustomEvent("Boost & Clean Advanced").putCustomAttribute("Clean Cache","Clean single app"));
        }catch (Exception ex){ex.printStackTrace();}
        setUpWatcher();
        Log.d(TAG, "send intent to start accessibility service");
        startService(new Intent(this, MyAccessibilityService.class));
        sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", getState()));
        this.cleanList = cleanList;

        totalCleanSize = 0;
        for (AppInfo item:cleanList) {
            totalCleanSize += item.getCleanSize();
        }


        totalCount = cleanList.size();
        currentIndex = 0;
        // Fills at most six icon slots; the break at i == 5 stops after the sixth, so a list of 10
        // fills slots 0 to 5.
        for (int i = 0; i < totalCount; i++) {
            appIcons.get(i).setVisibility(View.VISIBLE);
            appIcons.get(i).setImageDrawable(FileSizeUtils.getIconFromPackage(cleanList.get(i).getPackageName(), this));
            if (i == 5) break;
        }
        // The first app is shown as "1/N" before its details screen opens.
        countText.setText("Cleaning " + (currentIndex + 1) + "/" + totalCount + "...");
        percentText.setText("0");
        AccessibilityUtils.setProgressSmooth(0, progressBar, 800);
        addViewInWindowManager();
        // An empty list still shows the overlay briefly; shouldShowDone stays true, so onDestroy
        // still calls completed() on the ad helper.
        if (cleanList.size() == 0) {
            sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));
            stopSelf();
        } else {
            Log.d(TAG, "Perform action detail " + currentIndex + " " + cleanList.get(currentIndex).getPackageName());
            startActivity(AccessibilityUtils.AppDetailsIntent(cleanList.get(currentIndex).getPackageName()));
            // Arms the first step's timeout; the accessibility receiver re-arms it on each later
            // step.
            handler.postDelayed(timeoutRunnable, timeoutMillis);

        }
    }

    /** What the accessibility service does on each details screen. */
    protected String getState() {
        return "CLEAN_CACHE";
    }

    /** Shows the overlay; showing it again changes nothing. */
    public void addViewInWindowManager() {
        Log.d(TAG, "add view in window manager");
        try {
            windowManager.addView(boostView, layoutParams);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs when no accessibility broadcast arrives within timeoutMillis of the last details screen
     * opening. It logs an event, turns off the done screen, resets the broadcast state, finishes
     * the activity if one is still set, and stops the service.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "stop service in call back time out");
            try {
                Answers.getInstance().logCustom(new CustomEvent("Boost & Clean Advanced").putCustomAttribute("Clean Cache","Stop service call back time out"));
            }catch (Exception ex){ex.printStackTrace();}
            shouldShowDone = false;
            sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));
            if(boostActivity != null){
                boostActivity.finish();
            }
            stopSelf();
        }
    };
    /**
     * Bound clients get the running instance through getService and call startAdvancedCleanCache
     * on it directly.
     */
    public class LocalBinder extends Binder {
        public AdvancedCacheService getService() {
            return AdvancedCacheService.this;
        }
    }
}
