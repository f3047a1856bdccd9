/*
 * Handles taps on the gift button: the recommend panel is created if needed and slid in, the red
 * dot is hidden, and the saved flag keeps the dot hidden on later lock screens.
 */
package com.zennovan.locker.applock;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zennovan.locker.R;
import com.zennovan.locker.ads.EventTracker;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;

class RecommendClickListener implements View.OnClickListener {
    final AppLockView lockView;

    RecommendClickListener(AppLockView lockView) {
        this.lockView = lockView;
    }

    @Override
    public void onClick(View v) {

        // Must run first, because recommendView stays null until showAppsRecommend creates it.
        lockView.showAppsRecommend();

        Animation anim = AnimationUtils.loadAnimation(lockView.getContext(), R.anim.slide_right_in);
        lockView.recommendView.startAnimation(anim);

        lockView.recommendView.setVisibility(View.VISIBLE);
        lockView.redCircle.setVisibility(View.GONE);

        SharedPrefs.putBoolean(PrefKeys.GIFT_CLICKED, true);

        try {
            EventTracker.logEvent("ClickGift");
        } catch (Exception e) {
        }

    }
}
