/*
 * Wraps a status code and a Parcelable payload of type T so both can pass between Android
 * components together; the parcel holds the code first, then the payload.
 */
package com.zennovan.locker.giftube.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WrapData<T extends Parcelable> implements Parcelable {

    /**
     * code: 200:成功
     */
    private int code;
    private T data;

    /**
     * A WrapData made with the data-only constructor keeps code 0, so this returns false unless
     * the code came from a parcel.
     */
    public boolean isSuccessed() {
        return code == 200;
    }

    public WrapData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeParcelable(this.data, flags);
    }

    protected WrapData(Parcel in) {
        this.code = in.readInt();
        // data is still null here, so the class loader cannot come from it
        this.data = in.readParcelable(WrapData.class.getClassLoader());
    }

    public static final Parcelable.Creator<WrapData> CREATOR = new Parcelable.Creator<WrapData>() {
        @Override
        public WrapData createFromParcel(Parcel source) {
            return new WrapData(source);
        }

        @Override
        public WrapData[] newArray(int size) {
            return new WrapData[size];
        }
    };
}
