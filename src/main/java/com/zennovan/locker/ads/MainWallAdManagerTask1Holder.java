package com.zennovan.locker.ads;

class MainWallAdManagerTask1Holder {
	/**
	 * Final reference to the Runnable passed to the constructor.
	 */
	final Runnable owner;
	MainWallAdManagerTask1Holder(Runnable owner) { this.owner = owner; }
}
