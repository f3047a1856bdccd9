package com.zennovan.locker.ads;

class ViewAdManagerTask3Holder {
	/**
	 * Final reference to the Runnable passed to the constructor.
	 */
	final Runnable owner;
	ViewAdManagerTask3Holder(Runnable owner) { this.owner = owner; }
}
