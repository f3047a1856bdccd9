/*
 * Opens the in-app web redirect screen for the clean-memory ad panel when it is tapped. After a
 * successful launch it posts an AdEvent on the default EventBus so subscribers can react to the
 * click.
 */
package com.zennovan.locker.views;

import android.content.Intent;
import android.view.View;

import com.zennovan.locker.activity.TWebRedirectViewActivity;
import com.zennovan.locker.applock.model.AdEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Click handler for CleanMemoryTipViewForBottom's ad panel. It reads the view's adUrl when the
 * click happens, not when the listener is built.
 */
class CleanMemoryAdClickListener implements View.OnClickListener {
    final CleanMemoryTipViewForBottom tipView;

    CleanMemoryAdClickListener(CleanMemoryTipViewForBottom tipView) {
        this.tipView = tipView;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(tipView.getContext(), TWebRedirectViewActivity.class);
        intent.putExtra("webUriString", this.tipView.adUrl);
        // NEW_TASK is needed because the view's context may not be an Activity, and starting an
        // activity from a non-Activity context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            // If the launch throws, the Throwable is swallowed and the click event is not posted.
            tipView.getContext().startActivity(intent);
            AdEvent adEvent = new AdEvent();
            adEvent.name = "unLockViewForCleanMemory";
            EventBus.getDefault().post(adEvent);
        }catch (Throwable t){

        }
        
    }
}
