/*
 * Builds a packed colour int, scaling the fractional alpha to 0 to 255 by rounding, so 0.5 gives
 * 128.
 */
package com.zennovan.locker.Utils;

import android.graphics.Color;

/**
 * Colour helpers.
 */
public class ColorUtils {

    /** The colour r, g, b with alpha a from 0 to 1. */
    public static int getColorWithAlpha(int r, int g, int b, float a) {
        return Color.argb(Math.round(a * 255), r, g, b);
    }
}
