/*
 * A FrameLayout whose background is rebuilt on request from the lock wallpaper file, and whose own
 * draw adds a full-view colour wash over that background and under its children.
 */
package com.zennovan.locker.wallpaper.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zennovan.locker.Utils.BlurUtil;
import com.zennovan.locker.theme.ThemeImageLoader;

import java.io.File;

/**
 * The blurred lock wallpaper under a mask colour. Without a wallpaper file it shows a plain colour.
 */
public class WallPaperBlurView extends FrameLayout {

    /**
     * Used when the file is missing or no blurred bitmap comes back.
     */
    private static final int PLAIN_COLOR = Color.rgb(44, 62, 80);
    private int maskColor = Color.TRANSPARENT;

    public WallPaperBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this the mask would never be drawn.
        setWillNotDraw(false);
    }

    /** Reads the current lock wallpaper again, shrunk to an eighth, and blurs it. */
    public void refreshBlur() {
        Bitmap blurred = null;
        File file = new File(ThemeImageLoader.getInstance().getCacheFolder() + "/wallpaper.jpg");
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes every 8th pixel in each direction, so a 1080 by 1920 image becomes 135 by
            // 240, cutting memory and making the blur cheaper.
            options.inSampleSize = 8;
            Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            blurred = BlurUtil.blur(getContext(), source, 12);
        }
        if (blurred != null) {
            setBackground(new BitmapDrawable(getResources(), blurred));
        } else {
            setBackgroundColor(PLAIN_COLOR);
        }
    }

    public void setForeMaskColor(int color) {
        maskColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the background and before the children, so it tints only the wallpaper; the
        // default transparent mask changes nothing.
        canvas.drawColor(maskColor);
    }
}
