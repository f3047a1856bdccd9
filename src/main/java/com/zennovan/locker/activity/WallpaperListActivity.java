package com.zennovan.locker.activity;

/**
 * The wallpaper list: categories and their wallpapers; a tap applies one.
 */
public class WallpaperListActivity extends FullscreenActivity {
}
