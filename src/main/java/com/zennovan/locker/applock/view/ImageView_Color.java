/*
 * An ImageView that tints its background with one of two colors depending on its selected state,
 * so one drawable can serve for both the on look and the off look.
 */
package com.zennovan.locker.applock.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageView_Color extends ImageView {
    int activeColor = 0xff007aff;
    int inactiveColor = 0xffffffff;

    public ImageView_Color(Context context) {
        super(context);
    }

    public ImageView_Color(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView_Color(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stores the colors; they take effect on the next setSelected call.
     */
    public void setColors(int inactive_color, int active_color) {
        inactiveColor = inactive_color;
        activeColor = active_color;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        try {

            // mutate() gives this view its own drawable state, so the tint does not spread to
            // other views that use the same background resource. With no background, the exception
            // is caught and nothing is tinted.
            if (selected)
                getBackground().mutate().setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
            else
                getBackground().mutate().setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

        } catch (Exception exc) {

        }
    }
}
