/*
 * Models one post as Gson maps it from JSON: title, animated and still image URLs, image size,
 * like and dislike flags, counters and its top comment. The flags come as ints, and only 1 means
 * true. isOptEnable combines the two vote flags to say whether the user may still vote.
 * getAspectRatio derives width over height from the mapped bigImgWidth and bigImgHeight values.
 * feedType has no serialized-name annotation and starts at 0 until setFeedType changes it.
 */
package com.zennovan.locker.giftube.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Feed implements Serializable {
    private static final long serialVersionUID = -2871072238705101825L;
    private String bigid;
    private String title;         //标题
    private String bigImg;            //gif图 bigImg
    @SerializedName(value = "bigImgWidth")
    private int width;
    @SerializedName(value = "bigImgHeight")
    private int height;
    private String thumbImg;          //静态缩略图地址
    private int isGif;                //是否是gif (0:静态图;1:gif图)
    private int isLiked;             //是否喜欢（1:喜欢;0:不喜欢）
    @SerializedName(value = "isTread")
    private int isUnliked;
    private long createdAt;           //发布时间（时间戳）
    private Counter counter;
    /**
     * Read from the JSON key comment; Gson leaves it null when that key is absent.
     */
    @SerializedName(value = "comment")
    private CommentFeed hotestComment;  //热评

    private int feedType = 0;

    public Feed() {
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public int getFeedType() {
        return feedType;
    }

    public String getBigid() {
        return bigid;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public String getBigImg() {
        return bigImg;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The 1.0f factor forces float division: 400 by 300 gives about 1.33, where int division would
     * give 1. A zero height returns 0 instead of dividing by zero.
     */
    public float getAspectRatio() {
        if (getHeight() == 0) {
            return 0.0f;
        }

        return 1.0f * getWidth() / getHeight();
    }

    public String getThumbImg() {
        return thumbImg;
    }

    /**
     * Only 1 is treated as animated; 0 or any other value means a still image.
     */
    public boolean isGif() {
        return isGif == 1;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setCounter(Counter counter) {
        this.counter = counter;
    }

    public void setBigImg(String bigImg) {
        this.bigImg = bigImg;
    }

    public void setBigid(String bigid) {
        this.bigid = bigid;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHotestComment(CommentFeed hotestComment) {
        this.hotestComment = hotestComment;
    }

    public void setIsGif(int isGif) {
        this.isGif = isGif;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public void setIsUnliked(int isUnliked) {
        this.isUnliked = isUnliked;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public CommentFeed getHotestComment() {
        return hotestComment;
    }

    public Counter getCounter() {
        return counter;
    }

    public int getIsGif() {
        return isGif;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public int getIsUnliked() {
        return isUnliked;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Returns a Counter bound to this Feed as its outer instance but does not store it; pass it to
     * setCounter to attach it.
     */
    public Counter newCounter() {
        return new Counter();
    }

    /**
     * 当前Feed是否可喜欢或别踩（点赞|不喜欢）
     * @return true:可以点赞|不喜欢 false:不可点赞|不喜欢
     */
    public boolean isOptEnable() {
        // True only while neither flag is 1, so one like or one dislike locks out both actions.
        return !isLiked() && !isUnliked();
    }

    /**
     * 当前Feed是否已经点赞
     * @return true:已点赞 false:未点赞
     */
    public boolean isLiked() {
        return isLiked == 1;
    }

    /**
     * 当前Feed是否已经点不喜欢
     * @return true:已点不喜欢 false:未点不喜欢
     */
    public boolean isUnliked() {
        return isUnliked == 1;
    }

    /**
     * Inner class, so creating one needs an enclosing Feed, which newCounter supplies.
     */
    public class Counter implements Serializable {
        private static final long serialVersionUID = 1881540445607374991L;
        @SerializedName(value = "gif_post_ups")
        public int likesCount;        //点赞数量
        @SerializedName(value = "gif_post_downs")
        public int unlikesCount;      //不喜欢数量
        @SerializedName(value = "gif_post_comments")
        public int commentsCount;     //评论数量
    }
}
