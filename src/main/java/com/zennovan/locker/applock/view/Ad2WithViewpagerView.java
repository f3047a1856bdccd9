package com.zennovan.locker.applock.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.zennovan.locker.ads.LockAdManager;
import com.zennovan.locker.applock.model.AdEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The app lock's ad slot. The ad networks are not rebuilt: it asks the lock ad manager for ads and reports
 * itself ready at once, which lets the lock view show the locked app's logo.
 */
public class Ad2WithViewpagerView extends FrameLayout {

    public Ad2WithViewpagerView(Context context) {
        super(context);
    }

    public void loadAds() {
        LockAdManager.getInstance().requestAds(getContext());
        AdEvent event = new AdEvent();
        event.name = "Ad2WithViewpagerView";
        event.code = 0;
        EventBus.getDefault().post(event);
    }
}
