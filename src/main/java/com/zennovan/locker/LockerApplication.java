/*
 * Application subclass that, at process start, records the device's memory class, sets up the
 * shared image loader and starts LockerService. It also starts AppLockService when the app-lock
 * preference and the "InitAppLock" flag are both true. It then runs one-time setup steps, each
 * guarded by its own SharedPrefs flag: seeding the locked-app list, seeding the notification app
 * list and storing the default dialer's package. Package lists are stored as strings of package
 * names, each followed by ';'. It also gives out a lazily created shared thread pool, a static
 * application context and one cached Bitmap.
 */
package com.zennovan.locker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.service.AppLockService;
import com.zennovan.locker.service.LockerService;
import com.instamag.geocoder.GeocoderHelper;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xavier.lib.XavierAPI;

public class LockerApplication extends MultiDexApplication {

    public static Context appContext;
    public static boolean isLowMemory = false;
    public static boolean isHighMemory = false;
    public static boolean isDebugMode = false;
    public static int memoryClass = 0;

    /**
     * Volatile, so the double-checked creation in getExecutorService gives other threads a fully
     * built pool.
     */
    public static volatile ExecutorService executorService;

    public static boolean firstRunFlagF = true;

    public static boolean firstRunFlagG = true;

    public static boolean firstRunFlagH = false;
    public static GeocoderHelper geocoderHelper = new GeocoderHelper();
    public static boolean appInitialized = false;

    private Bitmap cachedBitmap;

