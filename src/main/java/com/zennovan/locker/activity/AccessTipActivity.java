package com.zennovan.locker.activity;

import android.app.Activity;
import android.content.Context;

/**
 * A small guide shown over a settings screen.
 */
public class AccessTipActivity extends Activity {

    public static void showTip(Context context, String type) {
    }
}
