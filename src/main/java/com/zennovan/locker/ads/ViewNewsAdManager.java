/*
 * Requests the two news ad placements, ADViewNews_FB and ADViewNews2_FB, whenever loadAds sees a
 * non-null context and a network. Each placement gets its own pooled task that logs Event_Request,
 * calls AdNetwork.request with only a failure callback, and then lets its looper finish.
 * logAdFailed logs Event_Failed under the tag it is given. There is no cache time or loading flag,
 * so every call to loadAds queues two new requests.
 */
package com.zennovan.locker.ads;

import android.content.Context;
import android.os.Looper;

import adnetwork.AdNetwork;

import com.zennovan.locker.LockerApplication;
import com.zennovan.locker.Utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 新闻广告
 */

public class ViewNewsAdManager {
    private static ViewNewsAdManager instance = null;

    private final String newsFbTag = "ADViewNews_FB";
    private final String news2FbTag = "ADViewNews2_FB";


    /**
     * Creates the shared instance on first call; the second null check inside the lock keeps two
     * threads that both saw null from each building one.
     */
    public static ViewNewsAdManager getInstance() {
        if (instance == null) {
            synchronized (ViewNewsAdManager.class) {
                if (instance == null) {
                    instance = new ViewNewsAdManager();
                }
            }
        }
        return instance;
    }

    public ViewNewsAdManager() {
    }

    public void loadAds(Context context) {

        if (context == null) {
            return;
        }

        WeakReference<Context> weakContext = new WeakReference<>(context);

        if (weakContext == null || weakContext.get() == null) {
            return;
        }

        if (!ScreenUtils.isNetworkAvailable(weakContext.get()))
            return;

        // The first placement is queued before the second, but the executor decides whether the
        // tasks run in order or at the same time.
        requestNewsFb(weakContext.get());
        requestNews2Fb(weakContext.get());

    }

    /**
     * Each task takes a pooled thread and frees it after logging.
     */
    private void requestNews2Fb(Context context) {

        LockerApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Looper.prepare throws if called twice on one thread, so a reused worker
                    // keeps its existing looper.
                    if (Looper.myLooper() == null) Looper.prepare();

                    HashMap<String, String> gaAdParams = new HashMap<>();
                    gaAdParams.put("value", "Event_Request");
                    EventTracker.logEvent(news2FbTag, gaAdParams);

                    AdNetwork.request(news2FbTag, null, null, () -> logAdFailed(news2FbTag));

                    // Quitting before loop makes loop return after already-due messages, which
                    // frees the worker instead of blocking it.
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void requestNewsFb(Context context) {
        LockerApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Looper.myLooper() == null) Looper.prepare();

                    HashMap<String, String> gaAdParams = new HashMap<>();
                    gaAdParams.put("value", "Event_Request");
                    EventTracker.logEvent(newsFbTag, gaAdParams);

                    AdNetwork.request(newsFbTag, null, null, () -> logAdFailed(newsFbTag));

                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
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
