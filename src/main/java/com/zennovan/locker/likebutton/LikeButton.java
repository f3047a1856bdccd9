/*
 * A text toggle that keeps "liked" as the view's selected state. animateLiked also enlarges it and
 * shrinks it back.
 */
package com.zennovan.locker.likebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A like (or dislike) toggle: its word comes from the layout, the liked state shows through the
 * selected state of its background; animateLiked also pops it.
 */
public class LikeButton extends TextView {

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLiked(boolean liked) {
        setSelected(liked);
    }

    /**
     * Starts at 1.3 times its size and returns to normal over 300 ms.
     */
    public void animateLiked(boolean liked) {
        setLiked(liked);
        setScaleX(1.3f);
        setScaleY(1.3f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }
}
