/*
 * Reports app events to EventTracker, each as an event name plus a string-to-string parameter map,
 * and keeps a few one-time flags in SharedPrefs. Several reports add stored state to the map: the
 * lock type, the locked-app list and the main-screen open count. Each report method runs inside
 * its own try block, so a failure inside it never reaches the caller. Methods that catch Exception
 * print the stack trace, and those that catch Throwable drop the error without a trace.
 */
package com.zennovan.locker;

import android.content.Context;
import android.text.TextUtils;

import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.ads.EventTracker;

import java.util.HashMap;

public class LockerAnalytics {

    /**
     * 首次调用时设置标记
     */
    public static void markGuideKShown() {
        // Reads the flag before writing it, so the preference is written only on the first call,
        // when the stored value is still false.
        if(!SharedPrefs.getBoolean(PrefKeys.GUIDE_K_SHOWN, false)) {
            SharedPrefs.putBoolean(PrefKeys.GUIDE_K_SHOWN, true);
        }
    }

    /**
     * 首次调用时设置标记
     */
    public static void markGuideLShown() {
        if(!SharedPrefs.getBoolean(PrefKeys.GUIDE_L_SHOWN, false)) {
            SharedPrefs.putBoolean(PrefKeys.GUIDE_L_SHOWN, true);
        }
    }

    /**
     * 首次调用时设置标记
     */
    public static void markGuideMShown() {
        if(!SharedPrefs.getBoolean(PrefKeys.GUIDE_M_SHOWN, false)) {
            SharedPrefs.putBoolean(PrefKeys.GUIDE_M_SHOWN, true);
        }
    }

