/*
 * Shows one hint at the bottom of the screen in a dialog-themed activity that can be started from
 * any context. The type argument does not change what is shown, and a tap on the text finishes the
 * activity.
 */
package com.zennovan.locker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zennovan.locker.R;

/**
 * A small guide shown over a settings screen; a tap closes it.
 */
public class AccessTipActivity extends Activity {

    public static void showTip(Context context, String type) {
        // Only "notificationAccess" is asked for. The context may be no activity.
        Intent intent = new Intent(context, AccessTipActivity.class);
        // Starting an activity from a context that is not an activity throws unless
        // FLAG_ACTIVITY_NEW_TASK is set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the dialog style applies to the window
        // super creates.
        setTheme(R.style.Dialog);
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        TextView tip = new TextView(this);
        tip.setText(R.string.lockscreen_notification_access_tip);
        tip.setTextColor(0xFFFFFFFF);
        tip.setBackgroundResource(R.drawable.lockscreen_panel);
        // The padding is in raw pixels, not dp, so the hint looks tighter on dense screens.
        tip.setPadding(40, 40, 40, 40);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(tip);
    }
}
