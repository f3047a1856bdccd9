/*
 * A TextView that turns a horizontal drag into a translation of itself and reports an unlock
 * through its listener when the finger lifts far enough to the right. The only touch state is the
 * raw x at the down event, which each move measures against. Text, colour, size, gravity and
 * padding are set in code in the constructor, so values given in attrs for these are overwritten.
 */
package com.zennovan.locker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zennovan.locker.R;

/**
 * "Slide to unlock": the text follows a finger dragged to the right, and a release past a third
 * of its width unlocks. A shorter drag springs back.
 */
public class TSlideTextView extends TextView {

    /**
     * Implemented by the host to react to a successful slide; called at most once per gesture, and
     * only on ACTION_UP.
     */
    public interface OnSlideListener {
        void onUnlock();
    }

    private OnSlideListener listener;
    /**
     * Raw screen x of the last ACTION_DOWN; raw coordinates keep the offset stable although the
     * view itself moves under the finger.
     */
    private float downX;

    public TSlideTextView(Context context) {
        this(context, null);
    }

    public TSlideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.lockscreen_slide_to_unlock);
        setTextColor(0xFFFFFFFF);
        setTextSize(20);
        setGravity(Gravity.CENTER);
        // These padding values are pixels, while the text size above is in sp.
        setPadding(0, 24, 0, 24);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                // The lock screen's pager must not take the drag for a page swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0, so a leftward drag leaves the text in place; e.g. down at 100,
                // move to 40 gives 0, move to 250 gives 150.
                setTranslationX(Math.max(0, event.getRawX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel never unlocks; on a 300 px wide view the translation must exceed 100.
                boolean unlock = event.getActionMasked() == MotionEvent.ACTION_UP
                        && getTranslationX() > getWidth() / 3f;
                // Reset before the listener runs, so the view is back in place whatever the
                // listener does.
                setTranslationX(0);
                if (unlock && listener != null) {
                    listener.onUnlock();
                }
                return true;
        }
        // Other actions, such as a second pointer going down, fall through to TextView.
        return super.onTouchEvent(event);
    }
}
