/*
 * Carries a tag title and category id between Android components as a Parcelable. The parcel holds
 * title then categoryid, and the reading constructor must keep that order.
 */
package com.zennovan.locker.giftube.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedTag implements Parcelable {
    /**
     * Not written to the parcel, so a FeedTag rebuilt by CREATOR has position 0.
     */
    public int position;
    private String title;
    private int categoryid;

    public String getTitle() {
        return title;
    }

    public int getCategoryid() {
        return categoryid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.categoryid);
    }

    protected FeedTag(Parcel in) {
        this.title = in.readString();
        this.categoryid = in.readInt();
    }

    public static final Parcelable.Creator<FeedTag> CREATOR = new Parcelable.Creator<FeedTag>() {
        @Override
        public FeedTag createFromParcel(Parcel source) {
            return new FeedTag(source);
        }

        @Override
        public FeedTag[] newArray(int size) {
            return new FeedTag[size];
        }
    };
}
