/*
 * Gathers small static helpers: display metrics and dp conversion, drawing a drawable into a
 * bitmap, memory and network state from system services, a device id, locale strings, and checks
 * of timestamps stored in SharedPrefs. All timestamp helpers go through age, which subtracts the
 * stored time from the current clock, and they treat a stored 0 as never set. The network helpers
 * and getDeviceId fall back to LockerApplication.appContext when given null, so callers without a
 * context can still use them.
 */
package com.zennovan.locker.Utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.zennovan.locker.LockerApplication;
import com.zennovan.locker.prefs.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Screen, memory, network, locale and stored-time helpers.
 */
public class ScreenUtils {
    /**
     * Because MINUTE is a long, minutes * MINUTE and hours * HOUR are computed in long and do not
     * overflow int for large counts.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable already holds a bitmap, which is returned directly instead of drawing a
        // new one.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so each side is raised to at least 1
        // pixel, because createBitmap rejects zero or negative sizes.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds have to match the bitmap before draw, or the drawable paints at whatever
        // bounds it last had.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    /** Available memory in bytes. */
    public static long getAvailableMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    /** Total memory in bytes, never zero. */
    public static long getTotalMemory(Context context) {
        // Raised to at least 1 so that callers can divide by it, for example for a used-memory
        // share, without dividing by zero.
        return Math.max(memoryInfo(context).totalMem, 1);
    }

    private static NetworkInfo activeNetwork(Context context) {
        // Reassigning the parameter lets a null context fall back to the application context.
        if (context == null) {
            context = LockerApplication.appContext;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service gives null, which both network checks treat as not
        // connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the active network is checked, so Wi-Fi that is connected but is not the active
        // network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The Android id, or a generated id kept in the preferences; never null. */
    public static String getDeviceId(Context context) {
        if (context == null) {
            context = LockerApplication.appContext;
        }
        // ANDROID_ID is tried first. The stored "DeviceId" is used only when it is null or empty,
        // and only when that is also empty is a random UUID made and saved, so later calls return
        // the same value.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = SharedPrefs.getString("DeviceId", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                SharedPrefs.putString("DeviceId", id);
            }
        }
        return id;
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static CharSequence getWeekDay(Date date) {
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(date);
    }

    public static boolean isNewsSupported() {
        return true;
    }

    /**
     * This check, shouldRefreshAds and shouldLoadAds all come down to whether a network is
     * connected right now.
     */
    public static boolean isNewsEnabled(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean shouldRefreshAds(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean shouldLoadAds(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * With nothing stored, the default 0 makes the age equal to the whole current clock value, so
     * a missing time always counts as very old.
     */
    private static long age(String key) {
        return System.currentTimeMillis() - SharedPrefs.getLong(key, 0);
    }

    /** True while the time stored under key is younger than the given minutes. */
    public static boolean isWithinCacheTime(String key, int minutes, Context context) {
        // The nonzero check makes a missing time fail. Example: a time stored 5 minutes ago with
        // minutes = 10 gives an age of 300000, which is below 600000, so the result is true.
        return SharedPrefs.getLong(key, 0) != 0 && age(key) < minutes * MINUTE;
    }

    /** True when no time is stored under key, or it is older than the given minutes. */
    public static boolean isCacheExpired(String key, int minutes, Context context) {
        return !isWithinCacheTime(key, minutes, context);
    }

    /** True when no time is stored under key, or it is older than the given hours. */
    public static boolean isIntervalPassed(String key, int hours, Context context) {
        // The >= means a time exactly that many hours old has passed; with hours = 0 any stored
        // time passes unless the clock has moved backwards.
        return SharedPrefs.getLong(key, 0) == 0 || age(key) >= hours * HOUR;
    }

    /** True when no time is stored under key, or it is older than the given hours. */
    public static boolean isFeatureEnabled(String key, int hours, Context context) {
        // Same check as isIntervalPassed under another name.
        return isIntervalPassed(key, hours, context);
    }
}
