/*
 * Chooses the lock-screen ad source and announces it with AdEvent posts on the default EventBus,
 * logging each step through EventTracker. requestAds checks screen height, network and country,
 * then compares a stored show counter against a configured limit. Under the limit it runs
 * loadBaiduAd and loadFbAd. Depending on the cache flags those set, it either bumps the counter or
 * falls back to loadHomeAd. At the limit it calls loadHomeAd and resets the counter to 0. Cache
 * times come from ThemeConfigManager's config, with 30 as the default.
 */
package com.zennovan.locker.ads;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.zennovan.locker.LockerApplication;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.applock.model.AdEvent;
import com.zennovan.locker.theme.ThemeConfigManager;
import com.zennovan.locker.theme.views.model.LockConfigInfo;
import com.flurry.android.FlurryAgent;
import com.fotoable.adbuttonlib.model.FotoAdStrategy;
import com.fotoable.comlib.TCommUtil;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 *
 * 锁屏广告管理
 */

public class LockAdManager {

    private static LockAdManager instance = null;

    private final String fbEventName = "LockAd_FB";
    private final String assistFbEventName = "AssistNewAD_Fb";
    private final String baiduEventName = "LockViewAd_BD";
    private final String admobEventName = "LockViewAd_Admob";

    private final String wallAdTypeKey = "Wall_Ad_TYPE";

    /**
     * Both busy flags are read only in the cache tests of the load methods. Nothing in this class
     * sets them.
     */
    private boolean wallCacheBusy = false;
    private boolean baiduCacheBusy = false;
    private boolean homeLoading    = false;

    /**
     * loadFbAd and loadBaiduAd set these flags before returning, and requestAds reads them right
     * after both calls. The values it checks therefore come from the current request.
     */
    private boolean wallFromCache = false;
    private boolean baiduFromCache = false;

    /**
     * Read by requestAds as a third reason to count a shown ad. Nothing in this class assigns it.
     */
    private boolean wallLoaded = false;
    private boolean wallPending = false;

    private boolean wallRequested = false;
    /**
     * Epoch milliseconds, written from an executor thread in requestFbAdAsync.
     */
    private long    lastRequestTime = 0;

    public LockAdManager() {

    }

