package com.zennovan.locker.ads;

class ViewNewsAdManagerTask2Holder {
	/**
	 * Final reference to the Runnable passed to the constructor.
	 */
	final Runnable owner;
	ViewNewsAdManagerTask2Holder(Runnable owner) { this.owner = owner; }
}
