package com.zennovan.locker.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The clean-memory screen's Facebook ad slot. The ad networks are not rebuilt, so nothing fills it.
 */
public class WallFBAdForMemoryView extends FrameLayout {

    public WallFBAdForMemoryView(Context context) {
        super(context);
    }
}
