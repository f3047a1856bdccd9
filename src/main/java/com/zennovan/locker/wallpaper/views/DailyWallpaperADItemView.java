/*
 * Inflates the shared thumbnail layout into itself and loads an ad picture into its image through
 * the shared image loader. The ad record is kept so callers can read it back from the tile.
 */
package com.zennovan.locker.wallpaper.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.DisplayOptions;
import com.zennovan.locker.theme.views.model.DailyWallpaperAdInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An ad tile of the daily-wallpaper page: shows the ad's icon.
 */
public class DailyWallpaperADItemView extends RelativeLayout {
    private ImageView thumbView;
    private DailyWallpaperAdInfo model;

    public DailyWallpaperADItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_thumb_item, this, true);
        thumbView = (ImageView) findViewById(R.id.img_thumb);
    }

    /**
     * The model must be non-null; it is stored before the asynchronous image load starts, so
     * getModel returns it at once.
     */
    public void setModel(DailyWallpaperAdInfo model) {
        this.model = model;
        ImageLoader.getInstance().displayImage(model.getAdUrl(), thumbView, DisplayOptions.getOptions());
    }

    public DailyWallpaperAdInfo getModel() {
        return model;
    }
}
