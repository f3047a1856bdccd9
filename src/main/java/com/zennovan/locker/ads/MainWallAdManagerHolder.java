/*
 * Wraps one MainWallAdManager reference in a final field.
 */
package com.zennovan.locker.ads;

class MainWallAdManagerHolder {
	final MainWallAdManager manager;
	MainWallAdManagerHolder(MainWallAdManager manager) { this.manager = manager; }
}
