/*
 * Runs when the bottom ad loads; it only logs a success event, swallowing any exception, and
 * notifies no listener.
 */
package com.zennovan.locker.ads;

class BottomAdManagerLoadedTask implements Runnable {
	final BottomAdCallbackHolder holder;
	BottomAdManagerLoadedTask(BottomAdCallbackHolder holder) { this.holder = holder; }
    @Override
    public void run() {
        try {
            if (holder.manager.listener != null) {
            }
            EventTracker.logEvent("AD_Bottom_onAdLoadedSuccess_广告加载成功");
        } catch (Exception e) {

        }
    }
}
