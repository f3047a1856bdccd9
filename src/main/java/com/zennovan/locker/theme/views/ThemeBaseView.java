/*
 * Builds a full-size frame in code with two children anchored to the bottom: the slide text 100dp
 * up and the action bar 16dp up, so the action bar sits under the slide text. The getters expose
 * both children so TLockView can attach its unlock and action listeners.
 */
package com.zennovan.locker.theme.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.views.TBottomActionView;
import com.zennovan.locker.views.TSlideTextView;

/**
 * A lock-screen theme: the slide-to-unlock text and the bottom actions, both direct children, laid
 * over whatever picture is shown underneath it.
 */
public class ThemeBaseView extends FrameLayout {
    private final TSlideTextView slideTextView;
    private final TBottomActionView bottomActionView;

    public ThemeBaseView(Context context) {
        super(context);
        slideTextView = new TSlideTextView(context);
        // Both children use Gravity.BOTTOM and differ only in their bottom margin. TLockView's
        // 180dp content margin keeps them uncovered.
        LayoutParams slideParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        slideParams.bottomMargin = ScreenUtils.dpToPx(context, 100);
        addView(slideTextView, slideParams);

        bottomActionView = new TBottomActionView(context);
        LayoutParams actionParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        actionParams.bottomMargin = ScreenUtils.dpToPx(context, 16);
        addView(bottomActionView, actionParams);
    }

    public TSlideTextView getSlideTextView() {
        return slideTextView;
    }

    public TBottomActionView getBottomActionView() {
        return bottomActionView;
    }
}
