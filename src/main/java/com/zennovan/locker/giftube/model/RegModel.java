/*
 * Maps the ifReg JSON key into a flag; isReg reports true only for 1, so the default 0 means not
 * registered.
 */
package com.zennovan.locker.giftube.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegModel implements Serializable {

    /**
     * 1:已注册
     */
    @SerializedName(value = "ifReg")
    private int isReg;

    public boolean isReg() {
        return isReg == 1;
    }

    public void setIsReg(int isReg) {
        this.isReg = isReg;
    }
}
