/*
 * Holds one Runnable, set once at construction and never changed.
 */
package com.zennovan.locker.ads;

class MainWallFbRequestHolder {
	/**
	 * Final reference to the Runnable passed to the constructor.
	 */
	final Runnable owner;
	MainWallFbRequestHolder(Runnable owner) { this.owner = owner; }
}
