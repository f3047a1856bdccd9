package com.zennovan.locker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Shows the app lock over a locked app.
 */
public class AppLockService extends Service {
    public static AppLockService instance;

    public static void start(Context context) {
        context.startService(new Intent(context, AppLockService.class));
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
