/*
 * Runs when the bottom ad fails to load: tells the manager's listener if set and logs the failure,
 * dropping any exception.
 */
package com.zennovan.locker.ads;

class BottomAdManagerFailTask implements Runnable {
	final BottomAdCallbackHolder holder;
	BottomAdManagerFailTask(BottomAdCallbackHolder holder) { this.holder = holder; }
    @Override
    public void run() {
        try {
            if (holder.manager.listener != null) {
                holder.manager.listener.onAdFailed();
            }
            EventTracker.logEvent("AD_Bottom_AdLoadedError_广告加载失败");
        } catch (Exception e) {

        }
    }
}
