/*
 * Inflates the shared thumbnail layout into itself and shows a wallpaper's small picture in it
 * through the shared image loader.
 */
package com.zennovan.locker.wallpaper.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.DisplayOptions;
import com.zennovan.locker.wallpaper.model.WallpaperModel;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A daily-wallpaper tile: shows the wallpaper's thumbnail.
 */
public class WallpaperItemView extends RelativeLayout {
    private ImageView thumbView;

    public WallpaperItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_thumb_item, this, true);
        thumbView = (ImageView) findViewById(R.id.img_thumb);
    }

    public void setModel(WallpaperModel model) {
        // Only the thumbnail URL is used and the model is not kept; the model must be non-null.
        ImageLoader.getInstance().displayImage(model.thumb_url, thumbView, DisplayOptions.getOptions());
    }
}
