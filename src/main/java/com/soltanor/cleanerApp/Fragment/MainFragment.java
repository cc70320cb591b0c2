/*
 * Shows the device's RAM and storage usage and animates a speed-meter gauge whose reading reflects
 * how much memory non-system app services hold. onCreateView inflates the layout, wires the three
 * feature buttons to their activities, sizes the gauge through initDraw and requests a home-screen
 * shortcut once. On every onStart, refreshStatistics fills the usage texts, computes boostPercent
 * through calculateCurrentBoost and then calls startAnimationProgress, which rotates the meter
 * hand and updates the arc progress frame by frame. Layout size of the gauge container is cached
 * in the shared preferences so later views can size themselves without waiting for a layout pass.
 */
package com.soltanor.cleanerApp.Fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.CPUCoolerActivity;
import com.soltanor.cleanerApp.Activity.ChooseScanningBoostActivity;
import com.soltanor.cleanerApp.Activity.ScanningJunkActivity;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.Object.CircleProcess.ArcProcess;
import com.soltanor.cleanerApp.Object.CircleProcess.CircleProcessUtil;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;
import com.soltanor.cleanerApp.cpu.StorageUtil;
import com.soltanor.cleanerApp.util.AppActions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Fragment for the app's main screen; its view fields are valid only after onCreateView has run.
 */
public class MainFragment extends Fragment {


    /**
     * Inflated layout; every findViewById in this class goes through it.
     */
    private View rootView;
    /**
     * Arc progress view that mirrors the hand's angle as a 0-100 value during the animation.
     */
    private ArcProcess processView;
    private String logTag = "MainFragment";
    /**
     * Settings store for this app, opened in onCreateView; holds the cached gauge size, the
     * rate-us state, the shortcut flag and the last boost time.
     */
    private SharedPreferences prefs;
    private AdView adView;
    /**
     * Container of the meter hand; its measured size drives fixSizeOfProcessLayout.
     */
    private View processHandLayout;
    private ImageView meterHand;
    /**
     * Created anew by each startAnimationProgress call and cancelled in onDestroy.
     */
    private Timer animationTimer;

    //0-100
    private int boostPercent = 70;
    /**
     * Written on every animation frame with the hand's current angle in degrees.
     */
    private float currentDegree = Float.MAX_VALUE;


