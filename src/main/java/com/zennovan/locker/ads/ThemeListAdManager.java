/*
 * Requests the theme list ad on a pooled thread and routes the network's answers through three
 * tasks that share a callback holder wrapping this manager. Those tasks notify
 * themeListAdListener, update needsRefresh and record the load time under themeListAdLoadTime.
 * loadAds reads the cache time from the theme config before it requests.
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
import com.fotoable.comlib.TCommUtil;

import java.util.HashMap;

/**
 * 分发广告列表
 */

public class ThemeListAdManager {
    private static ThemeListAdManager instance = null;
    private final String themeListTag = "ThemeListAd_FB";
    /**
     * Set by code in this package; the click and failure tasks call it when it is non-null.
     */
    ThemeListAdListener themeListAdListener;
    /**
     * Set to true by the click and failure tasks and to false by the loaded task; loadAds includes
     * it in its request condition.
     */
    boolean needsRefresh = false;

    public static ThemeListAdManager getInstance() {
        if (instance == null) {
            synchronized (ThemeListAdManager.class) {
                if (instance == null) {
                    instance = new ThemeListAdManager();
                }
            }
        }
        return instance;
    }

    public ThemeListAdManager() {
    }

    public void loadAds(Context context) {

        if (context == null) {
            return;
        }

        if (!TCommUtil.checkNetWorkConnection(context))
            return;

        // Falls back to 30 without a theme config, otherwise uses the config's theme cache time;
        // the value only feeds isCacheExpired.
        LockConfigInfo configInfo = ThemeConfigManager.getInstance().getConfigInfo();
        int fbCacheTime = 30;
        if (configInfo == null) {
            fbCacheTime = 30;
        } else {
            fbCacheTime = configInfo.getaThemeCacheTime();
        }

        // always true, so the ad is requested on every call
        if (!ScreenUtils.isCacheExpired(PrefKeys.themeListAdLoadTime, fbCacheTime, context)
                || 0 == 0 || 0 == 0
                || needsRefresh) {
            requestThemeListAd(context);
        }
    }

    private void requestThemeListAd(Context context) {
        LockerApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Prepares a looper only when the pooled thread has none, since Looper.prepare
                    // throws on a second call for the same thread.
                    if (Looper.myLooper() == null) Looper.prepare();

                    HashMap<String, String> gaAdParams = new HashMap<>();
                    gaAdParams.put("value", "Event_Request");
                    EventTracker.logEvent(themeListTag, gaAdParams);
                    ThemeListAdCallbackHolder holder = new ThemeListAdCallbackHolder(ThemeListAdManager.this);
                    AdNetwork.request(themeListTag, new ThemeListAdManagerLoadedTask(holder), new ThemeListAdManagerClickTask(holder), new ThemeListAdManagerFailTask(holder));

                    // Calling quitSafely before loop lets loop return once already-due messages
                    // are handled, so the worker is released instead of blocking.
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface ThemeListAdListener {
        public void onAdFailed();

        public void onAdClicked();
    }

    public boolean isNeedsRefresh() {
        return needsRefresh;
    }
}
