/*
 * Runs when the wallpaper list ad fails: notifies the listener if set, then sets needsRefresh and
 * logs Event_Failed under WallpaperListAd_FB. If the listener throws, the exception is swallowed
 * and both the flag and the log are skipped.
 */
package com.zennovan.locker.ads;

import java.util.HashMap;

class WallpaperListAdManagerFailTask implements Runnable {
	final WallpaperListAdCallbackHolder holder;
	WallpaperListAdManagerFailTask(WallpaperListAdCallbackHolder holder) { this.holder = holder; }
    @Override
    public void run() {
        try {
            if (holder.manager.wallpaperListAdListener != null) {
                holder.manager.wallpaperListAdListener.onAdFailed();
            }
            holder.manager.needsRefresh = true;
            HashMap<String, String> gaAdParams = new HashMap<>();
            gaAdParams.put("value", "Event_Failed");
            EventTracker.logEvent("WallpaperListAd_FB", gaAdParams);
        } catch (Exception e) {

        }
    }
}
