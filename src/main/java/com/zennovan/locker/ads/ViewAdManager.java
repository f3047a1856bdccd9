/*
 * Starts the drag view and wall ad requests on pooled threads when a network is available. loadAds
 * first runs cacheDragWallBd, which waits for appInitialized, logs the configured BD wall cache
 * time and queues a BD request. It then runs cacheViewAds, which picks one of three branches and
 * logs the view cache time. Each request task logs Event_Request under its tag and gives
 * AdNetwork.request only a failure callback, which logs Event_Failed; postDragWallFbEvent posts
 * the same name and code as two event types on the default EventBus.
 */
package com.zennovan.locker.ads;

import android.content.Context;
import android.os.Looper;

import adnetwork.AdNetwork;

import com.zennovan.locker.LockerApplication;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.theme.ThemeConfigManager;
import com.zennovan.locker.theme.views.model.LockConfigInfo;
import com.zennovan.locker.applock.model.AdEvent;
import com.zennovan.locker.applock.model.EventMessage;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 分发广告列表
 */

public class ViewAdManager {
    private static ViewAdManager instance = null;
    private final String fbViewAdTag = "ADviewAd_FB";
    private final String bdViewAdTag = "ADviewAd_BD";
    private final String dragViewAssetFbTag = "DragViewAd_Asset_FB";
    private final String dragViewAdmobTag = "DragViewAd_Admob";
    private final String dragWallFbTag = "DragWallAd_FB";
    private final String dragWallBdTag = "DragWallAd_BDU";
    private final String dragWallAdmobTag = "DragWallAd_ADMOB";
    private final String unlockViewTag = "unLockViewForDragView";
    private boolean bdLoading = false;
    private boolean fbLoading = false;
    private boolean wallLoading = false;

    private boolean dragWallLoaded = false;
    private boolean initialized = false;

    /**
     * Creates the shared instance on first call; the second null check inside the lock keeps two
     * threads that both saw null from each building one.
     */
    public static ViewAdManager getInstance() {
        if (instance == null) {
            synchronized (ViewAdManager.class) {
                if (instance == null) {
                    instance = new ViewAdManager();
                }
            }
        }
        return instance;
    }

    public ViewAdManager() {
    }

    public void loadAds(Context context) {

        if (context == null) {
            return;
        }

        WeakReference<Context> weakContext = new WeakReference<>(context);

        if (weakContext == null || weakContext.get() == null) {
            return;
        }

        // With no network, neither step runs, so no cache-time events are logged either.
        if (!ScreenUtils.isNetworkAvailable(weakContext.get()))
            return;

        cacheDragWallBd(weakContext.get());
        cacheViewAds(weakContext.get());
    }

