/*
 * Wraps one BottomAdManager in a final field, set once by the package-private constructor.
 */
package com.zennovan.locker.ads;

class BottomAdCallbackHolder {
	/**
	 * Lets the bottom-ad callback tasks reach the manager's listener field.
	 */
	final BottomAdManager manager;
	BottomAdCallbackHolder(BottomAdManager manager) { this.manager = manager; }
}
