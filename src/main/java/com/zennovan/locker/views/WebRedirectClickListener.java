/*
 * Opens the redirect activity with the tip view's adUrl in a new task, then posts
 * "unLockViewForCleanMemory" on the default EventBus.
 */
package com.zennovan.locker.views;

import android.content.Intent;
import android.view.View;

import com.zennovan.locker.activity.TWebRedirectViewActivity;
import com.zennovan.locker.applock.model.AdEvent;

import org.greenrobot.eventbus.EventBus;

class WebRedirectClickListener implements View.OnClickListener {

	final CleamMemoryTipView tipView;

	WebRedirectClickListener(CleamMemoryTipView tipView) {
		this.tipView = tipView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(tipView.getContext(), TWebRedirectViewActivity.class);
		intent.putExtra("webUriString", tipView.adUrl);
		// A start from a context that is not an Activity needs NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			tipView.getContext().startActivity(intent);
			// Posted only if startActivity did not throw; any failure is swallowed, so nothing is
			// posted.
			AdEvent adEvent = new AdEvent();
			adEvent.name = "unLockViewForCleanMemory";
			EventBus.getDefault().post(adEvent);
		} catch (Throwable e) {
			
		}
	}

}
