/*
 * Draws a bitmap stretched to fill the view and plays a short bounce when asked. playBounce grows
 * the view's RelativeLayout size from 1.0 to 1.06 times with an overshoot. After a 200 ms pause,
 * resetScale shrinks it back. isAnimating blocks a new bounce until the shrink ends. applyScale
 * shifts the margins by half the growth so the view grows around its center.
 */
package com.zennovan.locker.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.zennovan.locker.Utils.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;

public class CustomButtonView extends View {

    /**
     * Left and top margins at scale 1.0. applyScale subtracts half the growth from these.
     */
    private int originX;

    private int originY;

    private float scale = 1.0f;

    private Bitmap bitmap;

    /**
     * Set by either animator's updates and cleared only when resetScale finishes, so a bounce
     * requested during the grow, the pause, or the shrink is dropped.
     */
    private boolean isAnimating;

    private int baseWidth;

    private int baseHeight;

    public CustomButtonView(Context context) {
        super(context);
        init();
    }

    public CustomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        setup(0, 0, 0, 0);
    }

    /**
     * Sets the resting origin to offsetX and 10 dp, and the base size to a 60 dp square. Call it
     * before a bounce so applyScale has the right origin.
     */
    public void setup(int col, int offsetX, int row, int space) {

        originY = ScreenUtils.dpToPx(getContext(), 10.0f);
        originX = offsetX;

        baseWidth = ScreenUtils.dpToPx(getContext(), 60.0f);
        baseHeight = ScreenUtils.dpToPx(getContext(), 60.0f);
    }

    /**
     * If the resource cannot be decoded, decodeStream gives null and onDraw draws nothing. A
     * failure while closing the stream is ignored.
     */
    public void setNumBackground(int resId) {
        InputStream inputStream = getResources().openRawResource(resId);
        bitmap = BitmapFactory.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
        }
    }

    private float getTargetScale() {
        return 1.06f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBitmap(canvas);
    }

    private void drawBitmap(Canvas canvas) {
        if (bitmap != null) {
            int width = getWidth();
            int height = getHeight();
            canvas.save();

            // width and height equal the view's size, so left and top work out to 0 and the bitmap
            // is scaled to cover the whole view.
            float left = (float) (getWidth() - width) / 2;
            float top = (float) (getHeight() - height) / 2;
            float right = left + width;
            float bottom = top + height;
            RectF rectF = new RectF(left, top, right, bottom);
            canvas.drawBitmap(bitmap, null, rectF, null);
            canvas.restore();
        }
    }

    /**
     * Needs RelativeLayout.LayoutParams; other parent types make the cast fail. Example: with a
     * base of 180 px and scale 1.06, the growth per side is 0.06*180/2 = 5.4, cut to 5. The width
     * becomes 190 (from 190.8), and the left margin becomes originX - 5.
     */
    private void applyScale() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        int deltaWidth = (int) ((scale - 1) * baseWidth / 2);
        int deltaHeight = (int) ((scale - 1) * baseHeight / 2);
        params.width = (int) (baseWidth * scale);
        params.height = (int) (baseHeight * scale);
        params.leftMargin = originX - deltaWidth;
        params.topMargin = originY - deltaHeight;
        setLayoutParams(params);
    }

    public void playBounce() {
        if (!isAnimating) {
            // Starting from 1.0 means a bounce always begins from the resting size.
            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, getTargetScale());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scale = (float) animation.getAnimatedValue();
                    isAnimating = true;
                    applyScale();
                }
            });
            animator.setDuration(300);
            // Tension 6 makes the scale pass beyond 1.06 before it settles there, which gives the
            // bounce.
            animator.setInterpolator(new OvershootInterpolator(6));
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Handler() is bound to the current thread's looper, and animator callbacks
                    // run on the thread that started the animator.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetScale();
                        }
                    }, 200);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    public void resetScale() {
        // Starts from 1.06 and not from the current scale, so calling it directly from rest first
        // jumps to the enlarged size.
        ValueAnimator animator = ValueAnimator.ofFloat(getTargetScale(), 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                isAnimating = true;
                scale = (float) animation.getAnimatedValue();
                applyScale();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reached only at the end of the shrink, so the whole grow-pause-shrink cycle
                // counts as one bounce.
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(150);
        animator.start();
    }
}
