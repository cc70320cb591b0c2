package com.soltanor.cleanerApp.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ShowNotificationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
