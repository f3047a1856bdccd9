/*
 * Holds one Runnable, set once at construction and never changed.
 */
package com.zennovan.locker.ads;

class ViewAdBdRequestHolder {
	/**
	 * Final reference to the Runnable passed to the constructor.
	 */
	final Runnable owner;
	ViewAdBdRequestHolder(Runnable owner) { this.owner = owner; }
}
