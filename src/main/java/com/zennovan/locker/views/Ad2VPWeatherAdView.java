/*
 * Registers with EventBus when constructed and unregisters on detach. In between, AdEvents
 * delivered on the main thread decide which of two NativeAdView children exist. Each kind is
 * created at most once: the _FB view is inserted first and the _BDU view appended. Every creation
 * posts a new AdEvent. loadAd only asks AdCacheManager to refresh, and showCurrentPage later
 * chooses which view is visible.
 */
package com.zennovan.locker.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennovan.locker.ads.AdCacheManager;
import com.zennovan.locker.applock.model.AdEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The weather page's ad. When AdCacheManager reports a cached Facebook or Baidu weather ad
 * ("WeatherWallAd_FB" / "WeatherWallAd_BDU", code 0) it adds that ad's view and posts
 * AdEvent{"Ad2VPWeatherAdView", 0}, on which WeatherDetailView sizes and shows it. The ad networks
 * are stand-ins that never fill, so the views stay empty frames.
 */
public class Ad2VPWeatherAdView extends FrameLayout {
    public NativeAdView fbAdView;
    public NativeAdView baiduAdView;

    public Ad2VPWeatherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // EventBus throws if this object is already registered or has no subscriber method. The
        // exception is only printed, and construction goes on.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd() {
        AdCacheManager.getInstance().refreshAds(getContext());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent event) {
        // Unnamed events and failures (a non-zero code) are ignored. This view's own
        // "Ad2VPWeatherAdView" post also arrives here; it matches neither name and ends at the
        // final return, so it cannot loop.
        if (TextUtils.isEmpty(event.name) || event.code != 0) {
            return;
        }
        // The null check turns repeated _FB events into no-ops. Index 0 makes the _FB view the
        // first child, so it is drawn beneath the others.
        if (event.name.equalsIgnoreCase("WeatherWallAd_FB") && fbAdView == null) {
            fbAdView = new NativeAdView(getContext());
            addView(fbAdView, 0);
        } else if (event.name.equalsIgnoreCase("WeatherWallAd_BDU") && baiduAdView == null) {
            baiduAdView = new NativeAdView(getContext());
            addView(baiduAdView);
        } else {
            // A name that matches neither branch, or a kind that already has a view, posts
            // nothing.
            return;
        }
        AdEvent adEvent = new AdEvent();
        adEvent.name = "Ad2VPWeatherAdView";
        adEvent.code = 0;
        EventBus.getDefault().post(adEvent);
    }

    /** Shows the Facebook ad when there is one, else the Baidu ad. */
    public void showCurrentPage() {
        // When both views exist, the _BDU view is hidden. The _FB view is never hidden here, and
        // with neither view present nothing changes.
        if (fbAdView != null) {
            fbAdView.setVisibility(VISIBLE);
            if (baiduAdView != null) {
                baiduAdView.setVisibility(GONE);
            }
        } else if (baiduAdView != null) {
            baiduAdView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Registration happens only in the constructor, so after a detach this view gets no
            // more events, even if it is attached again.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** One native ad: its content frame holding the ad image. */
    public static class NativeAdView extends FrameLayout {
        /**
         * The getters return plain View rather than the concrete types, so callers can use only
         * View methods, such as sizing and visibility.
         */
        private final RelativeLayout linAdContent;
        private final ImageView nativeAdImg;

        public NativeAdView(Context context) {
            super(context);
            linAdContent = new RelativeLayout(context);
            addView(linAdContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            nativeAdImg = new ImageView(context);
            linAdContent.addView(nativeAdImg, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        public View getNativeAdImg() {
            return nativeAdImg;
        }

        public View getLinAdContent() {
            return linAdContent;
        }
    }
}
