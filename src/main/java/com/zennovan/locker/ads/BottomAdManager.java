/*
 * Requests the bottom ad slot on a pooled background thread and passes the network's click and
 * failure answers to one registered listener. loadBottomAd gives AdNetwork.request three Runnable
 * tasks that share one callback holder wrapping this manager. Those tasks read the manager's
 * listener field only when they run, so the listener set at that moment is the one notified.
 */
package com.zennovan.locker.ads;

import android.content.Context;
import android.os.Looper;

import adnetwork.AdNetwork;

import com.zennovan.locker.LockerApplication;
import com.zennovan.locker.Utils.ScreenUtils;

/**
 * 分发广告列表
 */

public class BottomAdManager {
    private static BottomAdManager instance = null;
    /**
     * Read directly by the click and failure tasks in this package; while null, their answers are
     * only logged.
     */
    BottomAdListener listener;

    public void setListener(BottomAdListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the shared instance on first call; the second null check inside the lock keeps two
     * threads that both saw null from each building one.
     */
    public static BottomAdManager getInstance() {
        if (instance == null) {
            synchronized (BottomAdManager.class) {
                if (instance == null) {
                    instance = new BottomAdManager();
                }
            }
        }
        return instance;
    }

    public BottomAdManager() {
    }

    /**
     * Queues nothing for a null context or when no network is reported. Otherwise one task logs a
     * request event, runs its looper until what is queued is done and frees its pooled thread.
     */
    public void loadBottomAd(Context context) {
        if (context == null) {
            return;
        }

        if (!ScreenUtils.isNetworkAvailable(context))
            return;

        LockerApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Looper.prepare throws if the thread already has a looper, so a reused pooled
                    // worker skips it.
                    if (Looper.myLooper() == null) Looper.prepare();

                    EventTracker.logEvent("AD_Bottom_equest_请求广告");
                    BottomAdCallbackHolder holder = new BottomAdCallbackHolder(BottomAdManager.this);
                    AdNetwork.request("AD_Bottom", new BottomAdManagerLoadedTask(holder), new BottomAdManagerClickTask(holder), new BottomAdManagerFailTask(holder));

                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface BottomAdListener {
        public void onAdFailed();

        public void onAdClicked();
    }
}
