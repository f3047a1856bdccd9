/*
 * Runs when the bottom ad is clicked: notifies the manager's listener if one is set, then logs a
 * click event with the lock count stored under OpenTLockView (0 when unset); any exception is
 * dropped.
 */
package com.zennovan.locker.ads;

import com.zennovan.locker.prefs.SharedPrefs;

import java.util.HashMap;

class BottomAdManagerClickTask implements Runnable {
	final BottomAdCallbackHolder holder;
	BottomAdManagerClickTask(BottomAdCallbackHolder holder) { this.holder = holder; }
    @Override
    public void run() {
        try {
            if (holder.manager.listener != null) {
                holder.manager.listener.onAdClicked();
            }
            HashMap<String, String> gaAdParams = new HashMap<>();
            int lockCount = SharedPrefs.getInt("OpenTLockView", 0);
            gaAdParams.put("lockNumber", String.valueOf(lockCount));

            EventTracker.logEvent("AD_Bottom_onAdClicked_点击广告", gaAdParams);
        } catch (Exception e) {

        }
    }
}
