package com.zennovan.locker.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Ad wrapper view: ads are not rebuilt, so this is a plain, empty stand-in.
 */
public class WallFBAdForMemoryView extends FrameLayout {

    public WallFBAdForMemoryView(Context context) {
        super(context);
    }
}
