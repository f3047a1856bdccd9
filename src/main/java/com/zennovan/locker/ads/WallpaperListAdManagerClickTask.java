/*
 * Runs when the wallpaper list ad is clicked: sets needsRefresh before notifying the listener, so
 * the flag is set even if the listener throws, then logs the click.
 */
package com.zennovan.locker.ads;

class WallpaperListAdManagerClickTask implements Runnable {
	final WallpaperListAdCallbackHolder holder;
	WallpaperListAdManagerClickTask(WallpaperListAdCallbackHolder holder) { this.holder = holder; }
    @Override
    public void run() {
        try {
            holder.manager.needsRefresh = true;

            if (holder.manager.wallpaperListAdListener != null) {
                holder.manager.wallpaperListAdListener.onAdClicked();
            }

            EventTracker.logEvent("WallpaperListAdClick_壁纸列表点击广告");
        } catch (Exception e) {

        }
    }
}
