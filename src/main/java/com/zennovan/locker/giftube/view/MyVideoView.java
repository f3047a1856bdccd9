/*
 * An image view that plays a post's GIF by swapping images. setData shows the still thumbnail and
 * sizes the view to the post's aspect ratio. startAnimation, which a tap runs, loads bigImg into
 * the same view and calls the listener. stopPlayback puts the thumbnail back, which is how a list
 * can stop the player that ran before once onVideoPlay arrives.
 */
package com.zennovan.locker.giftube.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zennovan.locker.Utils.DisplayOptions;
import com.zennovan.locker.giftube.model.Feed;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Plays a post's GIF: it shows the still thumbnail, a tap (or startAnimation()) loads the moving
 * bigImg and tells the listener, so the list can stop the one that played before.
 */
public class MyVideoView extends ImageView {

    public interface VideoStateListener {
        void onVideoPlay();
    }

    private Feed feed;
    private VideoStateListener listener;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startAnimation();
            }
        });
    }

    public void setData(Feed feed) {
        // requestLayout is needed because the height comes from the new feed's aspect ratio;
        // stopPlayback then shows that feed's thumbnail.
        this.feed = feed;
        requestLayout();
        stopPlayback();
    }

    public void setListener(VideoStateListener listener) {
        this.listener = listener;
    }

    /**
     * This overloads View.startAnimation(Animation) without overriding it. It does nothing before
     * setData has given a feed.
     */
    public void startAnimation() {
        if (feed == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(feed.getBigImg(), this, DisplayOptions.getImageOptions());
        if (listener != null) {
            listener.onVideoPlay();
        }
    }

    public void stopPlayback() {
        if (feed != null) {
            ImageLoader.getInstance().displayImage(feed.getThumbImg(), this, DisplayOptions.getImageOptions());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Full width, height from the post's aspect ratio.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A width of 1080 with ratio 1.5 gives a height of 720. A ratio of 0 or less, or no feed,
        // falls back to ImageView's own measuring.
        if (feed != null && feed.getAspectRatio() > 0) {
            setMeasuredDimension(width, (int) (width / feed.getAspectRatio()));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
