/*
 * Opens the recommended-apps panel on the weather detail view. It has the view build and add a
 * hidden panel, slides the panel in from the right and makes it visible, logs a tracking event,
 * and posts an AdEvent named "openAppsRecommView" on the default EventBus.
 */
package com.zennovan.locker.views;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zennovan.locker.R;
import com.zennovan.locker.ads.EventTracker;
import com.zennovan.locker.applock.model.AdEvent;

import org.greenrobot.eventbus.EventBus;

class AppsRecommdClickListener implements View.OnClickListener {

	final WeatherDetailView detailView;

	AppsRecommdClickListener(WeatherDetailView detailView) {
		this.detailView = detailView;
	}

	@Override
	public void onClick(View view) {
		// showAppsRecommend replaces detailView.appsRecommdView with a new panel added as GONE, so
		// the animation and the visibility change below must run after it.
		detailView.showAppsRecommend();

		final Animation slideRightIn = AnimationUtils.loadAnimation(detailView.getContext(),
				R.anim.slide_right_in);
		detailView.appsRecommdView.startAnimation(slideRightIn);
		detailView.appsRecommdView.setVisibility(View.VISIBLE);

		try {
			EventTracker.logEvent("WeatherViewGiftClicked_天气界面_点击小礼盒");
		} catch (Exception e) {

		}

		AdEvent event = new AdEvent();
		event.name = "openAppsRecommView";
		EventBus.getDefault().post(event);
	}

}
