package com.zennovan.locker.ads;

class WallpaperListAdManagerTask1Holder {
	/**
	 * Lets the wallpaper-list callback tasks read and write the manager's fields.
	 */
	final WallpaperListAdManager manager;
	WallpaperListAdManagerTask1Holder(WallpaperListAdManager manager) { this.manager = manager; }
}
