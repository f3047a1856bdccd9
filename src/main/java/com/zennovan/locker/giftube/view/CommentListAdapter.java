/*
 * Feeds a sectioned RecyclerView list of one post's comments, built on SectionAdapter. setData
 * splits incoming comments into hot and latest lists, while prependComment and appendComments add
 * only to the latest list; each change calls notifyDataSetChanged. Section counts, item lookups
 * and headers all follow one rule: with both lists filled, section 0 is hot and section 1 is
 * latest; with only latest comments, section 0 is latest. Tapping like updates the comment model
 * at once, then tells the registered CommentLikeListener.
 */
package com.zennovan.locker.giftube.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.DisplayOptions;
import com.zennovan.locker.Utils.NumberFormatUtils;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.Utils.TimeFormatter;
import com.zennovan.locker.giftube.model.CommentFeed;
import com.zennovan.locker.giftube.model.Feed;
import com.zennovan.locker.likebutton.LikeButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends SectionAdapter {
    /**
     * 最新评论   comments
     * 最热评论   hotComments
     */


    List<CommentFeed> comments;
    List<CommentFeed> hotComments;
    /**
     * Set together with the lists in setData; the hot-comments header reads the post title and
     * image from it.
     */
    Feed feed;
    private final LayoutInflater inflater;
    private CommentLikeListener listener;
    Context context;

    public CommentListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        hotComments = new ArrayList<>();
        comments = new ArrayList<>();
        this.context =context;
    }

    /**
     * A null list leaves both lists and the feed as they were. Otherwise both lists are rebuilt:
     * three comments with isHot true, false, true give two hot and one latest.
     */
    public void setData(List<CommentFeed> data, Feed feed) {
        if (data != null) {
            comments.clear();
            hotComments.clear();

            for (CommentFeed comment : data) {
                if (comment.isHot()) {
                    hotComments.add(comment);
                } else {
                    comments.add(comment);
                }
            }
            this.feed = feed;

            notifyDataSetChanged();
        }
    }

    /**
     * New comments always go to the top of the latest list, never to the hot list, whatever their
     * isHot value.
     */
    public void prependComment(CommentFeed commentFeed) {
        if (commentFeed != null) {
            comments.add(0, commentFeed);

            notifyDataSetChanged();
        }
    }

    public void appendComments(List<CommentFeed> items) {
        if (items != null) {
            comments.addAll(items);

            notifyDataSetChanged();
        }
    }

    /**
     * Hot comments alone never open a section: one hot and zero latest comments give 0 sections,
     * latest only gives 1, and both lists non-empty give 2.
     */
    @Override
    protected int getSectionCount() {
        int sectionCount = 0;
        if (comments != null && !comments.isEmpty()) {
            sectionCount = 1;

            if (hotComments != null && !hotComments.isEmpty()) {
                sectionCount = 2;
            }
        }

        return sectionCount;
    }

    /**
     * Section 0 counts the hot list only in the two-section case; section 1 and any higher index
     * count the latest list.
     */
    @Override
    protected int getSectionItemCount(int section) {
        int sectionCount = getSectionCount();
        int count = 0;
        switch (section) {
            case 0:
                if (sectionCount == 1) {
                    count = comments.size();
                } else {
                    count = hotComments.size();
                }
                break;
            case 1:
                count = comments.size();
                break;
            default:
                count = comments.size();
                break;
        }

        return count;
    }

    protected CommentViewHolder createHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(inflater.inflate(R.layout.listitem_comment, parent, false));
    }

    /**
     * Maps a section and in-section position to a comment the same way getSectionItemCount does,
     * then fills the row and wires its like button.
     */
    protected void bindHolder(final CommentViewHolder holder, int section, int position) {
        int sectionCount = getSectionCount();
        CommentFeed item = null;
        // Reset first because holders are recycled: a holder that last showed the final hot
        // comment would otherwise keep its divider hidden.
        holder.divider.setVisibility(View.VISIBLE);
        switch (section) {
            case 0:
                if (sectionCount == 2) {
                    // The last row of the hot section hides its divider; every other row shows
                    // one.
                    if (position == hotComments.size() - 1) {
                        holder.divider.setVisibility(View.GONE);
                    } else {
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                    item = hotComments.get(position);
                } else {
                    item = comments.get(position);
                }
                break;
            case 1:
                item = comments.get(position);
                break;
            default:
                break;
        }

        if (item != null) {
            if (!TextUtils.isEmpty(item.getComment())) {
                // Comment bodies are parsed as HTML, so markup in the text is rendered rather than
                // shown as raw tags.
                holder.commentText.setText(Html.fromHtml(item.getComment()));
            } else {
                holder.commentText.setText("");
            }
            holder.likeCountText.setText(NumberFormatUtils.formatCount(item.getLikedCount()));
            holder.timeText.setText(TimeFormatter.format(item.getCreateTime()));

            // The comment rides on the view's tag, so the click handler reads whichever comment
            // the recycled holder shows at click time.
            holder.likeButton.setTag(item);
            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentFeed item = (CommentFeed) v.getTag();

                    // Acts at most once per comment: a comment that is already liked, or a missing
                    // listener, makes the tap do nothing. The model is updated first, so a count
                    // of 5 becomes 6. Then the button animates and the count text refreshes, and
                    // only then is the listener told.
                    if (item != null && CommentListAdapter.this.listener != null && !item.isLiked()) {
                        item.setLiked(true);

                        holder.likeButton.animateLiked(true);

                        holder.likeCountText.setText(NumberFormatUtils.formatCount(item.getLikedCount()));
                        CommentListAdapter.this.listener.onLike(item);
                    }
                }
            });
            // Applied on every bind so the button matches the current comment's liked state, not
            // the one the recycled holder showed before.
            holder.likeButton.setLiked(item.isLiked());
        }
    }

    /**
     * With one section, section 0 gets a plain latest-comments header. With two, section 0 gets
     * the hot header with the post title and either its GIF view or a still thumbnail, and section
     * 1 gets the latest header.
     */
    @Override
    protected void bindSectionHeader(int section, CommentHeaderHolder holder) {
        int sectionCount = getSectionCount();
        switch (section) {
            case 0:
                if (sectionCount == 1) {
                    holder.titleText.setText(R.string.last_comments);

                    holder.feedTitleText.setVisibility(View.GONE);
                    holder.thumbImage.setVisibility(View.GONE);
                    holder.gifView.setVisibility(View.GONE);
                } else {
                    holder.titleText.setText(R.string.hot_comments);

                    holder.feedTitleText.setText(feed.getTitle());
                    holder.feedTitleText.setVisibility(View.VISIBLE);

                    // Animated posts use the GIF view and start its animation; still posts get a
                    // thumbnail sized to the screen by bindThumbnail.
                    if (feed.isGif()) {
                        holder.gifView.setVisibility(View.VISIBLE);

                        holder.gifView.setData(feed);
                        holder.gifView.startAnimation();
                    } else {
                        holder.thumbImage.setVisibility(View.VISIBLE);

                        bindThumbnail(holder.thumbImage, feed.getThumbImg(), feed.getWidth(), feed.getHeight());
                    }
                }
                break;
            case 1:
                holder.titleText.setText(R.string.last_comments);

                holder.feedTitleText.setVisibility(View.GONE);
                holder.thumbImage.setVisibility(View.GONE);
                holder.gifView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int relativePosition) {
        bindHolder((CommentViewHolder) holder, section, relativePosition);
    }

    public static interface CommentLikeListener {
        void onLike(CommentFeed feed);
    }

    public void setLikeListener(CommentLikeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the view to the full screen width and a matching height before loading, so the space is
     * laid out before the image arrives.
     */
    private void bindThumbnail(ImageView img, String url, int w, int h) {

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
        int sw = ScreenUtils.getScreenWidth(context);
        // Scales the height to the screen width and keeps the aspect: a 400x300 image on a
        // 1080-wide screen gets 810. A zero w gives no ratio, so the height wraps the image.
        int sh = w == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : sw * h / w;
        layoutParams.width = sw;
        layoutParams.height = sh;
        img.setLayoutParams(layoutParams);

        // A null URL clears any bitmap left from an earlier bind instead of loading.
        if (img != null && url != null) {
            ImageLoader.getInstance().displayImage(url, img, DisplayOptions.getOptions(), null, null);
        } else {
            img.setImageBitmap(null);
        }

    }


    /**
     * Looks up each row view once by id, so binding does not repeat findViewById.
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView commentText;
        TextView timeText;
        TextView likeCountText;
        LinearLayout upButton;
        LikeButton likeButton;
        View divider;

        public CommentViewHolder(View itemView) {
            super(itemView);
            commentText = (TextView) itemView.findViewById(R.id.tv_comment);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            likeCountText = (TextView) itemView.findViewById(R.id.tv_like_count);
            divider = itemView.findViewById(R.id.line);
            upButton = (LinearLayout) itemView.findViewById(R.id.btn_comment_up);
            likeButton = (LikeButton) itemView.findViewById(R.id.img_up);
        }
    }
}
