/*
 * Constant keys for SharedPrefs and action strings for broadcasts, shared so that every reader and
 * writer of a value uses the same string. A key's stored type is fixed by its callers, and reading
 * it with a getter of another type fails. The NOTICE_* actions are sent together by WeatherService
 * after a weather response is stored.
 */
package com.zennovan.locker.prefs;

/**
 * Names of the values kept in {@link SharedPrefs}, and the broadcast actions the app sends itself.
 */
public class PrefKeys {
    /**
     * Changing any of these strings leaves values already saved under the old name unread.
     */
    public static final String GUIDE_K_SHOWN = "GuideKShown";
    public static final String GUIDE_L_SHOWN = "GuideLShown";
    public static final String GUIDE_M_SHOWN = "GuideMShown";
    /** 0 = number password, 1 = pattern. */
    public static final String LOCK_TYPE = "LockType";
    public static final String THEME_ID = "ThemeId";
    /**
     * AppLockService treats an empty password as no app lock at all, whatever the other settings
     * say.
     */
    public static final String PASSWORD = "Password";
    public static final String LOCKOUT_ACTIVE = "LockoutActive";
    public static final String GIFT_CLICKED = "GiftClicked";
    public static final String NOTIFICATION_ENABLED = "NotificationEnabled";
    /**
     * Read with default true, so the app lock is on until it is turned off.
     */
    public static final String APP_LOCK_ENABLED = "AppLockEnabled";
    public static final String MAIN_ACTIVITY_OPEN_COUNT = "MainActivityOpenCount";
    public static final String LOCALE_LOGGED = "LocaleLogged";
    public static final String APP_LOCK_LIST_INITIALIZED = "AppLockListInitialized";
    public static final String NOTIFICATION_APPS_INITIALIZED = "NotificationAppsInitialized";
    public static final String NOTIFICATION_APPS = "NotificationApps";
    /**
     * Package names joined by ';'. AppLockService locks a package only on an exact match with one
     * entry.
     */
    public static final String LOCKED_APPS = "SelectedToLocked";
    public static final String GIF_REGISTERED = "GifRegistered";
    public static final String GIF_AUTH = "auth";
    public static final String GIF_LOGIN_TIME = "GifLoginTime";
    public static final String KEY_LOCK_CONFIG = "LockConfig";
    public static final String KEY_LOCK_CONFIG_TIME = "LockConfigTime";
    public static final String DAILY_WALLPAPER_URLS = "DailyWallpaperUrls";
    public static final String DAILY_WALLPAPER_UPDATE_TIME = "DailyWallpaperUpdateTime";
    /** 0 = by locale, 1 = Celsius, 2 = Fahrenheit. */
    public static final String TEMP_UNIT = "TempUnit";
    public static final String SHOW_CLOSE_BUTTON = "ShowCloseButton";
    public static final String NAV_BAR_KEY = "NavBarTime";
    public static final String showFbCount = "showFbCount";
    public static final String themeListAdLoadTime = "themeListAdLoadTime";
    public static final String homeStrategyTime = "homeStrategyTime";
    public static final String mainWallAdLoadTime = "mainWallAdLoadTime";
    public static final String chargeBaiduCacheTime = "chargeBaiduCacheTime";
    public static final String chargeCacheTime = "chargeCacheTime";
    public static final String lockBaiduCacheTime = "lockBaiduCacheTime";
    public static final String lockWallCacheTime = "lockWallCacheTime";
    public static final String dragWallBdLoadTime = "dragWallBdLoadTime";
    public static final String viewAdLoadTime = "viewAdLoadTime";
    public static final String mainWallBdLoadTime = "mainWallBdLoadTime";
    public static final String mainWallFbLoadTime = "mainWallFbLoadTime";
    public static final String KEY_BAIDU_WEATHER_AD_TIME = "BaiduWeatherAdTime";
    public static final String KEY_FB_WEATHER_AD_TIME = "FbWeatherAdTime";
    public static final String ACTION_FINISH = "com.zennovan.locker.ACTION_FINISH";
    /**
     * Sent together with the two forecast notices below, all three after the same single response.
     */
    public static final String NOTICE_WEATHER_REQUEST_SUCCESS = "com.zennovan.locker.NOTICE_WEATHER_REQUEST_SUCCESS";
    public static final String NOTICE_FORECAST_WEATHER_REQUEST_SUCCESS = "com.zennovan.locker.NOTICE_FORECAST_WEATHER_REQUEST_SUCCESS";
    public static final String NOTICE_MORE_FORECAST_WEATHER_REQUEST_SUCCESS = "com.zennovan.locker.NOTICE_MORE_FORECAST_WEATHER_REQUEST_SUCCESS";
}