    public static ExecutorService getExecutorService() {
        // Double-checked locking: the unlocked check skips the monitor once the pool exists, and
        // the second check inside the lock stops two racing threads from each creating one. The
        // cached pool creates threads on demand and reuses idle ones.
        if(executorService == null) {
            synchronized(LockerApplication.class) {
                if(executorService == null) {
                    executorService = Executors.newCachedThreadPool();
                }
            }
        }
        return executorService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initXavier();
        try {
            appContext = getApplicationContext();
            try {
                // Loads AsyncTask on the main thread at start-up, so its static state is set up on
                // this thread. Any failure is ignored.
                Class.forName("android.os.AsyncTask");
            } catch (Throwable e) {
                // ignore
            }
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            memoryClass = am.getMemoryClass();
            // getMemoryClass is the per-app heap limit in megabytes. For example, 32 or less
            // counts as low, 64 or more counts as high, and 48 sets neither flag.
            isLowMemory = am.getMemoryClass() <= 32;
            isHighMemory = am.getMemoryClass() >= 64;
            // Makes Arrays and Collections sorting use the legacy merge sort. That sort does not
            // throw when a comparator breaks its contract, as the default TimSort can.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            // 初始化ImageLoader
            initImageLoader(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the services still start if the memory query or image
        // loader setup throws. It uses appContext, which is assigned first inside that block.
        LockerService.start(appContext);
        boolean isAccessibilityEnabled = SharedPrefs.getBoolean("InitAppLock", false);
        // Same condition as the OpenAppLockService value LockerAnalytics.logLockViewDetails
        // reports: app lock enabled (default true) and "InitAppLock" set (default false).
        if(SharedPrefs.getBoolean(PrefKeys.APP_LOCK_ENABLED, true) && isAccessibilityEnabled) {
            AppLockService.start(appContext);
        }

        // 首次才执行
        if(!SharedPrefs.getBoolean(PrefKeys.APP_LOCK_LIST_INITIALIZED, false)) {
            initAppLockList();
        }
        if(!SharedPrefs.getBoolean(PrefKeys.NOTIFICATION_APPS_INITIALIZED, false)) {
            initNotificationWhitelist();
        }

        if(!SharedPrefs.getBoolean("TELPackNameFirstInstall", false)) {
            saveDefaultDialerPackage();
        }
        try {
            appInitialized = true;
        } catch (Throwable ignored) {
            appInitialized = false;
        }
    }

    // 保存默认拨号app的包名到本地
    private void saveDefaultDialerPackage() {
        try {
            // The flag is written before the query, so this runs once even if no dialer is found
            // or the lookup throws.
            SharedPrefs.putBoolean("TELPackNameFirstInstall", true);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CALL_BUTTON");
            List<ResolveInfo> lst = getPackageManager().queryIntentActivities(intent, 0);
            if(lst == null || lst.size() == 0)
                return;
            // Only the first activity resolved for the call-button action is used. It is stored
            // only if the package is reported as installed.
            String packageName = lst.get(0).activityInfo.packageName;
            if(!TextUtils.isEmpty(packageName)) {
                if(ScreenUtils.isAppInstalled(this, packageName)) {
                    SharedPrefs.putString("TELPackName", packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 保存锁屏APP列表中的默认app到本地
    private void initNotificationWhitelist() {
        String packages = "";
        try {
            // 短信
            if(ScreenUtils.isAppInstalled(this, "com.android.mms")) {
                packages += "com.android.mms" + ";";
            }
            // facebook
            if(ScreenUtils.isAppInstalled(this, "com.facebook.katana")) {
                packages += "com.facebook.katana" + ";";
            }
            // 拨号
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CALL_BUTTON");
            List<ResolveInfo> lst = getPackageManager().queryIntentActivities(intent, 0);
            if(lst != null && lst.size() != 0) {
                String packageName = lst.get(0).activityInfo.packageName;
                if(!TextUtils.isEmpty(packageName)) {
                    if(ScreenUtils.isAppInstalled(this, packageName)) {
                        packages += packageName + ";";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Written outside the try block, so a failure partway still saves the entries built so far
        // and marks the step done. An example result is "com.android.mms;com.facebook.katana;".
        SharedPrefs.putString(PrefKeys.NOTIFICATION_APPS, packages);
        SharedPrefs.putBoolean(PrefKeys.NOTIFICATION_APPS_INITIALIZED, true);
    }

    // 初始化App应用列表
    private void initAppLockList() {
        String packages = SharedPrefs.getString(PrefKeys.LOCKED_APPS, "");
        // Whatever value was stored, packages is empty after this check, so the list is rebuilt
        // from the installed launcher apps.
        if(packages == null || !packages.equals(""))
            packages = "";
        PackageManager pm = this.getPackageManager();
        // 第一步：读取所有应用的包名
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> lst = pm.queryIntentActivities(mainIntent, 0);
        // 第二步：读取默认拨号应用
        String defaultApp = "";
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CALL_BUTTON");
            List<ResolveInfo> lst2 = getPackageManager().queryIntentActivities(intent, 0);
            if(lst2 != null && lst2.size() != 0) {
                String packageName = lst2.get(0).activityInfo.packageName;
                if(!TextUtils.isEmpty(packageName)) {
                    if(ScreenUtils.isAppInstalled(this, packageName)) {
                        defaultApp = packageName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 第三步：将默认应用添加到锁屏应用列表
        for (ResolveInfo res : lst) {
            String pkgStr = res.activityInfo.packageName;
            if(pkgStr.equalsIgnoreCase("com.tencent.mobileqq") || // QQ
                    pkgStr.equalsIgnoreCase("com.tencent.mm") || // 微信
                    pkgStr.equalsIgnoreCase("com.android.mms") || // 短信
                    pkgStr.equalsIgnoreCase("jp.naver.line.android") || // LINE
                    pkgStr.equalsIgnoreCase("com.facebook.katana") || // Facebook
                    pkgStr.equalsIgnoreCase("com.whatsapp") || // WhatsApp
                    pkgStr.equalsIgnoreCase(defaultApp)) // 默认拨号APP
            {
                // A substring test on the growing list keeps a package that several launcher
                // activities share from being added twice.
                if(packages.contains(pkgStr)) {
                    continue;
                } else {
                    packages += pkgStr + ";";
                }
            }
        }
        // Written after the loop with no surrounding try block. If the launcher query or loop
        // throws, neither preference is saved, and the step runs again on the next start.
        SharedPrefs.putBoolean(PrefKeys.APP_LOCK_LIST_INITIALIZED, true);
        SharedPrefs.putString(PrefKeys.LOCKED_APPS, packages);
    }

    public static boolean isSmallScreen(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // The size bits are masked out of screenLayout before comparing, because that field also
        // packs other layout flags.
        if((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            return true;
        } else {
            return false;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void initImageLoader(Context context) {
        // Only the first call configures the loader, so later calls with other contexts have no
        // effect.
        if(!ImageLoader.getInstance().isInited()) {
            // The memory cache is 5 MB (5 × 1024 × 1024 = 5,242,880 bytes), and the disk cache is
            // 10 MB with at most 600 files named by an MD5 of the URI. LIFO loads the most
            // recently requested images first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).memoryCacheSize(5 * 1024 * 1024).diskCacheSize(10 * 1024 * 1024).diskCacheFileCount(600).tasksProcessingOrder(QueueProcessingType.LIFO).build();
            ImageLoader.getInstance().init(config);
        }
    }

    public static void clearImageCache() {
        // Clears only the in-memory cache; files in the disk cache stay.
        ImageLoader.getInstance().clearMemoryCache();
    }

    public Bitmap getBitmap() {
        return this.cachedBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        // The previous bitmap is recycled before the new one is stored, so callers must not keep
        // using an old bitmap after replacing it.
        recycleBitmap();
        this.cachedBitmap = bitmap;
    }

    public void recycleBitmap() {
        // A bitmap that was already recycled is left in the field, so getBitmap can still return
        // it.
        if(this.cachedBitmap != null && !this.cachedBitmap.isRecycled()) {
            this.cachedBitmap.recycle();
            this.cachedBitmap = null;
        }
    }

    protected void initXavier() {
        XavierAPI.init(this);
        XavierAPI.start(this);
    }

}
