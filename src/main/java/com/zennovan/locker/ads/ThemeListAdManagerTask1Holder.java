package com.zennovan.locker.ads;

class ThemeListAdManagerTask1Holder {
	/**
	 * Lets the theme-list callback tasks read and write the manager's fields.
	 */
	final ThemeListAdManager manager;
	ThemeListAdManagerTask1Holder(ThemeListAdManager manager) { this.manager = manager; }
}
