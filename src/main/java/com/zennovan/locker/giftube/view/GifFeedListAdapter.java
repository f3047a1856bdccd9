/*
 * Backs a RecyclerView of feed items and picks one of three row layouts per position from the
 * Feed: an ad row when the feed type is 1, a video row when the feed is a GIF, and otherwise an
 * image row with a scaled thumbnail. getItemViewType decides the number, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder sends the holder to the bind
 * method for the same number. The image and video binders fill the title, top comment, counters
 * and like state, and wire clicks that change the Feed in place before reporting it to the
 * FeedActionListener. The adapter also remembers which video row last started playing, so starting
 * another one stops it first.
 */
package com.zennovan.locker.giftube.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.DisplayOptions;
import com.zennovan.locker.Utils.NumberFormatUtils;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.giftube.model.Feed;
import com.zennovan.locker.likebutton.LikeButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.List;

public class GifFeedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Starts as an immutable empty list, so getItemCount is 0 before setFeeds is called; it must
     * never be null, since getItemCount calls size on it.
     */
    private List<Feed> feeds;
    /**
     * Read once in the constructor; loadThumbnail uses it as every thumbnail's width and as the
     * base for the scaled height.
     */
    private int screenWidth = 0;
    /**
     * Holds the RecyclerView only while this adapter is attached: set in onAttachedToRecyclerView
     * and reset to null in onDetachedFromRecyclerView.
     */
    private RecyclerView recyclerView;
    /**
     * May stay null; every click handler checks it before calling, so clicks with no listener only
     * change local state.
     */
    private FeedActionListener listener;
    private Context context;
    /**
     * Shared by all video rows: the holder whose player last reported a play, or null before the
     * first play.
     */
    private VideoViewHolder currentVideoHolder = null;
    /**
     * The like and unlike callbacks receive the Feed after its flag and counter have already been
     * raised locally; onFeedClick receives it unchanged.
     */
    public interface FeedActionListener{
        void onFeedClick(Feed feed);
        void onLikeClick(Feed feed);
        void onUnlikeClick(Feed feed);
    }

    public GifFeedListAdapter(Context c){
        inflater = LayoutInflater.from(c);
        feeds = Collections.emptyList();
        screenWidth = ScreenUtils.getScreenWidth(c);
        context = c;
    }

    public void setActionListener(FeedActionListener l){
        listener = l;
    }
    /**
     * Keeps the caller's list reference and rebinds every row at once through
     * notifyDataSetChanged, with no per-item change events.
     */
    public void setFeeds(List<Feed> feeds){
        this.feeds = feeds;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;

        // The cases 0, 1 and 2 must match the numbers returned by getItemViewType; any other value
        // leaves holder null.
        switch (viewType){
            case 0:
                view = inflater.inflate(R.layout.include_feed_list_panel, parent, false);
                holder = new FeedViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.listitem_video_feed, parent, false);
                holder = new VideoViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.view_wall_ad_3, parent, false);
                holder = new AdViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is derived again from the position, and the casts hold because RecyclerView
        // created this holder for that same type.
        switch (getItemViewType(position)){
            case 0:
                bindFeedViewHolder((FeedViewHolder)holder, position);
                break;
            case 1:
                bindVideoViewHolder((VideoViewHolder)holder, position);
                break;
            case 2:
                bindAdViewHolder((AdViewHolder)holder, position);
                break;
        }
    }

    private void bindAdViewHolder(AdViewHolder holder, int position) {
    }

    /**
     * Binds a video row; it is the same as the image row except that the Feed goes to the player
     * instead of a thumbnail, and a play listener keeps a single video playing.
     */
    private void bindVideoViewHolder(final VideoViewHolder holder, final int position) {
        // Any error while binding is printed and swallowed, so a bad Feed leaves the row partly
        // filled instead of stopping the list.
        try {
            Feed feed = this.feeds.get(position);
            holder.title.setText(feed.getTitle());

            // Visibility is set on both branches because holders are recycled and may still show a
            // previous feed's comment; GONE also removes the line's space.
            if (feed.getHotestComment() != null && !TextUtils.isEmpty(feed.getHotestComment().getComment())) {
                holder.comment.setText(feed.getHotestComment().getComment());
                holder.comment.setVisibility(View.VISIBLE);
            } else {
                holder.comment.setVisibility(View.GONE);
            }

            // Without a counter, the three count views keep whatever text the recycled row last
            // held.
            if (feed.getCounter() != null) {
                holder.likeCount.setText(NumberFormatUtils.formatCount(feed.getCounter().likesCount));
                holder.unlikeCount.setText(NumberFormatUtils.formatCount(feed.getCounter().unlikesCount));
                holder.commentCount.setText(NumberFormatUtils.formatCount(feed.getCounter().commentsCount));
            }

            holder.likeButton.setLiked(feed.isLiked());
            holder.unlikeButton.setLiked(feed.isUnliked());

            // Click listeners are replaced on every bind and capture this bind's position, so each
            // click reads the Feed from the list at that position.
            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof LikeButton) {
                        // Guards against a position that no longer exists in the list, for example
                        // after setFeeds was given a shorter list.
                        if (position >= 0 && position < feeds.size()) {
                            Feed feed = feeds.get(position);
                            // When isOptEnable is false, the click does nothing at all, not even
                            // the animation.
                            if (feed.isOptEnable()) {
                                // The Feed is changed before the listener call, so the listener
                                // sees the new flag and count, and the label is then refreshed
                                // from the same counter: likesCount 41 becomes 42 and the label
                                // shows formatCount(42).
                                feed.setIsLiked(1);
                                if (feed.getCounter() != null) feed.getCounter().likesCount++;
                                ((LikeButton) v).animateLiked(true);

                                if (listener != null) {
                                    listener.onLikeClick(feed);
                                }

                                if (feed.getCounter() != null) holder.likeCount.setText(NumberFormatUtils.formatCount(feed.getCounter().likesCount));
                            }
                        }
                    }
                }
            });
            // Mirrors the like handler, using the unliked flag, unlikesCount and onUnlikeClick.
            holder.unlikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof LikeButton) {
                        if (position >= 0 && position < feeds.size()) {
                            Feed feed = feeds.get(position);
                            if (feed.isOptEnable()) {
                                feed.setIsUnliked(1);
                                if (feed.getCounter() != null) feed.getCounter().unlikesCount++;
                                ((LikeButton) v).animateLiked(true);

                                if (listener != null) {
                                    listener.onUnlikeClick(feed);
                                }

                                if (feed.getCounter() != null) holder.unlikeCount.setText(NumberFormatUtils.formatCount(feed.getCounter().unlikesCount));
                            }
                        }
                    }
                }
            });
            // Tapping the row body only reports the Feed at the captured position; no state
            // changes.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position >= 0 && position < feeds.size()) {
                        Feed feed = feeds.get(position);
                        if (listener != null) {
                            listener.onFeedClick(feed);
                        }
                    }
                }
            });
            holder.player.setData(feed);
            // Rebinding replaces the listener, so each player reports to the holder it is bound to
            // now.
            holder.player.setListener(new MyVideoView.VideoStateListener() {
                @Override
                public void onVideoPlay() {
                    // only one video plays at a time: stop the previously playing one
                    if (currentVideoHolder != null && currentVideoHolder != holder) {
                        // stopVideo acts on currentVideoHolder's player, not on the player of the
                        // holder it is called on, so this stops the earlier row before the new one
                        // is recorded below.
                        holder.stopVideo();
                    }
                    // Also recorded when it is the same holder, in which case nothing was stopped.
                    currentVideoHolder = holder;
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();;
        }
    }

    /**
     * Binds an image row: loads and sizes the thumbnail, then fills the text, counters and like
     * state, and wires the same click flow as the video rows.
     */
    private void bindFeedViewHolder(FeedViewHolder holder, final int position){
        try {
            Feed feed = this.feeds.get(position);
            // The Feed's width and height give the aspect ratio; the thumbnail always spans the
            // stored screen width.
            loadThumbnail(holder.thumbnail, feed.getThumbImg(), feed.getWidth(), feed.getHeight());
            holder.title.setText(feed.getTitle());

            if(feed.getHotestComment()!=null&&!TextUtils.isEmpty(feed.getHotestComment().getComment())){
                holder.comment.setText(feed.getHotestComment().getComment());
                holder.comment.setVisibility(View.VISIBLE);
            }else{
                holder.comment.setVisibility(View.GONE);
            }

            if(feed.getCounter()!=null){
                holder.likeCount.setText(NumberFormatUtils.formatCount(feed.getCounter().likesCount));
                holder.unlikeCount.setText(NumberFormatUtils.formatCount(feed.getCounter().unlikesCount));
                holder.commentCount.setText(NumberFormatUtils.formatCount(feed.getCounter().commentsCount));
            }

            // Both buttons are set to true or false on every bind, because a recycled holder may
            // still carry the previous feed's state.
            if(feed.isLiked()){
                holder.likeButton.setLiked(true);
            }else{
                holder.likeButton.setLiked(false);
            }

            if(feed.isUnliked()){
                holder.unlikeButton.setLiked(true);
            }else{
                holder.unlikeButton.setLiked(false);
            }

            // Same order as in the video row: check isOptEnable, raise the flag and counter,
            // animate, notify the listener, then refresh the label.
            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v instanceof LikeButton) {
                        if(position>=0&&position<feeds.size()) {
                            Feed feed = feeds.get(position);
                            if (feed.isOptEnable()){
                                feed.setIsLiked(1);
                                if (feed.getCounter() != null) feed.getCounter().likesCount++;
                                ((LikeButton) v).animateLiked(true);

                                if(listener!=null){
                                    listener.onLikeClick(feed);
                                }

                                if (feed.getCounter() != null) holder.likeCount.setText(NumberFormatUtils.formatCount(feed.getCounter().likesCount));
                            }
                        }
                    }
                }
            });
            holder.unlikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v instanceof LikeButton) {
                        if(position>=0&&position<feeds.size()) {
                            Feed feed = feeds.get(position);
                            if (feed.isOptEnable()) {
                                feed.setIsUnliked(1);
                                if (feed.getCounter() != null) feed.getCounter().unlikesCount++;
                                ((LikeButton) v).animateLiked(true);
                                if(listener!=null){
                                    listener.onUnlikeClick(feed);
                                }
                                if (feed.getCounter() != null) holder.unlikeCount.setText(NumberFormatUtils.formatCount(feed.getCounter().unlikesCount));
                            }
                        }
                    }
                }
            });
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position>=0&&position<feeds.size()) {
                        Feed feed = feeds.get(position);
                        if(listener!=null){
                            listener.onFeedClick(feed);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();;
        }
    }

    @Override
    public int getItemCount() {
        // One row per Feed; ad rows are entries in the same list, not extra positions inserted
        // between feeds.
        return feeds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Feed type 1 takes priority over the GIF flag, so a GIF of type 1 is still an ad row. For
        // example, type 0 with isGif true gives 1 (video) and type 0 with isGif false gives 0
        // (image).
        Feed feed = feeds.get(position);
        if(feed.getFeedType() == 1){
            return 2;
        }else if(feed.isGif()){
            return 1;
        }else{
            return 0;
        }
    }

    /**
     * Sizes the view to the full screen width and scales the height to keep the source aspect
     * ratio. Example: screen width 1080, source 480x270 gives 1080*270/480 = 607 (integer division
     * drops .5). A zero originWidth gives no ratio, so the height wraps the image.
     */
    private void loadThumbnail(ImageView iv, String url, int originWidth, int originHeght) {
        // The ImageView's parent must be a RelativeLayout, or this cast throws; the holder catches
        // the error and the row is left unfilled.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)iv.getLayoutParams();
        int scaledHeight = originWidth == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : screenWidth*originHeght/originWidth;
        layoutParams.width = screenWidth;
        layoutParams.height = scaledHeight;
        iv.setLayoutParams(layoutParams);

        // With no URL, the bitmap left by a recycled row is cleared instead of staying on screen.
        if (iv != null && url != null) {
            // Universal Image Loader loads the image asynchronously into iv with the shared
            // display options and no loading or progress listener.
            ImageLoader.getInstance().displayImage(url, iv, DisplayOptions.getImageOptions(), null,null);
        } else {
            iv.setImageBitmap(null);
        }
    }

    /**
     * Looks up the ad layout's views once, when the holder is created.
     */
    class AdViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout adContent;
        TextView adTitle;
        TextView adBody;
        ImageView adImage, adIcon;
        Button adCallToAction;

        public AdViewHolder(View adView) {
            super(adView);
            adContent = (RelativeLayout)adView.findViewById(R.id.lin_ad_content);
            adTitle = (TextView)adView.findViewById(R.id.native_ad_title);
            adBody = (TextView)adView.findViewById(R.id.native_ad_body);
            adImage = (ImageView)adView.findViewById(R.id.native_ad_img);
            adIcon = (ImageView)adView.findViewById(R.id.native_ad_icon);
            adCallToAction = (Button)adView.findViewById(R.id.native_ad_call_to_action);
        }
    }

    /**
     * Views are looked up once per holder and reused on every bind; the ids come from
     * include_feed_list_panel.
     */
    class FeedViewHolder extends RecyclerView.ViewHolder{
        TextView title, comment;
        LikeButton likeButton, unlikeButton;
        TextView likeCount,unlikeCount, commentCount;
        RelativeLayout contentLayout;
        ImageView thumbnail;
        public FeedViewHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.tv_title);
            comment = (TextView)itemView.findViewById(R.id.tv_comment);
            likeButton = (LikeButton)itemView.findViewById(R.id.btn_like);
            unlikeButton = (LikeButton)itemView.findViewById(R.id.btn_unlike);
            likeCount = (TextView)itemView.findViewById(R.id.tv_like_count);
            unlikeCount = (TextView)itemView.findViewById(R.id.tv_unlike_count);
            commentCount = (TextView)itemView.findViewById(R.id.tv_comment_count);
            thumbnail = (ImageView)itemView.findViewById(R.id.img_pre);
            contentLayout = (RelativeLayout)itemView.findViewById(R.id.ly_content);
        }
    }

    /**
     * Has the same views as FeedViewHolder, plus the video player in place of the thumbnail image.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder{
        TextView title, comment;
        LikeButton likeButton, unlikeButton;
        TextView likeCount,unlikeCount, commentCount;
        RelativeLayout contentLayout;
        MyVideoView player;
        public VideoViewHolder(View itemView) {
            super(itemView);
            player = (MyVideoView)itemView.findViewById(R.id.player_view);
            title = (TextView)itemView.findViewById(R.id.tv_title);
            comment = (TextView)itemView.findViewById(R.id.tv_comment);
            likeButton = (LikeButton)itemView.findViewById(R.id.btn_like);
            unlikeButton = (LikeButton)itemView.findViewById(R.id.btn_unlike);
            likeCount = (TextView)itemView.findViewById(R.id.tv_like_count);
            unlikeCount = (TextView)itemView.findViewById(R.id.tv_unlike_count);
            commentCount = (TextView)itemView.findViewById(R.id.tv_comment_count);
            contentLayout = (RelativeLayout)itemView.findViewById(R.id.ly_content);
        }

        /**
         * Always stops the adapter's currentVideoHolder player, whichever holder it is called on,
         * so currentVideoHolder must be non-null when it runs.
         */
        private void stopVideo() {
            currentVideoHolder.player.stopPlayback();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        recyclerView = rv;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView rv) {
        super.onDetachedFromRecyclerView(rv);
        recyclerView = null;
    }
}
