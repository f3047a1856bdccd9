/*
 * Logs and posts charge-screen ad events. requestChargeAds checks Wi-Fi and a stored counter, then
 * runs loadChargeBaiduAd and loadChargeAsset in that order. Each load reads a cache time from
 * ThemeConfigManager's config, falling back to 30 when there is no config, and logs that value
 * through EventTracker. Cache branches post an EventMessage on the default EventBus. Request
 * branches log a request event from a task queued on LockerApplication's shared executor. The
 * boolean flags are instance state that the singleton keeps between calls.
 */
package com.zennovan.locker.ads;

import android.content.Context;
import android.os.Looper;

import com.zennovan.locker.LockerApplication;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.applock.model.EventMessage;
import com.zennovan.locker.theme.ThemeConfigManager;
import com.zennovan.locker.theme.views.model.LockConfigInfo;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 *
 * 充电广告管理
 */

public class ChargeAdManager {

    /**
     * Created lazily by getInstance. The constructor is public, so other instances can exist, and
     * they keep their own flags.
     */
    private static ChargeAdManager instance = null;

    private final String chargeFbEventName      = "ChargeViewAd_FB";
    private final String chargeBdEventName      = "ChargeViewAd_BD";
    private final String chargeAssetFbEventName = "ChargeViewAd_Asset_FB";

    private final String chargeWallFbEventName = "ChargeWallAd_FB";
    private final String chargeWallBdEventName = "ChargeWallAd_BDU";

    private final String unlockViewKey = "unLockViewForCharge";

    /**
     * Read only in the cache test of loadChargeBaiduAd. Nothing in this class sets it.
     */
    private boolean chargeBaiduBusy = false;
    private boolean chargeAssetLoaded = false;
    private boolean chargeWallLoaded = false;

    public ChargeAdManager() {

    }

