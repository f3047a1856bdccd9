/*
 * Runs when the wallpaper list ad loads: writes the current time under themeListAdLoadTime, the
 * key WallpaperListAdManager.loadAds reads, clears needsRefresh and logs Event_Loaded. Any
 * exception is swallowed, so a failed write skips the rest.
 */
package com.zennovan.locker.ads;

import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;

import java.util.Calendar;
import java.util.HashMap;

class WallpaperListAdManagerLoadedTask implements Runnable {
	final WallpaperListAdCallbackHolder holder;
	WallpaperListAdManagerLoadedTask(WallpaperListAdCallbackHolder holder) { this.holder = holder; }
    @Override
    public void run() {
        try {
            SharedPrefs.putLong(PrefKeys.themeListAdLoadTime, Calendar.getInstance().getTimeInMillis());

            holder.manager.needsRefresh = false;
            HashMap<String, String> gaAdParams = new HashMap<>();
            gaAdParams.put("value", "Event_Loaded");
            EventTracker.logEvent("WallpaperListAd_FB", gaAdParams);
        } catch (Exception e) {

        }
    }
}
