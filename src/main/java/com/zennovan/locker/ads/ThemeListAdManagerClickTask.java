/*
 * Runs when the theme list ad is clicked: marks the manager for refresh, tells its listener if
 * set, and logs the click; exceptions are dropped.
 */
package com.zennovan.locker.ads;

class ThemeListAdManagerClickTask implements Runnable {
	final ThemeListAdCallbackHolder holder;
	ThemeListAdManagerClickTask(ThemeListAdCallbackHolder holder) { this.holder = holder; }
    @Override
    public void run() {
        try {
            holder.manager.needsRefresh = true;

            if (holder.manager.themeListAdListener != null) {
                holder.manager.themeListAdListener.onAdClicked();
            }

            EventTracker.logEvent("ThemeListAdClick_主题列表点击广告");
        } catch (Exception e) {

        }
    }
}
