/*
 * Holds one Runnable, fixed at construction, for use within this package.
 */
package com.zennovan.locker.ads;

class MainWallBdRequestHolder {
	/**
	 * Final reference to the Runnable passed to the constructor.
	 */
	final Runnable owner;
	MainWallBdRequestHolder(Runnable owner) { this.owner = owner; }
}
