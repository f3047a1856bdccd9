/*
 * Runs when the theme list ad loads: stores the current time in milliseconds under
 * themeListAdLoadTime for the next cache check, clears needsRefresh and logs Event_Loaded. Any
 * exception is swallowed, so a failed store leaves needsRefresh unchanged.
 */
package com.zennovan.locker.ads;

import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;

import java.util.Calendar;
import java.util.HashMap;

class ThemeListAdManagerLoadedTask implements Runnable {
	final ThemeListAdCallbackHolder holder;
	ThemeListAdManagerLoadedTask(ThemeListAdCallbackHolder holder) { this.holder = holder; }
    @Override
    public void run() {
        try {
            SharedPrefs.putLong(PrefKeys.themeListAdLoadTime, Calendar.getInstance().getTimeInMillis());

            holder.manager.needsRefresh = false;
            HashMap<String, String> gaAdParams = new HashMap<>();
            gaAdParams.put("value", "Event_Loaded");
            EventTracker.logEvent("ThemeListAd_FB", gaAdParams);
        } catch (Exception e) {

        }
    }
}
