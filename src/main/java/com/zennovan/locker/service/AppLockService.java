/*
 * Keeps at most one app-lock window over locked apps. NitificationAccessibilityService calls
 * onForegroundApp through the static instance with each foreground package. From lockedPackage and
 * unlockedPackage, that method decides whether to keep, replace, remove or show the lock.
 * showLockView adds an AppLockView overlay to the window manager, and removeLockView takes it away
 * and releases it. The view's callbacks and onDestroy also remove it.
 */
package com.zennovan.locker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zennovan.locker.applock.AppLockView;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.theme.ThemeImageLoader;

/**
 * Shows the app lock over a locked app. The accessibility service hands it each foreground package; an
 * app unlocked stays unlocked until another app comes to the foreground.
 */
public class AppLockService extends Service {
    /**
     * Set while the service exists; the accessibility service drops events while it is null.
     */
    public static AppLockService instance;

    AppLockView lockView;
    private String lockedPackage;
    /**
     * The package the user unlocked, kept only while that same package stays in front.
     */
    private String unlockedPackage;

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
        removeLockView();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Our own windows (the lock itself among them) are not a change of app.
     */
    public void onForegroundApp(String packageName) {
        if (packageName == null || packageName.equals(getPackageName())) {
            return;
        }
        // Example: unlocking A sets unlockedPackage to A, opening B clears it, and returning to A
        // locks A again.
        if (!packageName.equals(unlockedPackage)) {
            unlockedPackage = null;
        }
        if (lockView != null) {
            // The lock for this package is already shown, so it stays; any other package replaces
            // it.
            if (packageName.equals(lockedPackage)) {
                return;
            }
            removeLockView();
        }
        if (unlockedPackage == null && isLocked(packageName)) {
            showLockView(packageName);
        }
    }

    private boolean isLocked(String packageName) {
        // No app is locked while the app lock is off (it defaults to on) or no password is saved.
        if (!SharedPrefs.getBoolean(PrefKeys.APP_LOCK_ENABLED, true)
                || TextUtils.isEmpty(SharedPrefs.getString(PrefKeys.PASSWORD, ""))) {
            return false;
        }
        // An empty list splits into one empty entry, which matches no non-empty package name.
        for (String locked : SharedPrefs.getString(PrefKeys.LOCKED_APPS, "").split(";")) {
            if (locked.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private void showLockView(String packageName) {
        // Set before the listener exists, because onUnlockChanged copies it into unlockedPackage.
        lockedPackage = packageName;
        lockView = new AppLockView(this);
        lockView.setAppLockerViewListener(new AppLockView.AppLockListener() {
            @Override
            public void onUnlockChanged(boolean unlocked) {
                unlockedPackage = unlocked ? lockedPackage : null;
            }

            @Override
            public void onFinishRequested(boolean unlocked) {
                removeLockView();
            }
        });
        PackageManager pm = getPackageManager();
        try {
            // If the package can't be found, the lock still shows, only without icon and label.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            lockView.setAppInfo(info.loadIcon(pm), info.loadLabel(pm).toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The lock wallpaper the daily-wallpaper panel applies; until one is applied the theme's
        // background stays.
        Drawable wallpaper = Drawable.createFromPath(ThemeImageLoader.getInstance().getCacheFolder() + "/wallpaper.jpg");
        if (wallpaper != null) {
            lockView.applyWallpaper(wallpaper);
        }

        // From API 26, TYPE_APPLICATION_OVERLAY is the overlay type apps may use; both types need
        // the draw-over-other-apps permission.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(lockView, params);
    }

    private void removeLockView() {
        if (lockView == null) {
            return;
        }
        AppLockView view = lockView;
        // The fields are cleared first, so later calls see no lock even if removeView throws.
        lockView = null;
        lockedPackage = null;
        // removeView throws for a view that isn't attached; that is logged, and release still
        // runs.
        try {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.release();
    }
}
