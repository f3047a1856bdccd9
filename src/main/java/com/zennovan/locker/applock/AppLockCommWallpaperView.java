/*
 * Stacks two full-size children over the frame's own background: an ImageView that callers fill
 * through getBgImageView, then a plain View whose colour tints whatever lies beneath. The
 * background colour, the picture and the mask are set independently of one another.
 */
package com.zennovan.locker.applock;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The app lock's background: a colour or an image (the blurred wallpaper) under a mask colour.
 */
public class AppLockCommWallpaperView extends FrameLayout {
    private static final int DEFAULT_BG = Color.rgb(30, 36, 48);

    private ImageView bgImageView;
    private View maskView;

    public AppLockCommWallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgImageView = new ImageView(context);
        addView(bgImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The mask is added after the image, so it is drawn on top of it; a translucent mask
        // colour darkens the picture rather than hiding it.
        maskView = new View(context);
        addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * This sets the frame's own colour, which lies under both children and shows only where the
     * image leaves space.
     */
    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setDefaultBg() {
        setBackgroundColor(DEFAULT_BG);
    }

    public void setForeMaskColor(int color) {
        maskView.setBackgroundColor(color);
    }

    public ImageView getBgImageView() {
        return bgImageView;
    }
}
