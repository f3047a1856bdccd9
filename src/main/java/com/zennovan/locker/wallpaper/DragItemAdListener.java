/*
 * Links a runnable to its request; the link never changes after construction.
 */
package com.zennovan.locker.wallpaper;

class DragItemAdListener {
	/**
	 * Lets the ad runnables reach the drag item.
	 */
	final DragItemAdRequest owner;
	DragItemAdListener(DragItemAdRequest owner) { this.owner = owner; }
}
