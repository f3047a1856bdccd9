/*
 * Shows a row of two dots, centered at the bottom of a frame, that marks which of two pages is
 * current. The constructor builds the dots once. setCurrentIndex moves the highlight by
 * deselecting the old dot and selecting the new one, and the dot class turns each change into a
 * tint.
 */
package com.zennovan.locker.applock.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennovan.locker.R;
import com.fotoable.comlib.TCommUtil;

public class ViewPageIndicator extends FrameLayout {
    private LinearLayout container = null;
    private ImageView[] dots = new ImageView[2];
    /**
     * Starts at 0 to match the dot selected at the end of setup.
     */
    private int selectedIndex = 0;

    public ViewPageIndicator(Context context) {
        super(context);
        initDots(context);

    }

    private void initDots(Context context) {
        // Only the first call builds the dots.
        if (container == null) {
            container = new LinearLayout(context);
            container.setOrientation(LinearLayout.HORIZONTAL);

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
            addView(container, lp);

            for (int i = 0; i < 2; i++) {
                ImageView_Color ivdot = new ImageView_Color(context);
                // The background must be set before setSelected, because the dot tints its
                // background and does nothing without one.
                ivdot.setBackgroundResource(R.drawable.dot2);
                // The inactive color has less alpha than the active one, so unselected dots look
                // faded.
                ivdot.setColors(0x7AFFFFFF, 0xFFFFFFFF);
                ivdot.setSelected(false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        TCommUtil.dip2px(context, 10f),
                        TCommUtil.dip2px(context, 10f), 16);
                int p = TCommUtil.dip2px(context, 5f);
                params.setMargins(p, p, p, p);
                container.addView(ivdot, params);

                dots[i] = ivdot;
            }
            // Runs only after both dots are in the array; before that, the lookup would hit a null
            // entry.
            setCurrentIndex(0);

        }
    }

    /**
     * The old dot is cleared first. An index at or past the dot count selects nothing and leaves
     * selectedIndex unchanged. A negative index throws inside the try, so again no dot is
     * selected. For example, from 1, setCurrentIndex(2) clears dot 1 and selects none, and a later
     * setCurrentIndex(0) selects dot 0.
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
