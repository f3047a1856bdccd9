package com.zennovan.locker.ads;

class ViewAdManagerTask1Holder {
	/**
	 * Final reference to the Runnable passed to the constructor.
	 */
	final Runnable owner;
	ViewAdManagerTask1Holder(Runnable owner) { this.owner = owner; }
}
