/*
 * An accessibility service that forwards the package of each window-state change to AppLockService
 * while that service runs. On connecting it stores "InitAppLock" and starts AppLockService, whose
 * instance it uses from then on. Events that arrive before that instance exists are dropped.
 */
package com.zennovan.locker.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.zennovan.locker.prefs.SharedPrefs;

/**
 * Sees which app comes to the foreground and hands it to the app lock. Once the user has enabled it,
 * "InitAppLock" lets the app start the app lock on later launches.
 */
public class NitificationAccessibilityService extends AccessibilityService {

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        SharedPrefs.putBoolean("InitAppLock", true);
        AppLockService.start(this);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && event.getPackageName() != null && AppLockService.instance != null) {
            AppLockService.instance.onForegroundApp(event.getPackageName().toString());
        }
    }

    @Override
    public void onInterrupt() {
    }
}
