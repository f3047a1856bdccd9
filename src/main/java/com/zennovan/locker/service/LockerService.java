package com.zennovan.locker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the lock screen.
 */
public class LockerService extends Service {
    public static LockerService instance;

    public static void start(Context context) {
        context.startService(new Intent(context, LockerService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
