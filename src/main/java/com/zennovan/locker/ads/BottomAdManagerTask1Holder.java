package com.zennovan.locker.ads;

class BottomAdManagerTask1Holder {
	/**
	 * Lets the bottom-ad callback tasks reach the manager's listener field.
	 */
	final BottomAdManager manager;
	BottomAdManagerTask1Holder(BottomAdManager manager) { this.manager = manager; }
}
