/*
 * Plain data holder with two URL strings, set by WallpaperManager while parsing the list.
 */
package com.zennovan.locker.wallpaper.model;

/**
 * One wallpaper of the server's list: its small and full picture.
 */
public class WallpaperModel {
    public String thumb_url;
    public String pic_url;
}
