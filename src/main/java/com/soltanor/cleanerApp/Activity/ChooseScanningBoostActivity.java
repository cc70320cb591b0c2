/*
 * Runs a memory-boost screen: on create it either opens the done screen, when the last saved boost
 * time is within PrefKeys.boostIntervalMs, or binds CleanerMemoryService to scan running
 * processes. Scan callbacks add up a suggested size, then the filtered result becomes the single
 * group shown by an expandable adapter, and EventBus events from the list check, uncheck,
 * whitelist or drop items while the selected total is recomputed. The boost button gathers the
 * checked apps and hands them to AdvancedBoosterService when the overlay and accessibility checks
 * allow it, or else falls back to a normal clean through a second binding of CleanerMemoryService.
 * Clean callbacks remove finished items and drive a progress bar; on completion the boost time is
 * saved and AdManager's callbacks decide when the done screen opens. The fields appScans,
 * scanGroup and scanGroups are shared by all these paths and are re-synced after each change.
 */
package com.soltanor.cleanerApp.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Base.BaseChooseScanningActivity;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.Object.AppScanGroup;
import com.soltanor.cleanerApp.Object.WhiteListApp;
import com.soltanor.cleanerApp.Service.AdvancedBoosterService;
import com.soltanor.cleanerApp.Service.CleanerMemoryService;
import com.soltanor.cleanerApp.dialog.AccessibilityGuideDialog;
import com.soltanor.cleanerApp.event.ClickedCloseState;
import com.soltanor.cleanerApp.event.PackageItem;
import com.soltanor.cleanerApp.event.ScanItem;
import com.soltanor.cleanerApp.event.ScanKindCheck;
import com.soltanor.cleanerApp.cpu.AccessibilityUtils;
import com.soltanor.cleanerApp.cpu.AdManager;
import com.soltanor.cleanerApp.cpu.AppFilter;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;
import com.soltanor.cleanerApp.util.ScanListUtils;
import com.soltanor.cleanerApp.adapter.AdsExpandableAdapter;
import com.soltanor.cleanerApp.database.WhiteListDatabaseHelper;
import com.soltanor.cleanerApp.constants.PrefKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The same instance is registered as the scan listener, the clean listener and the AdManager
 * listener, so all service and ad callbacks arrive at the methods below.
 */
public class ChooseScanningBoostActivity extends BaseChooseScanningActivity implements CleanerMemoryService.OnCleanListener, CleanerMemoryService.OnScanListener , AdManager.AdListener {
    public static String TAG = "ChooseScanBoostActivity";


    private RecyclerView recyclerView;
    private AdsExpandableAdapter adapter;


    private WhiteListDatabaseHelper whiteList;


    /**
     * Cleared on every path that leaves the choosing step: the early done screen in onCreate or
     * initDraw, either boost path, the accessibility broadcast and onDestroy.
     */
    private boolean isPending = true;
    /**
     * True from onScanMemoryStarted until onScanMemoryCompleted; onBackPressed reads it to decide
     * whether service listeners must be detached.
     */
    private boolean isScanning = false;
    /**
     * Set when either boost path starts, and cleared on clean completion or when the booster
     * service disconnects.
     */
    private boolean isCleaning = false;
    /**
     * Set only by boostNormal, which is the only place cleanConnection is bound, so onDestroy
     * unbinds that connection only when it was used.
     */
    private boolean isNormalBoost = false;
    // Whether the scan and booster connections were bound, so onDestroy unbinds them.
    private boolean isScanBound = false;
    private boolean isBoosterBound = false;


