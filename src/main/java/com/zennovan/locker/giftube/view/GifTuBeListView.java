package com.zennovan.locker.giftube.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The GIF news list.
 */
public class GifTuBeListView extends FrameLayout {

    public GifTuBeListView(Context context) {
        super(context);
    }
}
