/*
 * Wraps one WallpaperListAdManager reference, fixed at construction, for use within this package.
 */
package com.zennovan.locker.ads;

class WallpaperListAdCallbackHolder {
	/**
	 * Lets the wallpaper-list callback tasks read and write the manager's fields.
	 */
	final WallpaperListAdManager manager;
	WallpaperListAdCallbackHolder(WallpaperListAdManager manager) { this.manager = manager; }
}