    private void cacheDragWallBd(Context context) {
        // Nothing is requested or logged until LockerApplication.appInitialized is true.
        if (LockerApplication.appInitialized == false) {
            return;
        }
        LockConfigInfo configInfo = ThemeConfigManager.getInstance().getConfigInfo();
        // Starts at 90 (3 * 30), but both branches overwrite it: 180 (3 * 60) without a theme
        // config, otherwise the config's BD wall cache time.
        int bdWallCacheTime = 3 * 30;
        if (configInfo == null) {
            bdWallCacheTime = 3 * 60;
        } else {
            bdWallCacheTime = configInfo.getaWallBaiDuCacheTime();
        }

        // A logging failure, caught as Throwable, does not stop the request below.
        try {
            HashMap<String, String> gaAdParams = new HashMap<>();
            gaAdParams.put("value", String.valueOf(bdWallCacheTime));
            EventTracker.logEvent("DragWallBDCacheTime", gaAdParams);
        } catch (Throwable e) {

        }

        // the cached-ad branch is disabled: its condition is always false
        if (ScreenUtils.isCacheExpired(PrefKeys.dragWallBdLoadTime, bdWallCacheTime, context)
                && 0 != 0 && 0 != 0 && !bdLoading) {
            // Posts code 0 under DragWallAd_BDU to EventBus subscribers.
            AdEvent eventmsg = new AdEvent();
            eventmsg.name = dragWallBdTag;
            eventmsg.code = 0;
            org.greenrobot.eventbus.EventBus.getDefault().post(eventmsg);

            try {
                HashMap<String, String> gaAdParams = new HashMap<>();
                gaAdParams.put("Value", "Event_Cache");
                EventTracker.logEvent(bdViewAdTag, gaAdParams);
            } catch (Exception e) {

            }

        } else {
            // With the cache branch disabled, every call past the appInitialized check queues this
            // task.
            LockerApplication.getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A pooled thread that already has a looper keeps it.
                        if (Looper.myLooper() == null) Looper.prepare();

                        // A logging failure is caught on its own, so the request still goes out.
                        try {
                            HashMap<String, String> gaAdParams = new HashMap<>();
                            gaAdParams.put("Value", "Event_Request");
                            EventTracker.logEvent(bdViewAdTag, gaAdParams);
                        } catch (Throwable e) {

                        }
                        // The request uses the view BD tag rather than dragWallBdTag, so its
                        // failure is logged under ADviewAd_BD.
                        AdNetwork.request(bdViewAdTag, null, null, () -> logAdFailed(bdViewAdTag));

                        // Quit first, so loop() returns and frees this worker.
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Only the last branch can run, so each call queues one requestViewAdFb task and then logs the
     * cache time.
     */
    private void cacheViewAds(Context context) {

        // Clears dragWallLoaded on every call; the if only skips a write that would not change it.
        if (dragWallLoaded) {
            dragWallLoaded = false;
        }
        LockConfigInfo configInfo = ThemeConfigManager.getInstance().getConfigInfo();
        // 180 without a theme config, otherwise the config's wall cache time; only the disabled
        // branches and the final log read it.
        int fbCacheTime = 3 * 60;
        if (configInfo == null) {
            fbCacheTime = 3 * 60;
        } else {
            fbCacheTime = configInfo.getaWallCacheTime();
        }

        // both cached-ad branches are disabled: their conditions are always false
        if (0 != 0 && 0 != 0 && !fbLoading && ScreenUtils.isCacheExpired(PrefKeys.viewAdLoadTime, fbCacheTime, context)) {
            try {
                EventTracker.logEvent("ADViewLoadFromCache_获取缓存广告");
                HashMap<String, String> gaAdParams = new HashMap<>();
                gaAdParams.put("value", "Event_Cache");
                EventTracker.logEvent(fbViewAdTag, gaAdParams);
            } catch (Exception e) {

            }
            postDragWallFbEvent(context);
        } else if (0 != 0 && 0 != 0 && !fbLoading && ScreenUtils.isCacheExpired(PrefKeys.viewAdLoadTime, 3 * 60, context)) {
            postDragWallFbEvent(context);
            requestDragViewAssetFb(context);
        } else {
            requestViewAdFb(context);
        }
        // Runs after whichever branch was taken and logs fbCacheTime as text, for example "180"
        // when no config is loaded.
        try {
            HashMap<String, String> gaAdParams = new HashMap<>();
            gaAdParams.put("value", String.valueOf(fbCacheTime));
            EventTracker.logEvent("ADViewCacheTime", gaAdParams);
        } catch (Throwable e) {

        }
    }

    /**
     * Queues one task that logs a request event and then frees its worker.
     */
    private void requestDragViewAssetFb(Context context) {
        LockerApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Looper.myLooper() == null) Looper.prepare();

                    HashMap<String, String> gaAdParams = new HashMap<>();
                    gaAdParams.put("value", "Event_Request");

                    EventTracker.logEvent(dragViewAssetFbTag, gaAdParams);

                    // Only a failure answer is handled, logged under DragViewAd_Asset_FB.
                    AdNetwork.request(dragViewAssetFbTag, null, null, () -> logAdFailed(dragViewAssetFbTag));

                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queues a task that logs two request events, then frees its worker.
     */
    private void requestViewAdFb(Context context) {

        LockerApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Looper.myLooper() == null) Looper.prepare();

                    EventTracker.logEvent("ADView_请求广告");

                    HashMap<String, String> gaAdParams = new HashMap<>();
                    gaAdParams.put("value", "Event_Request");

                    EventTracker.logEvent(fbViewAdTag, gaAdParams);

                    // Only the failure callback is given, so a loaded or clicked ad produces no
                    // event from this class.
                    AdNetwork.request(fbViewAdTag, null, null, () -> logAdFailed(fbViewAdTag));

                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void postDragWallFbEvent(Context context) {
        // Posts code 0 under DragWallAd_FB; it is reached only from the cache branches of
        // cacheViewAds.
        AdEvent eventmsg = new AdEvent();
        eventmsg.name = dragWallFbTag;
        eventmsg.code = 0;
        org.greenrobot.eventbus.EventBus.getDefault().post(eventmsg);
        // Ad2VPDragWallAdView takes it as an AdEvent, Ad2VPDragWallAdMobView as an EventMessage.
        EventMessage message = new EventMessage();
        message.name = dragWallFbTag;
        message.code = 0;
        org.greenrobot.eventbus.EventBus.getDefault().post(message);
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