    /**
     * Running sum of the positive cache sizes reported during the scan; it is shown as the
     * suggested size and stored as the group's kind size.
     */
    private long scannedSize;
    /**
     * Total size of the checked items, recomputed by changeTextSizeChoosingTotal and handed to
     * AdManager once cleaning completes.
     */
    private long cleanSize;
    private CleanerMemoryService cleanerService;
    private AdvancedBoosterService boosterService;
    /**
     * Rebuilt on each startBoost from the checked items; its size is the denominator of the
     * cleaning percentage.
     */
    private ArrayList<AppInfo> appsToBoost;
    /**
     * The list shown in the adapter; after the scan this field is reassigned, so
     * scanGroup.setAppScans is called again to keep the group on the same list.
     */
    private ArrayList<AppInfo> appScans = new ArrayList<AppInfo>();
    private List<AppScanGroup> scanGroups;
    /**
     * scanGroup is the only group in the adapter, and every adapter notification below uses group
     * index 0 for it.
     */
    private AppScanGroup scanGroup = new AppScanGroup(0L, true, appScans, 4);
    private SharedPreferences prefs = null;
    /**
     * Index of the ad item inside appScans while isAdAdded is true; startBoost skips this index
     * and the close event removes the item at it.
     */
    private int adPosition = 0;
    private boolean isAdAdded = false;
    private boolean isIconLoaded = false;

    AdManager adManager;
    /**
     * The first call creates the AdManager with this activity as both context and listener; later
     * calls, one per onResume, reload the ad on the existing instance.
     */
    private void loadAd() {
        if (adManager == null) {
            adManager = new AdManager(this, this);
        } else {
            adManager.reloadAd();
        }
    }


    //write time when boost was called to shared preference
    public void writeTimeBoostToSharedPreference() {
        // commit() writes synchronously, so the time is stored by the time this returns; onCreate
        // compares the current time against this key.
        long time = System.currentTimeMillis();
        prefs.edit().putLong(PrefKeys.timeBoostKey, time).commit();

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_scanning_boost;
    }


