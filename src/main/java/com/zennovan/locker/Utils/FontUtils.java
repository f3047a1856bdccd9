/*
 * Asks the platform for the light sans-serif font family in normal style, creating the typeface
 * again on every call.
 */
package com.zennovan.locker.Utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typeface of the weather figures.
 */
public class FontUtils {

    public static Typeface getTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
