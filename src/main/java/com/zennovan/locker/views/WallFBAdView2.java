package com.zennovan.locker.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Ad wrapper view: ads are not rebuilt, so this is a plain, empty stand-in.
 */
public class WallFBAdView2 extends FrameLayout {

    public WallFBAdView2(Context context) {
        super(context);
    }
}