    /**
     * Defers sizing until the container has been measured, then caches the width and height so
     * initDraw can size the gauge immediately next time.
     */
    private void waitForLayoutSize() {
        Log.d(logTag, "Calling calculate process layout");
        processHandLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this body run only once; later layout passes
                // would otherwise resize and rewrite the preferences again.
                processHandLayout.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
                int width = processHandLayout.getMeasuredWidth();
                int height = processHandLayout.getMeasuredHeight();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(PrefKeys.widthSpeedPointerKey, width);
                editor.putInt(PrefKeys.heightSpeedPointerKey, height);
                editor.apply();
                fixSizeOfProcessLayout(width, height);
            }
        });
    }


    /**
     * Fills the RAM and storage texts, shows the rating dialog when it is pending, then computes
     * the boost value and starts the gauge animation, in that order, because the animation reads
     * boostPercent.
     */
    private void refreshStatistics() {
        // State 1 means the dialog is due; writing 2 right after showing it keeps it from
        // appearing on later starts.
        if (prefs.getInt(PrefKeys.rateUsKey, 0) == 1) {
            AppActions.showRateDialog(getActivity());
            prefs.edit().putInt(PrefKeys.rateUsKey, 2).commit();
        }

        long currentFreeRam, totalRam;
        currentFreeRam = FileSizeUtils.getFreeRAM(getContext());
        totalRam = FileSizeUtils.getTotalRAM(getContext());

        // Used-RAM percentage is one minus the free share, truncated: 1 GB free of 4 GB gives 0.25
        // and a shown "75".
        Log.d(logTag, "Set text in main fragment");
        ((TextView)rootView.findViewById(R.id.txt_free_ram))
            .setText(FileSizeUtils.convertFileSizeInReduceUnit(currentFreeRam));
        ((TextView)rootView.findViewById(R.id.txt_total_ram))
            .setText(FileSizeUtils.convertFileSizeInReduceUnit(totalRam));
        ((TextView)rootView.findViewById(R.id.percent_ram_usage))
            .setText(((int) ((1 - (((float) currentFreeRam) / totalRam)) * 100)) + "");

        long freeStorage, totalStorage;
        // With a card present, card and internal space are summed; otherwise only internal space
        // is counted.
        if(StorageUtil.getSDCardTotal(getContext()) != 0){
            freeStorage = StorageUtil.getSDCardFree(getContext()) + StorageUtil.getSystemSpaceFree(getContext());
            totalStorage =  StorageUtil.getSDCardTotal(getContext()) + StorageUtil.getSystemSpaceTotal(getContext());
        }else{
            freeStorage = StorageUtil.getSystemSpaceFree(getContext());
            totalStorage =  StorageUtil.getSystemSpaceTotal(getContext());
        }
        // 16 GB free of 64 GB gives 48 GB used and "75".
        double usedStorage = totalStorage - freeStorage;
        double percentUsedStorage = usedStorage / totalStorage;

        ((TextView)rootView.findViewById(R.id.txt_storage_free))
                .setText(FileSizeUtils.convertFileSizeInReduceUnit(freeStorage));
        ((TextView)rootView.findViewById(R.id.txt_storage_total))
                .setText(FileSizeUtils.convertFileSizeInReduceUnit(totalStorage));
        ((TextView)rootView.findViewById(R.id.txt_percent_storage_usage))
                .setText(((int)(percentUsedStorage * 100)) + "");

        // Must precede startAnimationProgress, whose target angle comes from the boostPercent set
        // here.
        calculateCurrentBoost(currentFreeRam);
        startAnimationProgress();

    }


    /**
     * Asks the launcher through the install-shortcut broadcast for a "Boost+" icon that opens
     * ChooseScanningBoostActivity.
     */
    public void addShortCut() {
        Intent shortcutIntent = new Intent(getContext(), ChooseScanningBoostActivity.class);
        shortcutIntent.putExtra("duplicate", false);
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Boost+");
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(getContext(),
                R.mipmap.ic_one_tap_boost);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getContext().sendBroadcast(intent);
    }


    /**
     * Sets boostPercent to free RAM as a share of free RAM plus memory held by third-party running
     * services, or to 100 if a boost was recorded within the boost interval. Example: 2 GB free
     * and 0.5 GB held gives 2 / 2.5 and 80.
     */
    public void calculateCurrentBoost(long freeRam){
        SharedPreferences preferences = getContext().getSharedPreferences(PrefKeys.cleanSettingPrefName, Context.MODE_PRIVATE);
        long lastTimeDoBoost = preferences.getLong(PrefKeys.timeBoostKey,
                0);
        long currentTime = System.currentTimeMillis();
        // A missing timestamp reads as 0, so this is false until a boost is recorded.
        if (currentTime - lastTimeDoBoost < PrefKeys.boostIntervalMs) {
            Log.d("Main", "Just boost in 5 minutes");
            boostPercent = 100;
            return;
        }
        ActivityManager activityManager =(ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will report.
        List<ActivityManager.RunningServiceInfo> runningServices= activityManager.getRunningServices(Integer.MAX_VALUE);
        List<AppInfo> apps = new ArrayList<>();

        long totalApplicationMemory = 0;
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
            // If the package lookup fails, the exception is ignored and the service is still
            // counted.
            try {
                //Ignore system apps package
                if ((getContext().getPackageManager().getApplicationInfo(serviceInfo.service.getPackageName(), 0).flags & ApplicationInfo.FLAG_SYSTEM) == 1)
                    continue;

                //Ignore updated System apps package
                if ((getContext().getPackageManager().getApplicationInfo(serviceInfo.service.getPackageName(), 0).flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                    continue;

            } catch (PackageManager.NameNotFoundException e) {}

            //Ignore package of current App
            if (serviceInfo.process.equals(getContext().getPackageName()))
                continue;

            AppInfo appJustFound = new AppInfo(serviceInfo.service.getPackageName()
                    , serviceInfo.pid);

            // PSS is reported in kilobytes; multiplying by 1024 puts it in bytes like freeRam.
            int currentRam = activityManager.getProcessMemoryInfo(new int[]{serviceInfo.pid})[0].getTotalPss();
            currentRam *= 1024;

            // When an equal AppInfo is already listed and its package name matches, this service's
            // memory is skipped so the same app is not counted twice.
            if (!apps.contains(appJustFound)) apps.add(appJustFound);
            else if(appJustFound.packageName
                    .equals(apps.get(apps.indexOf(appJustFound)).packageName))
                continue;
            totalApplicationMemory += currentRam;
        }

        // The sum of free and held memory is the denominator, so the result stays within 0 to 100
        // when the held total is not negative.
        boostPercent = (int) ((((float)freeRam) / (freeRam + totalApplicationMemory)) * 100);
        Log.d(logTag, "calculate current boost finish");
    }

    /**
     * The flag is stored before the broadcast is sent, so the shortcut request happens at most
     * once per stored preferences.
     */
    public void createShortcut(){
        if(!prefs.getBoolean(PrefKeys.createShortcutKey, false)) {
            prefs.edit().putBoolean(PrefKeys.createShortcutKey, true).commit();
            addShortCut();
        }
    }

    /**
     * Scales the gauge parts from the container size. Example: width 1000 gives a circle of 550, a
     * background of 440 and a hand 374 tall and 37 wide; the hand's bottom margin places its pivot
     * region near the container's vertical middle.
     */
    public void fixSizeOfProcessLayout(int width, int height){
        Log.d(logTag, "calling on fix size process layout: width " + width + " height " + height);

        int size = (int) (width * 0.55);
        ViewGroup.LayoutParams params;
        params = rootView.findViewById(R.id.circle_process).getLayoutParams();
        params.height = size;
        params.width = size;
        rootView.findViewById(R.id.circle_process).setLayoutParams(params);

        params = rootView.findViewById(R.id.imageBackgroundProcess).getLayoutParams();
        double backgroundSize = size * 0.8;
        params.width = params.height = (int) backgroundSize;
        rootView.findViewById(R.id.imageBackgroundProcess).setLayoutParams(params);

        RelativeLayout.LayoutParams handParams =
                (RelativeLayout.LayoutParams)rootView.findViewById(R.id.meter_hand).getLayoutParams();
        double handHeight = size * 0.68;
        handParams.height = (int) handHeight;
        handParams.width = (int) (handHeight * 0.1);
        handParams.setMargins(0, 0, 0,
                (int) (height / 2 - (handHeight * 0.19895704057999997)));
        rootView.findViewById(R.id.meter_hand).setLayoutParams(handParams);

        // size / 11 is integer division, so 550 moves the hand layout down by exactly 50 pixels.
        processHandLayout.setTranslationY(size / 11);
        rootView.findViewById(R.id.ll_circle_txt)
            .setTranslationY(-((float) (size * 0.12)));
        // With a 440 background this text moves down by 220 × 0.53, about 116.6 pixels.
        rootView.findViewById(R.id.txt_speed_booster).setTranslationY((float) (backgroundSize / 2.0 * 0.53));

        Log.d(logTag, "Done fix size process layout");
    }

    /**
     * Uses the cached size when both stored dimensions are non-zero; a missing or zero value falls
     * back to measuring the layout.
     */
    public void initDraw(){
        processHandLayout = rootView.findViewById(R.id.layout_process_hand);
        if(prefs.contains(PrefKeys.widthSpeedPointerKey)){
            int width = prefs.getInt(PrefKeys.widthSpeedPointerKey, 0);
            int height = prefs.getInt(PrefKeys.heightSpeedPointerKey, 0);
            if(width != 0 && height != 0) {
                fixSizeOfProcessLayout(width, height);
                return;
            }
        }
        waitForLayoutSize();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(logTag, "calling on create view");
        rootView = inflater.inflate(R.layout.fragment_main, container, false);

        processView = (ArcProcess) rootView.findViewById(R.id.circle_process);
        meterHand = (ImageView) rootView.findViewById(R.id.meter_hand);


        // Sets Calligraphy's default font and the attribute it reads per view for custom font
        // paths.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/UTM Avo.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());



        // Must be opened before initDraw and createShortcut below, which both read it.
        prefs = this.getContext().getSharedPreferences(
                PrefKeys.cleanSettingPrefName, Context.MODE_PRIVATE);


        rootView.findViewById(R.id.layout_clean_junk_files).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ScanningJunkActivity.class));
            }
        });

        rootView.findViewById(R.id.layout_booster_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ChooseScanningBoostActivity.class));
            }
        });

        rootView.findViewById(R.id.layout_cpu_cooler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), CPUCoolerActivity.class));
            }
        });

        // processHandLayout is assigned inside initDraw, so sizing must happen after inflation and
        // before anything touches that field.
        initDraw();
        createShortcut();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        animationTimer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resets the arc so each return to the screen starts the gauge from zero.
        processView.setProgress(0);

        RotateAnimation anim = new RotateAnimation(currentDegree,
                -126.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.801043f);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setDuration(0L);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Statistics are recomputed every time the fragment becomes visible, not only when the
        // view is created.
        refreshStatistics();
    }




    /**
     * Rotates the meter hand over three seconds from the -126.5 degree rest position to the angle
     * for boostPercent, pivoting at the horizontal centre and about 80% down the hand image.
     */
    public void startAnimationProgress() {
        animationTimer = new Timer();
        final float targetDegree = CircleProcessUtil.toDegreePercent(boostPercent);
        RotateAnimation anim = new RotateAnimation(-126.5f, targetDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.801043f) {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Same linear mapping the rotation itself uses: with a target of 53.5 and
                // interpolatedTime 0.5, the angle is 180 × 0.5 − 126.5 = −36.5.
                currentDegree = (targetDegree + 126.5f) * interpolatedTime - 126.5f;
                Log.d("currentDegreeAgemur", currentDegree + " : "
                        + CircleProcessUtil.toPercentFromDegrees(currentDegree) + "    max: "
                    + boostPercent);
                super.applyTransformation(interpolatedTime, t);
                // The angle is converted back to a percentage and clamped at 100 before updating
                // the arc, so the arc follows the hand.
                int progress = Math.round(CircleProcessUtil.toPercentFromDegrees(MainFragment.this.currentDegree));
                progress =  progress>100 ? 100 : progress;
                MainFragment.this.processView.setProgress(progress);
            }
        };
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setInterpolator(new FastOutSlowInInterpolator());
        anim.setDuration(3000L);


        try {
            // The task runs off the main thread after 50 ms, so the animation is started through
            // runOnUiThread; the runnable cancels the timer after starting it, stopping the 20 ms
            // repeats.
            animationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // If getActivity() returns null because the fragment was detached, the
                    // resulting exception is swallowed and no animation starts.
                    try {
                        MainFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainFragment.this.meterHand.startAnimation(anim);
                                animationTimer.cancel();
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            }, 50, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
