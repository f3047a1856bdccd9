/*
 * Plain holder with public, mutable fields.
 */
package com.zennovan.locker.custom;

/**
 * One look of the number pad. Its id is also the app lock's theme id (PrefKeys.THEME_ID).
 */
public class NumberStyleModel {
    public int styleId;
    public int keyRes;
    public int textColor;

    public NumberStyleModel(int styleId, int keyRes, int textColor) {
        this.styleId = styleId;
        this.keyRes = keyRes;
        this.textColor = textColor;
    }
}
