/*
 * Models one comment on a post as Gson maps it from JSON, with remapped keys such as body,
 * isDigged, createdAt and userinfo. Liked and hot states arrive as ints, and only 1 means true.
 * The like count lives in a nested Counter that may be absent. setLiked keeps the flag and that
 * count in step, and getLikedCount falls back to 0 when no Counter is set. Both nested types are
 * inner classes, so each instance is tied to an enclosing CommentFeed.
 */
package com.zennovan.locker.giftube.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentFeed implements Serializable {
    private static final long serialVersionUID = 8030957967226249126L;
    private long cid;  //评论
    private String bigid;
    @SerializedName(value = "body")
    private String comment;
    @SerializedName(value = "isDigged")
    private int isLiked;
    private Counter counter;
    private int isHot;          //0:非热评，1:热评
    @SerializedName(value = "createdAt")
    private long createTime;  //评论发表时间
    @SerializedName(value = "userinfo")
    private UserInfo userInfo;

    public CommentFeed() {
    }

    public long getCid() {
        return cid;
    }

    public String getBigid() {
        return bigid;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Any value other than 1, including the default 0, reads as not liked.
     */
    public boolean isLiked() {
        return isLiked == 1;
    }

    /**
     * Changes the flag and the count together, and only when a counter exists; with a null counter
     * the call changes nothing. true adds one, so 5 becomes 6, and false subtracts one.
     */
    public void setLiked(boolean liked) {
        if (counter != null) {
            isLiked = liked ? 1 : 0;
            counter.setLikedCount(counter.getLikedCount() + (liked ? 1 : -1));
        }
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getLikedCount() {
        if (counter != null) {
            return counter.getLikedCount();
        }

        return 0;
    }

    public boolean isHot() {
        return isHot == 1;
    }

    /**
     * A null or zero-length body counts as empty, through TextUtils.isEmpty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(comment);
    }

    /**
     * Sets the raw flag only; unlike setLiked, it leaves the like count untouched.
     */
    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public void setBigid(String bigid) {
        this.bigid = bigid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCounter(Counter counter) {
        this.counter = counter;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public Counter getCounter() {
        return counter;
    }

    public CommentFeed.UserInfo getUserInfo() {
        return userInfo;
    }

    public class UserInfo implements Serializable {
        private static final long serialVersionUID = 1111361044151128507L;
        private String uid;  // 用户ID
        private String uname;//用户昵称

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }
    }

    public class Counter implements Serializable {
        private static final long serialVersionUID = -3196552992033687629L;
        @SerializedName(value = "gif_comment_ups")
        private int likedCount;        //赞-点赞数量

        public void setLikedCount(int likedCount) {
            this.likedCount = likedCount;
        }

        public int getLikedCount() {
            return likedCount;
        }
    }
}
