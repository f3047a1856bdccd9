/*
 * Singleton that refreshes the weather-screen ads. refreshAds checks the context and
 * ScreenUtils.shouldRefreshAds, then runs the Baidu step and the FB step in that order. Each step
 * reads its cache window from the theme's LockConfigInfo, logs that window through EventTracker,
 * and queues a request-event log on LockerApplication's shared executor. postFbCacheEvent
 * announces a cached FB ad by posting an AdEvent on the default EventBus. Each analytics call sits
 * in a try block, so a logging failure is caught here instead of reaching the caller.
 */
package com.zennovan.locker.ads;

import android.content.Context;
import android.os.Looper;

import com.zennovan.locker.LockerApplication;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.applock.model.AdEvent;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.theme.ThemeConfigManager;
import com.zennovan.locker.theme.views.model.LockConfigInfo;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AdCacheManager {
    /**
     * Event names for analytics; the wall keys are also used as AdEvent names, so subscribers
     * match on these exact strings.
     */
    private final String weatherViewFbKey = "WeahterViewAd_FB";
    private final String weatherViewBdKey = "WeahterViewAd_BD";
    private final String weatherViewAssetFbKey = "WeahterViewAd_Asset_FB";

    private final String weatherWallFbKey = "WeatherWallAd_FB";
    private final String weatherWallBduKey = "WeatherWallAd_BDU";
    private final String unlockViewKey = "unLockView";

    private static AdCacheManager instance = null;
    private boolean bdCached = false;
    private boolean fbCached = false;
    private boolean assetPending = false;


    /**
     * Lazily creates the single shared instance, checking null again inside the class lock so two
     * racing first callers get the same object.
     */
    public static AdCacheManager getInstance() {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null context or a false shouldRefreshAds returns without logging anything; otherwise the
     * Baidu step runs before the FB step.
     */
    public void refreshAds(Context context) {

        if (context == null) {
            return;
        }

        WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        if (contextWeakReference == null)
            return;
        Context heldContext = contextWeakReference.get();
        if (heldContext == null) {
            return;
        }

        if (!ScreenUtils.shouldRefreshAds(heldContext)) {
            return;
        }


        cacheBaiduAds(contextWeakReference.get());

        cacheFbAds(contextWeakReference.get());


    }

    /**
     * Does nothing until LockerApplication.appInitialized is true, so calls made during startup
     * are dropped, not deferred.
     */
    private void cacheBaiduAds(Context context) {
        if (!LockerApplication.appInitialized) {
            return;
        }

        LockConfigInfo lockConfigInfo = ThemeConfigManager.getInstance().getConfigInfo();
        // The default is used only when the theme has no config; for example, a null config logs
        // "value" as "180".
        int cacheTime = 180;
        if (lockConfigInfo != null) {
            cacheTime = lockConfigInfo.getaWeatherDuCacheTime();

        }

        // Catching Throwable keeps a failed cache-time log from stopping the request that follows.
        try {
            HashMap<String, String> action = new HashMap<>();
            action.put("value", String.valueOf(cacheTime));
            EventTracker.logEvent("WeaherBaiDUCacheTime", action);
        } catch (Throwable throwable) {
        }

        // the cached-ad path is switched off by the constant conditions
        if (ScreenUtils.isWithinCacheTime(PrefKeys.KEY_BAIDU_WEATHER_AD_TIME, cacheTime, context) && 0 != 0 && 0 != 0 && !bdCached) {

            AdEvent adEvent = new AdEvent();
            adEvent.name = weatherWallBduKey;
            adEvent.code = 0;
            EventBus.getDefault().post(adEvent);

            try {
                HashMap<String, String> action = new HashMap<>();
                action.put("Value", "Event_Cache");
                EventTracker.logEvent(weatherViewBdKey, action);
            } catch (Exception e) {
            }

            return;
        }


        // The request log runs on a pool thread, so this method returns before the event is
        // recorded.
        LockerApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A reused pool thread keeps its looper. Quit first, loop() runs what is queued
                    // and returns, so the thread goes back to the pool.
                    if (Looper.myLooper() == null) Looper.prepare();

                    HashMap<String, String> action = new HashMap<>();
                    action.put("Value", "Event_Request");
                    EventTracker.logEvent(weatherViewBdKey, action);
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A null context returns before any config read or logging. The request is queued before the
     * cache-time log, but it runs on another thread, so the two events may be recorded in either
     * order.
     */
    private void cacheFbAds(Context context) {

        if (context == null) {
            return;
        }
        // Clears the flag on every call; nothing here sets it back to true.
        if (assetPending) {
            assetPending = false;
        }

        LockConfigInfo lockConfigInfo = ThemeConfigManager.getInstance().getConfigInfo();
        // The FB window defaults to 30, unlike the Baidu step's 180, when no theme config exists.
        int cacheTime = 30;
        if (lockConfigInfo != null) {
            cacheTime = lockConfigInfo.getaWeahterCacheTime();
        }

        // the cached-ad paths are switched off by the constant conditions
        if (ScreenUtils.isWithinCacheTime(PrefKeys.KEY_FB_WEATHER_AD_TIME, cacheTime, context) && 0 != 0 && 0 != 0 && !fbCached) {
            postFbCacheEvent();
        } else if (ScreenUtils.isWithinCacheTime(PrefKeys.KEY_FB_WEATHER_AD_TIME, 180, context) && 0 != 0 && 0 != 0 && !fbCached) {
            postFbCacheEvent();
            requestAssetAds(context);

        } else {
            requestWeatherAds(context);
        }

        try {
            HashMap<String, String> action = new HashMap<>();
            action.put("value", String.valueOf(cacheTime));
            EventTracker.logEvent("WeaherCacheTime", action);
        } catch (Throwable throwable) {
        }
    }


    /**
     * Logs the asset-ad request event on a pool thread, with the same looper handling as the other
     * request methods.
     */
    private void requestAssetAds(Context context) {
        LockerApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Looper.myLooper() == null) Looper.prepare();
                    HashMap<String, String> action = new HashMap<>();
                    action.put("value", "Event_Request");
                    EventTracker.logEvent(weatherViewAssetFbKey, action);
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Logs the cache event first, then posts an AdEvent named weatherWallFbKey with code 0; the
     * post is made even when the log throws.
     */
    public void postFbCacheEvent() {
        try {
            HashMap<String, String> action = new HashMap<>();
            action.put("value", "Event_Cache");
            EventTracker.logEvent(weatherViewFbKey, action);
        } catch (Exception e) {
        }

        AdEvent adEvent = new AdEvent();
        adEvent.name = weatherWallFbKey;
        adEvent.code = 0;
        EventBus.getDefault().post(adEvent);
    }

    /**
     * Public request path that records two events: a bare event name with no parameters, then the
     * FB weather key with "Event_Request".
     */
    public void requestWeatherAds(Context context) {

        LockerApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Looper.myLooper() == null) Looper.prepare();

                    EventTracker.logEvent("AD_Weather_请求广告");
                    HashMap<String, String> action = new HashMap<>();
                    action.put("value", "Event_Request");
                    EventTracker.logEvent(weatherViewFbKey, action);
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
