/*
 * Wraps a server status code and passes it between Android components as a Parcelable that holds
 * that single int.
 */
package com.zennovan.locker.giftube.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultCode implements Parcelable {

    /**
     * code: 200:成功
     */
    private int code;

    /**
     * Only 200 counts as success; the default 0 and every other code return false.
     */
    public boolean isSuccessed() {
        return code == 200;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
    }

    protected ResultCode(Parcel in) {
        this.code = in.readInt();
    }

    public static final Parcelable.Creator<ResultCode> CREATOR = new Parcelable.Creator<ResultCode>() {
        @Override
        public ResultCode createFromParcel(Parcel source) {
            return new ResultCode(source);
        }

        @Override
        public ResultCode[] newArray(int size) {
            return new ResultCode[size];
        }
    };
}
