/*
 * Wraps one ThemeListAdManager reference, fixed at construction, for use within this package.
 */
package com.zennovan.locker.ads;

class ThemeListAdCallbackHolder {
	/**
	 * Lets the theme-list callback tasks read and write the manager's fields.
	 */
	final ThemeListAdManager manager;
	ThemeListAdCallbackHolder(ThemeListAdManager manager) { this.manager = manager; }
}
