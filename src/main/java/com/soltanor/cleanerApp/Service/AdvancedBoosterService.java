package com.soltanor.cleanerApp.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.soltanor.cleanerApp.Activity.ChooseScanningBoostActivity;
import com.soltanor.cleanerApp.Object.AppInfo;

import java.util.ArrayList;

/**
 * The booster's advanced mode: force-stops each app through the accessibility service.
 */
public class AdvancedBoosterService extends Service {
    public static boolean isBoosting = false;
    public static boolean isRunning = false;
    private final IBinder binder = new BoosterLocalBinder();

    public class BoosterLocalBinder extends Binder {
        public AdvancedBoosterService getService() {
            return AdvancedBoosterService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void addViewInWindowManager() {
    }

    public void startAdvancedBoost(ArrayList<AppInfo> apps, ChooseScanningBoostActivity activity) {
    }
}
