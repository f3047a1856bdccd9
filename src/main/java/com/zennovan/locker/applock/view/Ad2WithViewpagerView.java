/*
 * Holds no child views; loadAds hands its context to the LockAdManager singleton.
 */
package com.zennovan.locker.applock.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.zennovan.locker.ads.LockAdManager;

/**
 * The app lock's ad slot. The ad networks are not rebuilt: it asks the lock ad manager for ads, whose
 * answers reach the lock view as ad events.
 */
public class Ad2WithViewpagerView extends FrameLayout {

    public Ad2WithViewpagerView(Context context) {
        super(context);
    }

    /**
     * Each call sends a new request, and nothing comes back through this view.
     */
    public void loadAds() {
        LockAdManager.getInstance().requestAds(getContext());
    }
}
