/*
 * Holds one Runnable, set once at construction and never changed.
 */
package com.zennovan.locker.ads;

class NewsFbRequestHolder {
	/**
	 * Final reference to the Runnable passed to the constructor.
	 */
	final Runnable owner;
	NewsFbRequestHolder(Runnable owner) { this.owner = owner; }
}
