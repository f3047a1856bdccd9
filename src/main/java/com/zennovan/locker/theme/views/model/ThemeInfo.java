package com.zennovan.locker.theme.views.model;

/**
 * A lock-screen theme.
 */
public class ThemeInfo {
    public int themeId;
}
