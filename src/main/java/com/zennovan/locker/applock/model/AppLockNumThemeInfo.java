/*
 * Plain holder filled by AppLockThemeManager.getNumberTheme; it has no logic.
 */
package com.zennovan.locker.applock.model;

/**
 * A number-pad theme of the app lock: background colour (0 = the wallpaper), mask colour and the pad's look.
 */
public class AppLockNumThemeInfo {
    public int colorbg;
    public int foreMaskColor;
    public AppLockNumberViewInfo numberInfo;
}
