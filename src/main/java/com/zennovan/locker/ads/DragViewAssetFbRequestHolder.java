/*
 * Wraps one Runnable in a final field set by the package-private constructor, for code in this
 * package.
 */
package com.zennovan.locker.ads;

class DragViewAssetFbRequestHolder {
	/**
	 * Final reference to the Runnable passed to the constructor.
	 */
	final Runnable owner;
	DragViewAssetFbRequestHolder(Runnable owner) { this.owner = owner; }
}
