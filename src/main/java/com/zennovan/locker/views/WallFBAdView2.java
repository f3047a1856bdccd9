/*
 * An empty FrameLayout built only from code; it adds no layout or drawing of its own.
 */
package com.zennovan.locker.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Ad wrapper view: a plain, empty stand-in for an ad network's view.
 */
public class WallFBAdView2 extends FrameLayout {

    public WallFBAdView2(Context context) {
        super(context);
    }
}
