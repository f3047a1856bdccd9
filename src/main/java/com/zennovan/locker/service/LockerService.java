/*
 * Keeps the lock screen ready. A receiver registered in onCreate adds one TLockView as a
 * full-screen overlay when the screen turns off. The view is removed when it reports an unlock, or
 * when the Home key closes the system dialogs. The static instance is set while the service lives,
 * and creating the service also starts a weather request.
 */
package com.zennovan.locker.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;

import com.zennovan.locker.LockerAnalytics;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.views.TLockView;

/**
 * Hosts the lock screen: each time the screen goes off it shows TLockView full screen in an
 * overlay window, and removes it on unlock or Home.
 */
public class LockerService extends Service {
    public static LockerService instance;

    private WindowManager windowManager;
    private TLockView lockView;

    /**
     * ACTION_SCREEN_OFF reaches only receivers registered in code, so this one lives exactly as
     * long as the service.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                showLockView();
            } else if ("homekey".equals(intent.getStringExtra("reason"))) {
                hideLockView();
            }
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, LockerService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(screenReceiver, filter);
        WeatherService.startRequest(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system recreates the service after killing it, and onCreate registers the
        // receiver again.
        return START_STICKY;
    }

    private void showLockView() {
        // A screen that turns off again while the lock is shown keeps the one view instead of
        // stacking another.
        if (lockView != null) {
            return;
        }
        // Counts every showing: the fourth time the lock appears, 4 is stored and logged.
        int count = SharedPrefs.getInt("OpenTLockView", 0) + 1;
        SharedPrefs.putInt("OpenTLockView", count);
        LockerAnalytics.logLockViewDetails(count);

        lockView = new TLockView(this);
        lockView.setOnUnlockListener(new TLockView.OnUnlockListener() {
            @Override
            public void onUnlock() {
                hideLockView();
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(lockView, params);
    }

    private void hideLockView() {
        if (lockView != null) {
            windowManager.removeView(lockView);
            lockView = null;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops a screen-off broadcast from adding a view after the lock has
        // been removed.
        unregisterReceiver(screenReceiver);
        hideLockView();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
