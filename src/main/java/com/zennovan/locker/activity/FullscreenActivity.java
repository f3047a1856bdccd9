/*
 * Requests a window without a title bar and with the fullscreen flag, for every screen that
 * extends this class to inherit.
 */
package com.zennovan.locker.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

/**
 * The base of the app's screens: no title bar, no status bar.
 */
public class FullscreenActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window calls come before super.onCreate and before any content is set, because
        // requestWindowFeature throws once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
