/*
 * Logs its creation stop and each start, and shows an "Auto Boost" toast on every start command;
 * onBind returns null, so it cannot be bound.
 */
package com.soltanor.cleanerApp.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class AutoBoostService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d("AutoBoostService","on destroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("AutoBoostService","on start command");
        Toast.makeText(getApplicationContext(), "Auto Boost", Toast.LENGTH_LONG).show();
        // Returns the start mode that the Service base class chooses by default.
        return super.onStartCommand(intent, flags, startId);
    }
}
