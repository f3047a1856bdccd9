package com.zennovan.locker.ads;

class ViewNewsAdManagerTask1Holder {
	/**
	 * Final reference to the Runnable passed to the constructor.
	 */
	final Runnable owner;
	ViewNewsAdManagerTask1Holder(Runnable owner) { this.owner = owner; }
}