    /**
     * Double-checked lazy creation. The outer null test skips the lock once the instance exists.
     * The inner test, under the class lock, stops two threads that both saw null from each
     * building an instance.
     */
    public static ChargeAdManager getInstance() {
        if(instance == null) {
            synchronized (ChargeAdManager.class) {
                if (instance == null) {
                    instance = new ChargeAdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns at once for a null context. Both loads read the context through the reference made
     * below.
     */
    public void requestChargeAds(Context context) {

        if(context == null)
            return;

        WeakReference<Context> contextWeakReference = new WeakReference<>(context);

        if(contextWeakReference == null || contextWeakReference.get() == null) {
            return;
        }

        boolean isWifi = ScreenUtils.isWifiConnected(contextWeakReference.get());

        // Loads run only on Wi-Fi and when the stored OpenTLockView count is above 5. A count of 5
        // does nothing and 6 proceeds. A missing key reads as 0, so a fresh install skips the
        // loads.
        if(isWifi && SharedPrefs.getInt("OpenTLockView", 0) > 5) {
            loadChargeBaiduAd(contextWeakReference.get());
            loadChargeAsset(contextWeakReference.get());
        }

    }

    /**
     * Does nothing until LockerApplication.appInitialized is true. It takes the charge cache time
     * (30 without config), logs it, then either posts a cached-ad message or queues a request log.
     */
    private void loadChargeBaiduAd(final Context context) {
        if(LockerApplication.appInitialized) {
            int chargeCacheTime = 30;
            LockConfigInfo configInfo = ThemeConfigManager.getInstance().getConfigInfo();

            if(configInfo == null) {
                chargeCacheTime = 30;
            } else {
                chargeCacheTime = configInfo.getaDuCacheTimeForCharge();
            }

            // Analytics errors are swallowed, so a logging failure cannot stop the branch choice
            // that follows.
            try {
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("value", String.valueOf(chargeCacheTime));
                EventTracker.logEvent("ChargeBDCacheTime", eventMap);
            } catch (Throwable e) {

            }

            // this cache branch is never taken
            if(ScreenUtils.isWithinCacheTime(PrefKeys.chargeBaiduCacheTime, chargeCacheTime, context) && 0 != 0 && 0 != 0 && !chargeBaiduBusy) {

                // Cache path: tells EventBus subscribers that ChargeWallAd_BDU is available, with
                // code 0, before logging the cache event.
                EventMessage adEvent = new EventMessage();
                adEvent.name = "ChargeWallAd_BDU";
                adEvent.code = 0;
                EventBus.getDefault().post(adEvent);

                try {
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("Value", "Event_Cache");
                    EventTracker.logEvent(chargeBdEventName, eventMap);
                } catch (Exception e) {
                }

            } else {
                // Request path: the work runs off the calling thread, and this method returns
                // before the event is logged.
                LockerApplication.getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Prepares a message loop on the pool thread unless it has one. The looper
                            // is quit before Looper.loop(), which so returns the thread to the pool.
                            if (Looper.myLooper() == null) Looper.prepare();

                            try {
                                HashMap<String, String> eventMap = new HashMap<>();
                                eventMap.put("Value", "Event_Request");
                                EventTracker.logEvent(chargeBdEventName, eventMap);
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
     * Clears chargeWallLoaded, reads the charge cache time (30 without config), then picks one of
     * three paths. The first test uses the config time and the second uses a fixed 180 on the same
     * pref key. When both fail, loadChargeWallAd queues a fresh request log. The cache time is
     * logged last on every path.
     */
    private void loadChargeAsset(final Context context) {

        // After this guard, chargeWallLoaded is false whatever it was before.
        if(chargeWallLoaded) {
            chargeWallLoaded = false;
        }

        int BatteryCacheTime = 30;

        LockConfigInfo configInfo = ThemeConfigManager.getInstance().getConfigInfo();

        if(configInfo == null) {
            BatteryCacheTime = 30;
        } else {
            BatteryCacheTime = configInfo.getaChargeCacheTime();
        }

        // load cache (neither cache branch is ever taken)
        if (ScreenUtils.isWithinCacheTime(PrefKeys.chargeCacheTime, BatteryCacheTime, null) && !chargeAssetLoaded && 0 != 0 && 0 != 0) {
            // 显示充电界面充电广告

            postCacheEvent();
        } else if(ScreenUtils.isWithinCacheTime(PrefKeys.chargeCacheTime, 180, null) && !chargeAssetLoaded && 0 != 0 && 0 != 0) {
            // Unlike the first cache path, this one also queues an asset request log after posting
            // the cached event.
            postCacheEvent();
            logAssetRequest(context);
        } else {
            loadChargeWallAd(context);
        }

        // Logged after the branch has run, so the value is recorded even when the request path was
        // taken.
        try {
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("value", String.valueOf(BatteryCacheTime));
            EventTracker.logEvent("BatteryCacheTime", eventMap);
        } catch (Throwable e) {

        }

    }

    /**
     * Logs the asset request under chargeAssetFbEventName from an executor task. The looper is
     * prepared and then quit before Looper.loop(), so loop returns and the task ends. Exceptions
     * are printed, not rethrown.
     */
    private void logAssetRequest(final Context context) {

        LockerApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Looper.myLooper() == null) Looper.prepare();

                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("value", "Event_Request");
                    EventTracker.logEvent(chargeAssetFbEventName, eventMap);

                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Logs the cache event under chargeFbEventName, then posts an EventMessage named
     * ChargeWallAd_FB with code 0. The steps sit in separate try blocks, so a logging failure
     * still lets the post happen.
     */
    public void postCacheEvent() {

        try {
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("value", "Event_Cache");
            EventTracker.logEvent(chargeFbEventName, eventMap);
        } catch (Throwable e) {

        }

        try {
            EventMessage adEvent = new EventMessage();
            adEvent.name = "ChargeWallAd_FB";
            adEvent.code = 0;
            EventBus.getDefault().post(adEvent);
        } catch (Throwable e) {

        }

    }

    /**
     * Returns at once. The queued task logs a fixed request event and then a request under
     * chargeFbEventName, in that order. Nothing is posted on EventBus from here.
     */
    public void loadChargeWallAd(final Context context) {
        LockerApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Looper.myLooper() == null) Looper.prepare();

                    EventTracker.logEvent("AD_Battery_请求广告");

                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("value", "Event_Request");
                    EventTracker.logEvent(chargeFbEventName, eventMap);

                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }
}
