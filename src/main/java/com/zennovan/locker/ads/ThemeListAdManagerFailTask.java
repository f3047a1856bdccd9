/*
 * Runs when the theme list ad fails: notifies the listener if set, sets needsRefresh, and logs
 * Event_Failed under ThemeListAd_FB, the tag the manager uses for its request events; exceptions
 * are dropped.
 */
package com.zennovan.locker.ads;

import java.util.HashMap;

class ThemeListAdManagerFailTask implements Runnable {
	final ThemeListAdCallbackHolder holder;
	ThemeListAdManagerFailTask(ThemeListAdCallbackHolder holder) { this.holder = holder; }
    @Override
    public void run() {
        try {
            if (holder.manager.themeListAdListener != null) {
                holder.manager.themeListAdListener.onAdFailed();
            }
            holder.manager.needsRefresh = true;
            HashMap<String, String> gaAdParams = new HashMap<>();
            gaAdParams.put("value", "Event_Failed");
            EventTracker.logEvent("ThemeListAd_FB", gaAdParams);
        } catch (Exception e) {

        }
    }
}
