/*
 * Plain holder filled by AppLockThemeManager.getPatternTheme, with themeId already clamped to 0 to
 * 3.
 */
package com.zennovan.locker.applock.model;

/**
 * A pattern theme of the app lock: background colour (0 = the wallpaper), mask colour and the theme id the
 * pattern view styles itself by.
 */
public class AppLockPatternThemeInfo {
    public int colorbg;
    public int foreMaskColor;
    public int themeId;
}