    public static LockAdManager getInstance() {
        if(instance == null) {
            synchronized (LockAdManager.class) {
                if(instance == null) {
                    instance = new LockAdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns for a null context. It always logs the device state first, then loads ads only on
     * screens at least 800 pixels tall. For example, a height of 799 logs the state and stops.
     */
    public void requestAds(Context context) {

        if(context == null) {
            return;
        }

        WeakReference<Context> contextWeakReference = new WeakReference<>(context);

        if(contextWeakReference == null || contextWeakReference.get() == null) {
            return;
        }

        //bCheckWifi Wifi检测
        boolean bCheckWifi = ScreenUtils.isWifiConnected(contextWeakReference.get());

        //安卓设备上facebook第三方客户端检测
        boolean isInstallFb = ScreenUtils.isAppInstalled(contextWeakReference.get(), "com.facebook.katana");

        //手机的屏幕高度检测
        int screenHeight = ScreenUtils.getScreenHeight(contextWeakReference.get());
        //手机的屏幕宽度的检测
        int screenWidth = ScreenUtils.getScreenWidth(contextWeakReference.get());

        // 广告请求用户的状态的统计
        try {
            // Each boolean is stored as the text true or false, and the screen sizes as decimal
            // strings.
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("isWIFI", bCheckWifi ? "true" : "false");
            eventMap.put("isInstallFacebook", isInstallFb ? "true" : "false");
            eventMap.put("screenHeight", String.valueOf(screenHeight));
            eventMap.put("screenWidth", String.valueOf(screenWidth));
            EventTracker.logEvent("AppLockViewUser_AD_RequestInfo_广告请求用户状态", eventMap);
        } catch (Exception e) {

        }

        //当手机屏幕高度小于800px时候不请求锁屏广告
        if(screenHeight >= 800) {
            // 3g网渠道控制
            // 如果非wifi连结
            if (!bCheckWifi && TCommUtil.checkNetWorkConnection(contextWeakReference.get())) {

                // Reached only on a non-Wi-Fi connection that TCommUtil reports as connected. A
                // country listed in the config then counts as Wi-Fi for the rest of this call.
                LockConfigInfo configInfo = ThemeConfigManager.getInstance().getConfigInfo();

                if(configInfo != null && configInfo.getCountryForAppLock() != null && configInfo.getCountryForAppLock().size() > 0) {
                    // Uses the region of the default locale, compared ignoring case, so us matches
                    // US.
                    String country = Locale.getDefault().getCountry();
                    for (int i = 0; i < configInfo.getCountryForAppLock().size(); i++) {
                        if(country.equalsIgnoreCase(configInfo.getCountryForAppLock().get(i))) {
                            bCheckWifi = true;

                            try {
                                HashMap<String, String> eventMap = new HashMap<>();
                                eventMap.put("country", country);
                                EventTracker.logEvent("3GRequestAd_3G请求广告", eventMap);
                            } catch (Exception e){

                            }

                            // The first match is enough, so the 3G event is logged once per call.
                            break;
                        }
                    }
                }

            }

            if (bCheckWifi) {
                LockConfigInfo configInfo = ThemeConfigManager.getInstance().getConfigInfo();

                // The limit defaults to 5 without config. Example: with a limit of 5 and a stored
                // 4, the loads run and a set cache flag raises the counter to 5. The next call
                // then takes the else branch, which calls loadHomeAd and stores 0.
                int showFacebookNum = configInfo == null ? 5 : configInfo.getShowFBNum();
                int recordedShowFbNum = SharedPrefs.getInt(PrefKeys.showFbCount, 0);

                if (recordedShowFbNum < showFacebookNum) {
                    loadBaiduAd(contextWeakReference.get());
                    loadFbAd(contextWeakReference.get());

                    // When none of these flags is true, the home ad path runs and the counter is
                    // left unchanged.
                    if (wallFromCache || baiduFromCache || wallLoaded) {
                        try {
                            HashMap<String, String> eventMap = new HashMap<>();
                            eventMap.put("Value", "FaceBook");
                            EventTracker.logEvent(wallAdTypeKey, eventMap);
                        } catch (Throwable throwable) {

                        }
                        SharedPrefs.putInt(PrefKeys.showFbCount, ++recordedShowFbNum);
                    } else {
                        loadHomeAd(contextWeakReference.get());
                    }

                } else {
                    loadHomeAd(context);
                    SharedPrefs.putInt(PrefKeys.showFbCount, 0);
                }

                // Logged whichever branch ran, as long as the Wi-Fi test above passed.
                try {
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("value", String.valueOf(showFacebookNum));
                    EventTracker.logEvent("showFbNum", eventMap);
                } catch (Exception e) {

                }

            }
        }
    }

    /**
     * Does nothing until LockerApplication.appInitialized is true. If it is false, baiduFromCache
     * keeps its value from the previous call. Otherwise it reads the cache time (30 without
     * config), logs it, and sets baiduFromCache according to the branch taken.
     */
    private void loadBaiduAd(final Context context) {
        if(LockerApplication.appInitialized) {
            int duCacheTime = 30;

            // 百度缓存时间
            LockConfigInfo configInfo = ThemeConfigManager.getInstance().getConfigInfo();

            if(configInfo == null) {
                duCacheTime = 30;
            } else {
                duCacheTime = configInfo.getaDuCacheTime();
            }

            try {
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("value", String.valueOf(duCacheTime));
                EventTracker.logEvent("baiDuCacheTime", eventMap);
            } catch (Exception e) {

            }

            // 判断百度广告缓存是否存在 (this cache branch is never taken)
            if (ScreenUtils.isWithinCacheTime(PrefKeys.lockBaiduCacheTime, duCacheTime, context) && 0 != 0 && 0 != 0 && !baiduCacheBusy) {

                // Cache path: posts LockViewAd_BDU with code 0 and marks the result as cached for
                // requestAds.
                AdEvent adEvent = new AdEvent();
                adEvent.name = "LockViewAd_BDU";
                adEvent.code = 0;

                EventBus.getDefault().post(adEvent);
                baiduFromCache = true;

                try {
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("Value", "Event_Cache");
                    EventTracker.logEvent(baiduEventName, eventMap);
                } catch (Exception e) {
                }

            } else {

                // Cleared before the request is queued, so requestAds sees no cached result from
                // this source.
                baiduFromCache = false;

                LockerApplication.getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Looper.prepare gives this pool thread a message loop unless it has one.
                            // The looper is quit first, so Looper.loop() returns and the task frees
                            // its executor thread after logging.
                            if (Looper.myLooper() == null) Looper.prepare();

                            try {
                                HashMap<String, String> eventMap = new HashMap<>();
                                eventMap.put("Value", "Event_Request");
                                EventTracker.logEvent(baiduEventName, eventMap);
                            } catch (Throwable throwable) {

                            }

                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }

        }
    }

    /**
     * Posts exactly one AdEvent named LockViewAd_FB. It uses code 4 when FotoAdStrategy has wall
     * info and homeStrategyTime is within HomeCacheTime, and code 3 otherwise. The cache time is
     * logged at the end on both paths.
     */
    public void loadHomeAd(Context context) {

        int HomeCacheTime = 30; //首页启动缓存时间

        LockConfigInfo configInfo = ThemeConfigManager.getInstance().getConfigInfo();

        if(configInfo == null) {
            HomeCacheTime = 30;
        } else {
            // Unlike requestAds, this path reads the config again instead of receiving it. Without
            // config the time stays 30.
            HomeCacheTime = configInfo.getaHomeCacheTime();
        }
        // 如果首页缓存数据
        if (!TextUtils.isEmpty(FotoAdStrategy.getMadWallInfo()) && ScreenUtils.isWithinCacheTime(PrefKeys.homeStrategyTime, HomeCacheTime, null)) {

            AdEvent adEvent = new AdEvent();
            adEvent.code = 4;
            adEvent.name = "LockViewAd_FB";
            EventBus.getDefault().post(adEvent);

            try {

                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("Value", "HomeServer");
                EventTracker.logEvent(wallAdTypeKey, eventMap);

            } catch (Throwable e) {

            }
        } else {
            // The strategy is reloaded and the current time is stored under homeStrategyTime, the
            // key the first test reads, only on Wi-Fi. Without Wi-Fi the old timestamp stays in
            // place.
            if (ScreenUtils.isWifiConnected(context)) {
                FotoAdStrategy.loadStrategyOnceOnStartRemoved(context);
                SharedPrefs.putLong(PrefKeys.homeStrategyTime, Calendar.getInstance().getTimeInMillis());
            }

            // Code 3 is posted even when the reload was skipped, so subscribers always get an
            // answer from this method.
            AdEvent adEvent = new AdEvent();
            adEvent.code = 3;
            adEvent.name = "LockViewAd_FB";
            EventBus.getDefault().post(adEvent);


            try {

                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("Value", "Local");
                EventTracker.logEvent(wallAdTypeKey, eventMap);

            } catch (Throwable e) {

            }

        }

        try {
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("Value", String.valueOf(HomeCacheTime));
            EventTracker.logEvent("HomeCahceTime", eventMap);
        } catch (Throwable e) {

        }
    }

    /**
     * Returns for a null context and clears wallPending. It then reads the wall cache time (30
     * without config) and chooses between posting a cached event and queuing a request. The cache
     * time is logged under Config on every non-null path.
     */
    private void loadFbAd(final Context context) {

        if(context == null) {
            return;
        }

        if(wallPending) {
            wallPending = false;
        }

        int wallCacheTime = 30;

        // Facebook缓存时间
        LockConfigInfo configInfo = ThemeConfigManager.getInstance().getConfigInfo();

        if(configInfo == null) {
            wallCacheTime = 30;
        } else {
            wallCacheTime = configInfo.getaWallCacheTime();
        }

        // neither cache branch is ever taken
        if (ScreenUtils.isWithinCacheTime(PrefKeys.lockWallCacheTime, wallCacheTime, context) && 0 != 0 && 0 != 0 && !wallCacheBusy) {

            try {
                EventTracker.logEvent("AppLockViewADLoadFromCache_获取缓存广告");
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("value", "Event_Cache");
                EventTracker.logEvent(fbEventName, eventMap);
            } catch (Exception e) {
            }

            postFbCacheEvent();

            wallFromCache = true;

        } else if(ScreenUtils.isWithinCacheTime(PrefKeys.lockWallCacheTime, 180, context) && 0 != 0 && 0 != 0 && !wallCacheBusy) {

            try {
                EventTracker.logEvent("AppLockViewADLoadFromCache_获取缓存广告");
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("value", "Event_Cache");
                EventTracker.logEvent(fbEventName, eventMap);
            } catch (Exception e) {
            }

            postFbCacheEvent();

            wallFromCache = true;

            logFlurryRequest(context);
        } else {
            // Cleared before the request so requestAds does not count this load as a cached one.
            wallFromCache = false;

            requestFbAdAsync(context);

        }

        try {
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("time", String.valueOf(wallCacheTime));
            EventTracker.logEvent("Config", eventMap);
        } catch (Exception e) {

        }

    }

    /**
     * Logs under assistFbEventName through FlurryAgent directly, not EventTracker, from an
     * executor task whose looper is quit before loop so the task ends.
     */
    private void logFlurryRequest(final Context context) {

        LockerApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Looper.myLooper() == null) Looper.prepare();

                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("value", "Event_Request");
                    FlurryAgent.logEvent(assistFbEventName, eventMap);

                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * The queued task logs the request and then stamps lastRequestTime with the current time. The
     * stamp therefore follows the log, and this method returns before either happens.
     */
    private void requestFbAdAsync(final Context context) {

        LockerApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Looper.myLooper() == null) Looper.prepare();

                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("value", "Event_Request");
                    EventTracker.logEvent(fbEventName, eventMap);

                    lastRequestTime = Calendar.getInstance().getTimeInMillis();

                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Tells subscribers that a cached LockViewAd_FB is available, with code 0. Posting is
     * synchronous on the calling thread.
     */
    private void postFbCacheEvent() {

        AdEvent adEvent = new AdEvent();
        adEvent.name = "LockViewAd_FB";
        adEvent.code = 0;
        EventBus.getDefault().post(adEvent);
    }
}
