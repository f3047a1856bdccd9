/*
 * Opens a GifTuBe list over the weather detail view. Each click builds a new GifTuBeListView,
 * stores it in detailView.gifTuBeListView, adds it as a child, slides it in from the right and
 * logs a "NewsView" event with value "Click". WeatherDetailView.hideGifTuBeList later slides it
 * out and removes it when an EventMessage asks.
 */
package com.zennovan.locker.views;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zennovan.locker.R;
import com.zennovan.locker.ads.EventTracker;
import com.zennovan.locker.giftube.view.GifTuBeListView;

import java.util.HashMap;

class GifTuBeClickListener implements View.OnClickListener {

	final WeatherDetailView detailView;

	GifTuBeClickListener(WeatherDetailView detailView) {
		this.detailView = detailView;
	}

	@Override
	public void onClick(View view) {
		detailView.gifTuBeListView = new GifTuBeListView(detailView.getContext());

		// Being clickable, the list takes the touches itself, so taps on it do not reach the
		// weather views underneath.
		detailView.gifTuBeListView.setClickable(true);
		detailView.addView(detailView.gifTuBeListView);

		final Animation slideRightIn = AnimationUtils.loadAnimation(detailView.getContext(),
				R.anim.slide_right_in);
		detailView.gifTuBeListView.startAnimation(slideRightIn);
		detailView.gifTuBeListView.setVisibility(View.VISIBLE);

		// Any Throwable from tracking is swallowed, so a logging failure cannot undo the list that
		// has just been shown.
		try {
			HashMap<String, String> dimensions = new HashMap<String, String>();
			dimensions.put("value", "Click");
			EventTracker.logEvent("NewsView", dimensions);
		} catch (Throwable ee) {

		}

	}

}
