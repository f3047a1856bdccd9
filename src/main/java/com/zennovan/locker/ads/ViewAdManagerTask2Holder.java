package com.zennovan.locker.ads;

class ViewAdManagerTask2Holder {
	/**
	 * Final reference to the Runnable passed to the constructor.
	 */
	final Runnable owner;
	ViewAdManagerTask2Holder(Runnable owner) { this.owner = owner; }
}
