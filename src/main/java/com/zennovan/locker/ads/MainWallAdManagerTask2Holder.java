package com.zennovan.locker.ads;

class MainWallAdManagerTask2Holder {
	/**
	 * Final reference to the Runnable passed to the constructor.
	 */
	final Runnable owner;
	MainWallAdManagerTask2Holder(Runnable owner) { this.owner = owner; }
}
