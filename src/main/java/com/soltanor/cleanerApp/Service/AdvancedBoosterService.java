/*
 * Reuses AdvancedCacheService's flow and changes only the accessibility state it reports, the
 * binder, the done-screen decision on destroy and the boost-time write after the ad. The two
 * static flags are shared across the process.
 */
package com.soltanor.cleanerApp.Service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.soltanor.cleanerApp.Activity.ChooseScanningBoostActivity;
import com.soltanor.cleanerApp.Object.AppInfo;

import java.util.ArrayList;

/**
 * The booster's advanced mode: force-stops each app through the accessibility service. It runs as
 * AdvancedCacheService does, in the force-stop state, and saves the boost time before the done
 * screen.
 */
public class AdvancedBoosterService extends AdvancedCacheService {
    public static boolean isBoosting = false;
    /** Set when a boost starts; the booster clears it when it stops the service unused. */
    public static boolean isRunning = false;
    private final IBinder binder = new BoosterLocalBinder();

    public class BoosterLocalBinder extends Binder {
        public AdvancedBoosterService getService() {
            return AdvancedBoosterService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The parent's onBind still runs, but its binder is dropped and this service's own binder
        // is returned.
        super.onBind(intent);
        return binder;
    }

    @Override
    public void onDestroy() {
        // Stopped without a boost: no done screen.
        if (!isRunning) shouldShowDone = false;
        // isBoosting is cleared on every destroy, whether or not a boost ran.
        isBoosting = false;
        super.onDestroy();
    }

    @Override
    public void ADIsClosed() {
        // The boost time is written only when adHelper reports completion and an activity is
        // attached; the cast relies on startAdvancedBoost having stored a
        // ChooseScanningBoostActivity.
        if (adHelper.isCompleted && boostActivity != null)
            ((ChooseScanningBoostActivity) boostActivity).writeTimeBoostToSharedPreference();
        super.ADIsClosed();
    }

    @Override
    protected String getState() {
        return MyAccessibilityService.FORCE_STOP_STATE;
    }

    public void startAdvancedBoost(ArrayList<AppInfo> apps, ChooseScanningBoostActivity activity) {
        // Both flags are set before the list is handed to startAdvancedCleanCache, so onDestroy
        // counts this run as a boost.
        isBoosting = true;
        isRunning = true;
        startAdvancedCleanCache(apps, activity);
    }
}
