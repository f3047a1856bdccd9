/*
 * Plain data holder filled from one category object by WallpaperManager; id is 0 when the server
 * omits it.
 */
package com.zennovan.locker.wallpaper.model;

/**
 * One wallpaper category of the server's list.
 */
public class CateModel {
    public int id;
    public String cateName;
    public String cateNameCN;
}
