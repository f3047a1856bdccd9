/*
 * Holds one Runnable, set once at construction and never changed.
 */
package com.zennovan.locker.ads;

class News2FbRequestHolder {
	/**
	 * Final reference to the Runnable passed to the constructor.
	 */
	final Runnable owner;
	News2FbRequestHolder(Runnable owner) { this.owner = owner; }
}