    /**
     * Serves only the scan binding made in onCreate: on connect it registers this activity for
     * scan callbacks and starts a scan unless the service already reports one, so a reconnect does
     * not start a second scan.
     */
    private ServiceConnection scanConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            // Bound to the service, get the service instance from the binder
            CleanerMemoryService.LocalBinder binder = (CleanerMemoryService.LocalBinder) service;
            cleanerService = binder.getService();
            cleanerService.setOnActionScanListener(ChooseScanningBoostActivity.this);
            if (!cleanerService.isScanning())
                cleanerService.scanRunProcess();
        }

        public void onServiceDisconnected(ComponentName name) {

            // onBackPressed may already have set cleanerService to null, so the
            // NullPointerException is caught and the field is still reset below.
            try {
                cleanerService.setOnActionScanListener(null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            cleanerService = null;
        }


    };
    /**
     * Bound by boostNormal with the same intent that carries the selected apps as extras; on
     * connect it registers for clean callbacks and starts cleanAllProcess unless a clean is
     * already running. It writes the same cleanerService field as scanConnection.
     */
    private ServiceConnection cleanConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            // Bound to the service, get the service instance from the binder
            CleanerMemoryService.LocalBinder binder = (CleanerMemoryService.LocalBinder) service;
            cleanerService = binder.getService();
            cleanerService.setOnActionCleanListener(ChooseScanningBoostActivity.this);

            if (!cleanerService.isCleaning())
                cleanerService.cleanAllProcess();

        }

        public void onServiceDisconnected(ComponentName name) {

            try {
                cleanerService.setOnActionCleanListener(null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            cleanerService = null;
        }

    };

    /**
     * Only stores the service; startBoost and accessibilityReceiver call through boosterService
     * and catch the NullPointerException raised while it is not yet connected.
     */
    private ServiceConnection boosterConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to the service, get the service instance from the binder
            AdvancedBoosterService.BoosterLocalBinder binder = (AdvancedBoosterService.BoosterLocalBinder) service;
            Log.d(TAG, "bind service listener");
            boosterService = binder.getService();

        }

        public void onServiceDisconnected(ComponentName name) {
            // Clearing isCleaning here means a later back press no longer treats a boost as
            // running.
            boosterService = null;
            isCleaning = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Calling on create");
        super.onCreate(savedInstanceState);
        // The analytics call is wrapped so that any failure there cannot stop the screen from
        // being created.
        try {
            Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Boost Device").putCustomAttribute("Boost Phone", 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs = getApplicationContext().getSharedPreferences(PrefKeys.cleanSettingPrefName, Context.MODE_PRIVATE);
        // check whether a boost already ran within the boost interval
        long timeBoost = prefs.getLong(PrefKeys.timeBoostKey, 0);
        long timeCurrent = System.currentTimeMillis();
        // With no saved boost the key reads 0, so the difference is the full current time in
        // milliseconds; a boost saved less than the interval ago skips the scan and opens the done
        // screen.
        if (timeCurrent - timeBoost < PrefKeys.boostIntervalMs) {
            Log.d(TAG, "Just boost in 5 minutes");
            isPending = false;
            openDoneScreen();
        } else {

            Intent intent = new Intent(this, CleanerMemoryService.class);
            // Bound through the application context; isScanBound lets onDestroy unbind only when
            // this bind happened, since unbinding a connection that was never bound throws
            // IllegalArgumentException.
            getApplication().bindService(intent, scanConnection, Context.BIND_AUTO_CREATE);
            isScanBound = true;

        }
    }

    public void changeTextSizeChoosingTotal() {
        // Sums the checked items of the group's list and writes the same value to the size label
        // and to the boost button, whose text is the btn_boost string followed by the converted
        // size.
        cleanSize = ScanListUtils.computeListSizeClean(scanGroup.getAppScans());
        ((TextView) findViewById(R.id.sizeChooseScanning)).setText(FileSizeUtils.convertFileSize(cleanSize));
        ((TextView) findViewById(R.id.txtClean)).setText(getResources().getString(R.string.btn_boost) + FileSizeUtils.convertFileSize(cleanSize));
    }


    @Subscribe
    public void onAppScanCheckboxEvent(ScanItem item) {
        // Event positions are one higher than indexes in appScans, so position 1 maps to index 0.
        int position = item.getPosition() - 1;
        if (item.isCheck())
            ScanListUtils.checkItem(appScans, position, scanGroup);
        else
            ScanListUtils.uncheckItemBoost(appScans, position, scanGroup, getApplicationContext());

        // Both the changed row and the group header are notified so the header's totals redraw
        // along with the row.
        adapter.notifyChildItemChanged(0, position);
        adapter.notifyParentItemChanged(0);
        scanGroups = Arrays.asList(scanGroup);
        changeTextSizeChoosingTotal();//event ni thay doi txtClean
    }


    //Click to clean button will start clean
    View.OnClickListener boostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startBoost();
        }
    };

    //Calling onStart
    @Override
    protected void onStart() {
        super.onStart();
        // Events reach the subscriber methods only between onStart and onStop; those without a
        // threadMode run on the thread that posted the event.
        EventBus.getDefault().register(this);
    }

    //Calling on stop
    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Override
    protected void onResume() {
        Log.d(TAG, "calling on resume");
        super.onResume();
        loadAd();
        // The service is started before binding because the bind below uses flags 0, which does
        // not create the service; the start call makes sure there is one to bind.
        getApplication().startService(new Intent(ChooseScanningBoostActivity.this, AdvancedBoosterService.class));
        Intent intent = new Intent(this, AdvancedBoosterService.class);
        getApplication().bindService(intent, boosterConnection, 0);
        // This bind happens on every resume, and isBoosterBound lets onDestroy unbind it.
        isBoosterBound = true;

        // When a boost is still running as the screen comes back, a BROADCAST_BACK intent is sent.
        if (AdvancedBoosterService.isBoosting) {
            Log.d(TAG, "Back button pressed");
            sendBroadcast(new Intent().setAction("BROADCAST_BACK"));
        }
    }

    //Calling on destroy
    @Override
    public void onDestroy() {
        isPending = false;
        // The receiver is registered only after the user accepts the accessibility dialog;
        // unregistering one that was never registered throws IllegalArgumentException, which this
        // catch swallows.
        try {
            unregisterReceiver(accessibilityReceiver);
        } catch (Exception e) {

        }
        // The booster service is kept alive while a boost runs; otherwise its static isRunning
        // flag is cleared before it is stopped.
        if (!AdvancedBoosterService.isBoosting) {
            Log.d(TAG, "calling on destroy, stop service");
            AdvancedBoosterService.isRunning = false;
            stopService(new Intent(ChooseScanningBoostActivity.this, AdvancedBoosterService.class));
        }
        if (isScanBound)
            getApplication().unbindService(scanConnection);
        // The normal boost bound the clean connection; the booster connection is bound on resume.
        if (isNormalBoost)
            getApplication().unbindService(cleanConnection);
        if (isBoosterBound)
            getApplication().unbindService(boosterConnection);
        // CleanerMemoryService is stopped whichever path started it, after its connections are
        // unbound above.
        stopService(new Intent(ChooseScanningBoostActivity.this, CleanerMemoryService.class));
        super.onDestroy();


    }

    //Init function for drawing
    public void initDraw() {
        // Called from onScanMemoryCompleted after getIconToDisplay has filled scanGroups, which
        // the adapter is built from; calling it earlier would hand the adapter a null list.
        whiteList = new WhiteListDatabaseHelper(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new AdsExpandableAdapter(this, scanGroups);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        findViewById(R.id.frame_btn_clean).setVisibility(View.VISIBLE);
        ScanListUtils.setCleanBtnBehaviorWhenScroll(recyclerView, this);
        ScanListUtils.changeTextSizeSuggestedBoost(this, scanGroups);
        changeTextSizeChoosingTotal();
        //set button boost behavior

        findViewById(R.id.btnClean).setOnClickListener(boostClickListener);

        // An empty result, or a list whose only item is the ad, leaves nothing to boost, so the
        // done screen opens at once.
        if (appScans.size() == 0 || (appScans.size() == 1 && isAdAdded)) {
            isPending = false;
            openDoneScreen();
        }

    }
    private void openDoneScreen(){
        Intent intent = new Intent(getApplicationContext(),DoneAdsActivity.class);
        // When the early exit in onCreate opens this screen, adManager is still null because
        // loadAd first runs in onResume, so the no-size flag is sent instead of a size.
        if(adManager!=null&&adManager.cleanedSize>=0)
            intent.putExtra(DoneAdsActivity.EXTRA_CLEAN_SIZE,adManager.cleanedSize);
        else
            intent.putExtra(DoneAdsActivity.EXTRA_NO_CLEAN_SIZE,true);
        startActivity(intent);
        // finish() removes this screen so that back from the done screen does not return to it.
        finish();
    }

    //Call event that click X in app list item
    @Subscribe
    public void onAppScanAdsCloseEvent(ClickedCloseState event)
    {
        if(event.isClickedClose())
        {
            // Removes the item at adPosition, then resets adPosition and isAdAdded so that
            // startBoost stops skipping an index.
            appScans.remove(adPosition);
            scanGroup.setAppScans(appScans);
            scanGroups=Arrays.asList(scanGroup);
            adapter.notifyChildItemRemoved(0,adPosition);
            adapter.notifyDataSetChanged();
            adPosition=0;
            isAdAdded=false;
        }
    }
    @Subscribe
    public void onAddWhiteListEvent(PackageItem item) {
        // A package already in the whitelist is ignored, so a repeated event neither inserts twice
        // nor removes a second row.
        if (!whiteList.isIn(item.getPackageName())) {
            Log.d(TAG, item.getPackageName() + " add to white list, position: " + item.getPosition());
            whiteList.insertApp(new WhiteListApp(item.getPackageName()));
            int pos = item.getPosition() - 1;
            //uncheck item
            ScanListUtils.uncheckItemBoost(appScans, pos, scanGroup, getApplicationContext());
            appScans.remove(pos);
            scanGroup.setAppScans(appScans);
            scanGroups = Arrays.asList(scanGroup);
            adapter.notifyChildItemRemoved(0, pos);
            adapter.notifyParentItemChanged(0);
            ScanListUtils.changeTextSizeSuggestedBoost(this, scanGroups);
            changeTextSizeChoosingTotal();
        }

    }

    //Event listener check box title on header
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppScanKindCheckboxEvent(ScanKindCheck event) {
        // Checks or unchecks every item through ScanListUtils; this subscriber runs on the main
        // thread because the code below touches views.
        if (event.isChecked()) {
            //set all app on to check mode
            ScanListUtils.checkList(appScans, scanGroup);
        } else
            ScanListUtils.unCheckList(appScans, scanGroup);
        // Each row is notified one by one, then the header, so every checkbox and the group total
        // redraw.
        for (int i = 0; i < scanGroup.getAppScans().size(); i++)
            adapter.notifyChildItemChanged(0, i);
        adapter.notifyParentItemChanged(0);
        scanGroups = Arrays.asList(scanGroup);
        changeTextSizeChoosingTotal();
    }

    //Event listener back button
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; the booster service is then stopped unless a
        // boost is running.
        super.onBackPressed();
        if (!AdvancedBoosterService.isBoosting) {
            Log.d(TAG, "back press, stop service");
            AdvancedBoosterService.isRunning = false;
            stopService(new Intent(ChooseScanningBoostActivity.this, AdvancedBoosterService.class));
        }
        // While a scan or clean is in progress, the listeners are detached so later service
        // callbacks no longer reach this finished activity; a null cleanerService raises an
        // exception that is caught here.
        if (isScanning || isCleaning) {
            try {
                cleanerService.setOnActionScanListener(null);
                cleanerService.setOnActionCleanListener(null);
                cleanerService = null;
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScanMemoryStarted(Context c) {
        isScanning = true;
        // One full turn every 450 ms around the view's centre, repeated until
        // onScanMemoryCompleted clears the animation.
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(450);
        rotate.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.img_state_scanning).startAnimation(rotate);
    }

    @Override
    public void onScanMemoryUpdated(Context c, String current, String max, String cacheSize, String processName) {
        // Only positive sizes are added.
        if (Long.parseLong(cacheSize) > 0)
            scannedSize += Long.parseLong(cacheSize);
        // new Handler() binds to the calling thread's Looper, so the label update runs on that
        // thread after this callback returns.
        new Handler().post(new Runnable() {
            public void run() {
                ((TextView) findViewById(R.id.sizeSuggestedScanning)).setText(FileSizeUtils.roundFileSize(scannedSize));
                ((TextView) findViewById(R.id.unitSuggestedScanning)).setText(FileSizeUtils.computeFileSizeUnit(scannedSize));

            }
        });

    }

    //get icon to display in list
    public void getIconToDisplay() {
        isIconLoaded = true;
        if (!isIconLoaded && prefs.getInt(PrefKeys.appAdsKey, 0) < PrefKeys.maxAdClicks) {
            Log.d(TAG, prefs.getInt(PrefKeys.appAdsKey, 0) + " time click ads");
            //add ads at position
            isAdAdded = true;
            if (appScans.size() <= 8)
                adPosition = appScans.size() / 2;
            if (appScans.size() < 3)
                adPosition = appScans.size();
            if (appScans.size() > 8)
                adPosition = 4;
            AppInfo adsApp = new AppInfo("ads_app");
            adsApp.setAppScanKind(5);
            appScans.add(adPosition, adsApp);
            Log.d(TAG, "add position app ads " + adPosition);
        }
        // The group is pointed at appScans again, and cleanAll is cleared when any item is
        // unchecked, so the header checkbox shows unchecked if even one row is not selected.
        scanGroup.setAppScans(appScans);
        for (AppInfo app : appScans) {
            if (!app.isClean()) {
                scanGroup.setCleanAll(false);
                break;
            }
        }
        scanGroup.setCleanKindSize(scannedSize);
        // setIconToApps returns a list that replaces appScans, which is why the group's list and
        // scanGroups are set once more after it.
        appScans = ScanListUtils.setIconToApps(getApplicationContext(), scanGroup);
        scanGroup.setAppScans(appScans);
        scanGroups = Arrays.asList(scanGroup);
    }

    //Method call when Scan Completed.
    @Override
    public void onScanMemoryCompleted(Context c, List<AppInfo> cache) {
        isScanning = false;
        // The scan result is sorted by size with an empty filter string; the returned list is cast
        // to ArrayList because appScans is declared with that type.
        appScans = (ArrayList<AppInfo>) new AppFilter(getBaseContext(), cache, AppFilter.SortMode.SIZE, "").getFilteredItems();
        // getIconToDisplay must run before initDraw, because initDraw builds the adapter from the
        // scanGroups it sets.
        getIconToDisplay();
        initDraw();
        findViewById(R.id.img_state_scanning).clearAnimation();
        findViewById(R.id.img_state_scanning).setVisibility(View.GONE);
        findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);

    }

    //Event after check user have enable accessibility or not
    private BroadcastReceiver accessibilityReceiver = new BroadcastReceiver() {
        // Expects the BROADCAST_ALLOW_ACCESSIBILITY action registered in startBoost; the overlay
        // view is always added, but the boost starts only when SHOULD_BOOST is true, and a booster
        // service that is not yet connected ends in the caught NullPointerException.
        public void onReceive(Context context, Intent intent) {
            try {
                isPending = false;
                isCleaning = true;
                boosterService.addViewInWindowManager();
                if (intent.getBooleanExtra("SHOULD_BOOST", false))
                    boosterService.startAdvancedBoost(appsToBoost, ChooseScanningBoostActivity.this);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    };

    //Event click boost will call this function
    public void startBoost() {
        //collect the checked apps, skipping the ad item
        appsToBoost = new ArrayList<AppInfo>();
        // Copies each checked item into a new AppInfo with its package, name and clean size; when
        // an ad was added, the index adPosition is skipped, so with adPosition 2 the item at index
        // 2 is never boosted.
        for (int i = 0; i < appScans.size(); i++) {
            AppInfo app = appScans.get(i);
            Log.d(TAG, "app boost: " + app.getAppName());
            Log.d(TAG, "is added ads " + isAdAdded);
            if (!isAdAdded) {
                if (app.isClean()) {
                    appsToBoost.add(new AppInfo(app.getPackageName(), app.appName, app.getCleanSize()));
                }
            } else {
                if (i != adPosition && app.isClean()) {
                    appsToBoost.add(new AppInfo(app.getPackageName(), app.appName, app.getCleanSize()));
                }
            }
        }
        //Check configuration version machine
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // On Android M and later without the overlay permission, the permission settings page
            // opens and nothing is boosted; the user has to press boost again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                return;
            }
            //Check accessibility on or off.
            if (!AccessibilityUtils.isAccessibilitySettingsOn(getApplicationContext())) {
                //Dialog Request Active accessibility
                final View accessView = getLayoutInflater().inflate(R.layout.dialog_accessibility, null);
                final Dialog dialog = new BottomSheetDialog(this);
                dialog.setContentView(accessView);
                TextView cancel = (TextView) dialog.findViewById(R.id.btn_not_now);
                TextView okay = (TextView) dialog.findViewById(R.id.btn_enable);
                okay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The receiver is registered before the settings page opens, so a
                        // broadcast sent once the user enables the service is not missed.
                        registerReceiver(accessibilityReceiver, new IntentFilter("BROADCAST_ALLOW_ACCESSIBILITY"));
                        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                        //dialog guide
                        new AccessibilityGuideDialog(ChooseScanningBoostActivity.this).show();
                    }
                });



                //Cancel button falls back to the normal boost
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        boostNormal();
                    }
                });
                // The sheet's peek height is set to 2000 pixels, so it opens taller than the
                // default peek.
                BottomSheetBehavior behavior = BottomSheetBehavior.from(((View) accessView.getParent()));
                behavior.setPeekHeight(2000);
                dialog.show();

                return;
            }
            // The advanced boost runs only when accessibility is on and this check passes; if
            // boosterService is null, the caught NullPointerException falls through to boostNormal
            // below.
            if (AccessibilityUtils.canFindStringBoostInSetting(getApplicationContext())) {
                isPending = false;
                isCleaning = true;
                // start auto stop service by accessibility, fall back to normal boost if it is not bound
                try {
                    boosterService.startAdvancedBoost(appsToBoost, ChooseScanningBoostActivity.this);
                    return;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

        }
        boostNormal();

    }

    public void boostNormal() {
        isPending = false;
        // isNormalBoost is set before the bind so that onDestroy knows to unbind cleanConnection.
        isNormalBoost = true;
        isCleaning = true;
        // A default item animator with a 250 ms removal makes each cleaned row slide out as the
        // clean callbacks remove it.
        recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
        recyclerView.getItemAnimator().setRemoveDuration(250);
        Intent intent = new Intent(getApplicationContext(), CleanerMemoryService.class);
        intent.putExtra("clean_app_memory", appsToBoost);
        // True only when every listed item was selected, for example 6 of 6; with 5 of 6 the
        // service receives false.
        intent.putExtra("clean_all_app", appsToBoost.size() == appScans.size());
        getApplicationContext().startService(intent);
        // The service is started with the extras and then bound with BIND_AUTO_CREATE;
        // cleanConnection starts the clean once it connects.
        getApplication().bindService(intent, cleanConnection, Context.BIND_AUTO_CREATE);
        final Animation showAnim = AnimationUtils.loadAnimation(getApplication(), R.anim.btn_clean_show);
        Animation hideAnim = AnimationUtils.loadAnimation(getApplication(), R.anim.btn_clean_hide);
        hideAnim.setDuration(250);
        showAnim.setDuration(250);
        // The button frame fades out over 250 ms, and only when that ends is it hidden and the
        // progress frame shown with its own 250 ms animation.
        hideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.frame_btn_clean).setVisibility(View.GONE);
                findViewById(R.id.frame_progressbar_cleaning).setVisibility(View.VISIBLE);
                findViewById(R.id.frame_progressbar_cleaning).startAnimation(showAnim);
            }
        });
        findViewById(R.id.frame_btn_clean).startAnimation(hideAnim);
    }


    //Update when packages are being removed
    @Override
    public void onCleanMemoryUpdated(Context c, final String removePackage, String indexRemove) {
        // The reported index is clamped to the number of selected apps, so index 7 with 5 apps
        // gives 100 percent while index 2 gives 40.
        int pos = Integer.parseInt(indexRemove);
        if (pos > appsToBoost.size()) {
            pos = appsToBoost.size();
        }

        // With no selected apps the float division yields NaN, which the int cast turns into 0
        // rather than throwing.
        final int percent = (int) ((float) pos / appsToBoost.size() * 100);
        new Handler().post(new Runnable() {
            public void run() {
                ScanListUtils.setProgressCleaning(percent, (ProgressBar) findViewById(R.id.progressBar_boosting), (TextView) findViewById(R.id.percent_boosting));
                // Only the first row whose package matches is removed, and its removal is notified
                // at the index it had.
                for (int j = 0; j < scanGroup.getAppScans().size(); j++) {
                    if (scanGroup.getAppScans().get(j).getPackageName().equals(removePackage)) {
                        scanGroup.getAppScans().remove(j);
                        scanGroups = Arrays.asList(scanGroup);
                        adapter.notifyChildItemRemoved(0, j);
                        break;
                    }
                }
            }
        });
    }


    //Method call when packages Removing Completed.
    @Override
    public void onCleanMemoryCompleted(Context c, long cleanedSize) {
        // The boost time is saved first, so reopening the screen within the interval goes straight
        // to the done screen.
        writeTimeBoostToSharedPreference();
        isCleaning = false;
        new Handler().post(new Runnable() {
            public void run() {
                ScanListUtils.setProgressCleaning(100, (ProgressBar) findViewById(R.id.progressBar_boosting), (TextView) findViewById(R.id.percent_boosting));
                // After a removal j steps back so the item that shifted into index j is checked
                // too: with A and B both checked at 0 and 1, A is removed and B, now at 0, is
                // checked next.
                for (int j = 0; j < scanGroup.getAppScans().size(); j++) {
                    if (scanGroup.getAppScans().get(j).isClean()) {
                        scanGroup.getAppScans().remove(j);
                        adapter.notifyChildItemRemoved(0, j);
                        j--;
                    }
                }
                scanGroups = Arrays.asList(scanGroup);

            }
        });
        // After one second, cleanSize, the selected total from changeTextSizeChoosingTotal, is
        // handed to AdManager, and completed() is called on it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                adManager.cleanedSize = cleanSize;
                adManager.completed();
            }
        }, 1000);


    }

    @Override
    public void onCleanMemoryStarted(Context c) {
    }

    @Override
    public void ADIsClosed() {
        // The done screen opens on ad close only once adManager.isCompleted is set; otherwise
        // closing the ad leaves this screen open.
        if(adManager.isCompleted)
            openDoneScreen();
    }

    @Override
    public void ADLoaded() {
        // A loaded ad is shown only once adManager.isCompleted is set, so an ad that loads during
        // the scan or the clean is not shown yet.
        if(adManager.isCompleted)
            adManager.showAd();
    }

}
