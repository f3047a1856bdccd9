/*
 * getNumberTheme fills keyRes and textColor only, so tipTextColor keeps its default of 0.
 */
package com.zennovan.locker.applock.model;

/**
 * The look of the number pad: key image, digit colour and tip colour (0 = unset).
 */
public class AppLockNumberViewInfo {
    public int keyRes;
    public int textColor;
    public int tipTextColor;
}
