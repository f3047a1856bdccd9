/*
 * Starts the main wall ad requests and posts AdEvent messages on the default EventBus so
 * subscribers learn which wall source to use. loadAds checks the context and network, then runs
 * the BD request, the FB request and the strategy check in that order. The two requests go to
 * pooled threads; each logs a request event and passes AdNetwork.request a failure callback.
 * loadMainWallAd reads a cache time from the theme config and, from the stored mainWallAdLoadTime
 * and the wall strategy string, posts either code 4 or, after reloading the strategy, code 3.
 */
package com.zennovan.locker.ads;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import adnetwork.AdNetwork;

import com.zennovan.locker.LockerApplication;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.applock.model.AdEvent;
import com.zennovan.locker.theme.ThemeConfigManager;
import com.zennovan.locker.theme.views.model.LockConfigInfo;
import com.fotoable.adbuttonlib.model.FotoAdStrategy;
import com.fotoable.comlib.TCommUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 分发广告列表
 */

public class MainWallAdManager {
    private static MainWallAdManager instance = null;
    private final String fbWallTag = "MainWallAd_FB";
    private final String bdWallTag = "MainWallAd_BD";
    private final String bdWallUnitTag = "MainWallAd_BDU";
    private final String admobWallTag = "MainWallAd_FB";

    private final String wallAdName = "MainWallAd";

    private boolean fbWallLoading = false;
    private boolean bdWallLoading = false;

    public static MainWallAdManager getInstance() {
        if (instance == null) {
            synchronized (MainWallAdManager.class) {
                if (instance == null) {
                    instance = new MainWallAdManager();
                }
            }
        }
        return instance;
    }

    public MainWallAdManager() {
    }

    public void loadAds(Context context) {

        if (context == null) {
            return;
        }

        WeakReference<Context> weakContext = new WeakReference<>(context);

        if (weakContext == null || weakContext.get() == null) {
            return;
        }

        // A missing connection stops all three steps, including the strategy check in
        // loadMainWallAd.
        if (!TCommUtil.checkNetWorkConnection(weakContext.get()))
            return;

        // Both requests are only queued here, while loadMainWallAd runs on the caller's thread, so
        // its event can be posted before either request starts.
        cacheMainWallBd(weakContext.get());
        cacheMainWallFb(weakContext.get());
        loadMainWallAd(weakContext.get());
    }

    private void cacheMainWallBd(Context context) {
        // The BD request is skipped until LockerApplication.appInitialized is true.
        if (LockerApplication.appInitialized == false) {
            return;
        }

        // the cached-ad branch is disabled: its condition is always false
        if (ScreenUtils.isCacheExpired(PrefKeys.mainWallBdLoadTime, 30, context)
                && 0 != 0 && 0 != 0 && !bdWallLoading) {
            AdEvent eventmsg = new AdEvent();
            eventmsg.name = bdWallUnitTag;
            eventmsg.code = 0;
            org.greenrobot.eventbus.EventBus.getDefault().post(eventmsg);

            try {
                HashMap<String, String> gaAdParams = new HashMap<>();
                gaAdParams.put("Value", "Event_Cache");
                EventTracker.logEvent(bdWallTag, gaAdParams);
            } catch (Exception e) {

            }

        } else {
            // The task has no catch, so an exception from logging or from the request reaches the
            // executor.
            LockerApplication.getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    if (Looper.myLooper() == null) Looper.prepare();

                    HashMap<String, String> gaAdParams = new HashMap<>();
                    gaAdParams.put("Value", "Event_Request");
                    EventTracker.logEvent(bdWallTag, gaAdParams);

                    // No loaded or click task is given, so only a failure answer is handled, by
                    // logging Event_Failed under the same tag.
                    AdNetwork.request(bdWallTag, null, null, () -> logAdFailed(bdWallTag));

                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            });
        }
    }

    /**
     * Runs only the strategy check; unlike loadAds it makes no null or network check before
     * reading the config.
     */
    public void loadMainWallAd(Context context) {
        LockConfigInfo configInfo = ThemeConfigManager.getInstance().getConfigInfo();
        // Defaults to 30 when no theme config is loaded, otherwise uses the config's home cache
        // time, in the units ScreenUtils.isCacheExpired expects.
        int fbCacheTime = 30;
        if (configInfo == null) {
            fbCacheTime = 30;
        } else {
            fbCacheTime = configInfo.getaHomeCacheTime();
        }

        // Code 4 needs both a non-empty strategy string and a true isCacheExpired result;
        // TextUtils.isEmpty treats null as empty, so a null strategy string leads to code 3.
        if (!TextUtils.isEmpty(FotoAdStrategy.getMadWallInfo()) && ScreenUtils.isCacheExpired(PrefKeys.mainWallAdLoadTime, fbCacheTime, null)) {
            AdEvent eventmsg = new AdEvent();
            eventmsg.code = 4;
            eventmsg.name = wallAdName;
            org.greenrobot.eventbus.EventBus.getDefault().post(eventmsg);
        } else {
            // With a network, reloads the strategy and stamps mainWallAdLoadTime with the current
            // time, which the next call's check reads; offline, only code 3 is posted.
            if (ScreenUtils.isNetworkAvailable(context)) {
                FotoAdStrategy.loadStrategyOnceOnStartRemoved(context);
                SharedPrefs.putLong(PrefKeys.mainWallAdLoadTime, Calendar.getInstance().getTimeInMillis());
            }
            AdEvent eventmsg = new AdEvent();
            eventmsg.code = 3;
            eventmsg.name = wallAdName;
            org.greenrobot.eventbus.EventBus.getDefault().post(eventmsg);
        }
    }

    private void cacheMainWallFb(Context context) {
        // A null context stops here; unlike cacheMainWallBd, this path does not wait for
        // appInitialized.
        if (context == null) {
            return;
        }

        // the cached-ad branch is disabled: its condition is always false
        if (ScreenUtils.isCacheExpired(PrefKeys.mainWallFbLoadTime, 30, context)
                && 0 != 0 && 0 != 0 && !fbWallLoading) {
            try {
                HashMap<String, String> gaAdParams = new HashMap<>();
                gaAdParams.put("value", "Event_Cache");
                EventTracker.logEvent(fbWallTag, gaAdParams);
            } catch (Exception e) {

            }
            postMainWallFbEvent();
        } else {
            requestMainWallFb(context);
        }
    }

    /**
     * Queues one logging task whose worker then returns from Looper.loop(). With no catch, exceptions
     * propagate to the executor.
     */
    private void requestMainWallFb(Context context) {
        LockerApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) Looper.prepare();

                HashMap<String, String> gaAdParams = new HashMap<>();
                gaAdParams.put("value", "Event_Request");
                EventTracker.logEvent(fbWallTag, gaAdParams);

                AdNetwork.request(fbWallTag, null, null, () -> logAdFailed(fbWallTag));

                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        });
    }

    /**
     * Posts AdEvent code 0 under the FB tag; it is reached only from the cache branch above.
     */
    private void postMainWallFbEvent() {
        AdEvent eventmsg = new AdEvent();
        eventmsg.name = fbWallTag;
        eventmsg.code = 0;
        org.greenrobot.eventbus.EventBus.getDefault().post(eventmsg);
    }

    /**
     * Run on the main thread by the ad network's "no ad" answer to a request made under tag.
     */
    void logAdFailed(String tag) {
        HashMap<String, String> gaAdParams = new HashMap<>();
        gaAdParams.put("value", "Event_Failed");
        EventTracker.logEvent(tag, gaAdParams);
    }
}