    /**
     * Sends the same event name as logLockAppCountAuthorized, and the "authority" parameter tells
     * the two apart.
     */
    public static void logLockAppCountUnauthorized(int count) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("LockAppCount", String.valueOf(count));
            map.put("authority", "false");
            EventTracker.logEvent("LockAppCount", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The duration goes in as its decimal string, for example 15 becomes "15". It is labelled by
     * the caller's key under "type".
     */
    public static void logQueryTime(String key, long minu) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", key);
            map.put("queryTime", String.valueOf(minu));
            EventTracker.logEvent("QueryTime", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logLockAppCountAuthorized(int count) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("LockAppCount", String.valueOf(count));
            map.put("authority", "true");
            EventTracker.logEvent("LockAppCount", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void placeholderD() {
    }

    public static void placeholderE() {
    }

    /**
     * Sends two events. ThemeSelected carries the stored lock type (0 when unset) with the given
     * theme values. LockAppCount carries the number of entries in the ';'-separated locked-app
     * list. String.split drops trailing empty strings, so "com.a;com.b;" counts as 2.
     */
    public static void logThemeSelected(int themeType, int themeId) {
        try {
            // (1).lockType, (2).themeType, (3).themeId
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("lockType", String.valueOf(SharedPrefs.getInt(PrefKeys.LOCK_TYPE, 0)));
            map.put("themeType", String.valueOf(themeType));
            map.put("themeId", String.valueOf(themeId));
            HashMap<String, String> map2 = new HashMap<String, String>();
            // LOCKED_APPS is the list LockerApplication.initAppLockList writes, in which every
            // package name is followed by ';'.
            String[] packages = SharedPrefs.getString(PrefKeys.LOCKED_APPS, "").split(";");
            map2.put("lockAppCount", String.valueOf(packages == null ? 0 : packages.length));
            EventTracker.logEvent("ThemeSelected", map);
            EventTracker.logEvent("LockAppCount", map2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 加锁的APP的包名
    public static void logLockedAppPackage(String packageName) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("value", packageName);
            // The package name is sent as-is under "value". A null name is put into the map as a
            // null value.
            EventTracker.logEvent("LockAppPackName_锁的包名", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logDailyOpenCount(String date, int count) {
        // TextUtils.isEmpty treats null and "" alike, so either one skips the event entirely
        // instead of sending an empty date.
        if(!TextUtils.isEmpty(date)) {
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("date", date);
                map.put("dayOpenCount", String.valueOf(count));
                EventTracker.logEvent("DayOpenCount", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void placeholderG() {
    }

    /**
     * 统计锁屏界面中用户点击取消
     *
     * @param tag 取消类型，为null时记录为"tag为null"
     */
    public static void logLockViewCancel(Object tag) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // Calling toString on a null tag would throw, so null gets its own fixed label
            // instead.
            if(null == tag) {
                map.put("CancelType", "tag为null");
            } else {
                map.put("CancelType", tag.toString());
            }
            EventTracker.logEvent("lockViewForTipClickCancel_锁屏界面点击取消设置", map);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 锁屏界面的详情
     */
    public static void logLockViewDetails(int openTlockView) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("OpenTLockView", String.valueOf(openTlockView));
            map.put("OpenNotification", (SharedPrefs.getBoolean(PrefKeys.NOTIFICATION_ENABLED, false)) ? "true" : "false");
            map.put("InitAppLock", (SharedPrefs.getBoolean("InitAppLock", false)) ? "true" : "false");
            // True only when the app-lock preference (default true) and the "InitAppLock" flag
            // (default false) are both set. This is the same test LockerApplication.onCreate uses
            // before it starts AppLockService.
            map.put("OpenAppLockService", (SharedPrefs.getBoolean(PrefKeys.APP_LOCK_ENABLED, true) && SharedPrefs.getBoolean("InitAppLock", false)) ? "true" : "false");
            EventTracker.logEvent("TLockViewDetails_锁屏界面详情", map);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 打开MainActivity的次数
     */
    public static void logMainActivityOpenCount() {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // Reports the stored open count as it is when this runs. This method does not change
            // the counter.
            map.put("OpenMainActivityNum", String.valueOf(SharedPrefs.getInt(PrefKeys.MAIN_ACTIVITY_OPEN_COUNT, 0)));
            EventTracker.logEvent("OpenMainActivityNum_打开MainActivity的次数", map);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 在MainActivity点击THEME的次数
     */
    public static void logThemeClickFromMain() {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // Each main-screen click report below sends the current main-screen open count, so
            // clicks can be grouped by how many times the screen had been opened. Only the event
            // name differs between them.
            map.put("OpenMainActivityNum", String.valueOf(SharedPrefs.getInt(PrefKeys.MAIN_ACTIVITY_OPEN_COUNT, 0)));
            EventTracker.logEvent("MainActivityForClickTheme_主界面点击Theme", map);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 在MainActivity点击PASSWORD的次数
     */
    public static void logPasswordClickFromMain() {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("OpenMainActivityNum", String.valueOf(SharedPrefs.getInt(PrefKeys.MAIN_ACTIVITY_OPEN_COUNT, 0)));
            EventTracker.logEvent("MainActivityForClickPassword_主界面点击Password", map);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 在MainActivity点击WALLPAPER的次数
     */
    public static void logWallpaperClickFromMain() {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("OpenMainActivityNum", String.valueOf(SharedPrefs.getInt(PrefKeys.MAIN_ACTIVITY_OPEN_COUNT, 0)));
            EventTracker.logEvent("MainActivityForClickWallpaper_主界面点击Wallpaper", map);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 在MainActivity点击SETTING的次数
     */
    public static void logSettingClickFromMain() {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("OpenMainActivityNum", String.valueOf(SharedPrefs.getInt(PrefKeys.MAIN_ACTIVITY_OPEN_COUNT, 0)));
            EventTracker.logEvent("MainActivityForClickSetting_主界面点击Setting", map);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 在MainActivity点击NOTIFICATION的次数
     */
    public static void logNotificationClickFromMain() {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("OpenMainActivityNum", String.valueOf(SharedPrefs.getInt(PrefKeys.MAIN_ACTIVITY_OPEN_COUNT, 0)));
            EventTracker.logEvent("MainActivityForClickNotification_主界面点击Notification", map);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 在MainActivity点击APP LOCK的次数
     */
    public static void logAppLockClickFromMain() {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("OpenMainActivityNum", String.valueOf(SharedPrefs.getInt(PrefKeys.MAIN_ACTIVITY_OPEN_COUNT, 0)));
            EventTracker.logEvent("MainActivityForClickAppLock_主界面点击AppLock", map);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 在MainActivity点击Weather的次数
     */
    public static void logWeatherClickFromMain() {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("OpenMainActivityNum", String.valueOf(SharedPrefs.getInt(PrefKeys.MAIN_ACTIVITY_OPEN_COUNT, 0)));
            EventTracker.logEvent("MainActivityForClickWeather_主界面点击Weather", map);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 下载Theme的个数
     */
    public static void logThemeDownload(int themeId) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ThemeId", String.valueOf(themeId));
            EventTracker.logEvent("DownLoadTheme", map);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 下载Image的次数
     */
    public static void logDownloadImage() {
        try {
            // Sends a bare event name with no parameter map.
            EventTracker.logEvent("downloadImage");
        } catch (Throwable ignored) {
        }
    }

    /**
     * 版本升级点击的次数
     */
    public static void logUpdateClick() {
        try {
            EventTracker.logEvent("CLickUpdateVersion");
        } catch (Throwable ignored) {
        }
    }

    /**
     * 版本升级点击取消的次数
     */
    public static void logUpdateCancel() {
        try {
            EventTracker.logEvent("CancelUpdateVersion");
        } catch (Throwable ignored) {
        }
    }

    /**
     * 版本升级界面显示的次数
     */
    public static void logUpdateViewShown() {
        try {
            EventTracker.logEvent("ShowUpdateVersionView");
        } catch (Throwable ignored) {
        }
    }

    /**
     * 记录用户的国家和语言
     */
    public static void logLocaleInfo(Context context) {
        String eventName = "country_language";
        // 如果没有记录过国家和语言则进行保存
        try {
            // The flag is set before the country and language are read. If either is empty, or
            // anything below throws, the event is never sent on later calls either.
            if(!SharedPrefs.getBoolean(PrefKeys.LOCALE_LOGGED, false)) {
                SharedPrefs.putBoolean(PrefKeys.LOCALE_LOGGED, true);
                String country = ScreenUtils.getCountry();
                String language = ScreenUtils.getLanguage();
                if(!cn.trinea.android.common.util.StringUtils.isEmpty(country) && !cn.trinea.android.common.util.StringUtils.isEmpty(language)) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Joins the two values with an underscore, for example "US" and "en" give
                    // "US_en", which is sent under a key equal to the event name.
                    String value = String.format("%s_%s", country, language);
                    map.put(eventName, value);
                    EventTracker.logEvent(eventName, map);
                }
            }
        } catch (Exception ignored) {
        }

    }

    public static void placeholderF() {
    }

    public static void placeholderH() {
    }

    public static void placeholderI() {
    }

    public static void placeholderJ() {
    }

    public static void placeholderK() {
    }
}
