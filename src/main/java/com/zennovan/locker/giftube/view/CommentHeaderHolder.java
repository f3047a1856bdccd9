/*
 * Holds the views of one section header row, looked up once when the row is created so that
 * binding only sets them. The fields are package-private, so adapters in this package fill them
 * directly. SectionAdapter creates this holder for every header row.
 */
package com.zennovan.locker.giftube.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovan.locker.R;

/**
 * A section header of the comment list: the section title, and for the hot section the post's
 * title with its picture or GIF.
 */
public class CommentHeaderHolder extends RecyclerView.ViewHolder {
    TextView titleText;
    TextView feedTitleText;
    ImageView thumbImage;
    MyVideoView gifView;

    public CommentHeaderHolder(View itemView) {
        super(itemView);
        titleText = (TextView) itemView.findViewById(R.id.tv_section_title);
        feedTitleText = (TextView) itemView.findViewById(R.id.tv_feed_title);
        thumbImage = (ImageView) itemView.findViewById(R.id.img_thumb);
        gifView = (MyVideoView) itemView.findViewById(R.id.gif_view);
    }
}
