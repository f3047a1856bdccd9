package com.zennovan.locker.theme.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.theme.ThemeImageLoader;
import com.zennovan.locker.views.TBottomActionView;
import com.zennovan.locker.views.TSlideTextView;

import java.io.File;

/**
 * A lock-screen theme: the lock wallpaper with the slide-to-unlock text and the bottom actions
 * laid over it, all direct children.
 */
public class ThemeBaseView extends FrameLayout {
    private final int widthPx;
    private final ImageView wallpaperView;
    private final TSlideTextView slideTextView;
    private final TBottomActionView bottomActionView;

    public ThemeBaseView(Context context, int widthPx) {
        super(context);
        this.widthPx = widthPx;
        wallpaperView = new ImageView(context);
        wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(wallpaperView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        slideTextView = new TSlideTextView(context);
        LayoutParams slideParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        slideParams.bottomMargin = ScreenUtils.dpToPx(context, 100);
        addView(slideTextView, slideParams);

        bottomActionView = new TBottomActionView(context);
        LayoutParams actionParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        actionParams.bottomMargin = ScreenUtils.dpToPx(context, 16);
        addView(bottomActionView, actionParams);

        loadWallpaper();
    }

    /**
     * Shows the lock wallpaper (wallpaper.jpg in the theme folder, decoded near the view's width),
     * or a plain colour when there is none.
     */
    public void loadWallpaper() {
        String path = ThemeImageLoader.getInstance().getCacheFolder() + "/wallpaper.jpg";
        Bitmap bitmap = null;
        if (new File(path).exists()) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Math.max(1, bounds.outWidth / Math.max(widthPx, 1));
            bitmap = ThemeImageLoader.loadBitmap(getContext(), options, path);
        }
        if (bitmap != null) {
            wallpaperView.setImageBitmap(bitmap);
        } else {
            wallpaperView.setImageDrawable(null);
            wallpaperView.setBackgroundColor(0xFF1E3A5F);
        }
    }

    public TSlideTextView getSlideTextView() {
        return slideTextView;
    }

    public TBottomActionView getBottomActionView() {
        return bottomActionView;
    }
}
