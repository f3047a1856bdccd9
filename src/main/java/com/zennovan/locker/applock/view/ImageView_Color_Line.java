/*
 * An ImageView that swaps its background between a focused and an unfocused slider drawable each
 * time its selected state is set.
 */
package com.zennovan.locker.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zennovan.locker.R;

public class ImageView_Color_Line extends ImageView {
    int activeColor = 0xff007aff;
    int inactiveColor = 0xffffffff;

    public ImageView_Color_Line(Context context) {
        super(context);
    }

    public ImageView_Color_Line(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        try {

            // The background is replaced on every call, so any background set elsewhere is lost at
            // the next selection change.
            if (selected)
                setBackgroundResource(R.drawable.main_bottom_slider_focused);
            else
                setBackgroundResource(R.drawable.main_bottom_slider_unfocused);

        } catch (Exception exc) {

        }
    }
}
