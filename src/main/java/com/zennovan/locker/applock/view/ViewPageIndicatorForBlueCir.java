/*
 * Shows a row of two circle images, centered at the bottom of a frame, that marks which of two
 * pages is current. The constructor builds them once. setCurrentIndex moves the highlight by
 * deselecting the old circle and selecting the new one, and the circle class swaps its background
 * on each change.
 */
package com.zennovan.locker.applock.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fotoable.comlib.TCommUtil;

public class ViewPageIndicatorForBlueCir extends FrameLayout {
    private LinearLayout container = null;
    private ImageView[] dots = new ImageView[2];
    /**
     * Starts at 0 to match the circle selected at the end of setup.
     */
    private int selectedIndex = 0;

    public ViewPageIndicatorForBlueCir(Context context) {
        super(context);
        initDots(context);
    }

    private void initDots(Context context) {
        // Only the first call builds the circles.
        if (container == null) {
            container = new LinearLayout(context);
            container.setOrientation(LinearLayout.HORIZONTAL);

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
            addView(container, lp);

            for (int i = 0; i < 2; i++) {
                ImageView_Color_Blue_Cir ivdot = new ImageView_Color_Blue_Cir(context);
                // Selecting gives the circle its unfocused background, so no separate background
                // needs to be set.
                ivdot.setSelected(false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        TCommUtil.dip2px(context, 10f),
                        TCommUtil.dip2px(context, 10f), 16);
                int p = TCommUtil.dip2px(context, 5f);
                params.setMargins(p, p, p, p);
                container.addView(ivdot, params);

                dots[i] = ivdot;
            }
            // Runs only after both circles are in the array; before that, the lookup would hit a
            // null entry.
            setCurrentIndex(0);

        }
    }

    /**
     * The old circle is cleared first. An index at or past the circle count selects nothing and
     * keeps selectedIndex. A negative index throws inside the try and also leaves none selected.
     * For example, from 0, setCurrentIndex(5) clears circle 0 and selects nothing.
     */
    public void setCurrentIndex(int index) {
        try {
            dots[selectedIndex].setSelected(false);

            if (index < dots.length) {
                dots[index].setSelected(true);
                selectedIndex = index;
            }
        } catch (Throwable e) {
        }

    }
}
