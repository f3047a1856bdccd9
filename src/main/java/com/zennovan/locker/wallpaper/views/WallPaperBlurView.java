package com.zennovan.locker.wallpaper.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The blurred lock wallpaper under a mask colour.
 */
public class WallPaperBlurView extends FrameLayout {

    public WallPaperBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshBlur() {
    }

    public void setForeMaskColor(int color) {
    }
}
