/*
 * Holds the cursor value mixid, readable through getMixid, with no setter.
 */
package com.zennovan.locker.giftube.model;

public class Meta {
    private long mixid;             //服务器返回的游标id

    public long getMixid() {
        return mixid;
    }
}
