/*
 * Requests the wallpaper list ad on a pooled thread and routes the network's loaded, click and
 * failure answers through three tasks that share a callback holder wrapping this manager. Those
 * tasks set needsRefresh and notify wallpaperListAdListener. The loaded task stamps
 * themeListAdLoadTime, the same preference key the theme list ad uses, and loadAds reads that key
 * together with the theme cache time.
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

public class WallpaperListAdManager {
    private static WallpaperListAdManager instance = null;
    private final String wallpaperListTag = "WallpaperListAd_FB";
    /**
     * Notified by the click and failure tasks when it is non-null.
     */
    WallpaperListAdListener wallpaperListAdListener;
    /**
     * True after a click or a failure and false after a load; isNeedsRefresh exposes it to
     * callers.
     */
    boolean needsRefresh = false;

    public static WallpaperListAdManager getInstance() {
        if (instance == null) {
            synchronized (WallpaperListAdManager.class) {
                if (instance == null) {
                    instance = new WallpaperListAdManager();
                }
            }
        }
        return instance;
    }

    public WallpaperListAdManager() {
    }

    public void loadAds(Context context) {

        if (context == null) {
            return;
        }

        if (!TCommUtil.checkNetWorkConnection(context))
            return;

        // 30 without a theme config, otherwise the config's theme cache time, the same value the
        // theme list ad uses.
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
            requestWallpaperListAd(context);
        }
    }

    private void requestWallpaperListAd(Context context) {
        LockerApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Skips Looper.prepare on a worker that already has a looper, since preparing
                    // twice throws.
                    if (Looper.myLooper() == null) Looper.prepare();

                    HashMap<String, String> gaAdParams = new HashMap<>();
                    gaAdParams.put("value", "Event_Request");
                    EventTracker.logEvent(wallpaperListTag, gaAdParams);
                    // Each request gets a new holder, and the request's tasks reach this same
                    // singleton through it.
                    WallpaperListAdCallbackHolder holder = new WallpaperListAdCallbackHolder(WallpaperListAdManager.this);
                    AdNetwork.request(wallpaperListTag, new WallpaperListAdManagerLoadedTask(holder), new WallpaperListAdManagerClickTask(holder), new WallpaperListAdManagerFailTask(holder));

                    // Calling quitSafely before loop lets loop return after already-due messages,
                    // so the worker is released.
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface WallpaperListAdListener {
        public void onAdFailed();

        public void onAdClicked();
    }

    public boolean isNeedsRefresh() {
        return needsRefresh;
    }
}
