/*
 * Middle link of the chain from runnable to listener, request and drag item; set once in the
 * constructor.
 */
package com.zennovan.locker.wallpaper;

class DragItemAdRequest {
	/**
	 * Final reference to the drag item whose ad the ad runnables show, hide and act on.
	 */
	final WallPaperDragItemView dragItem;
	DragItemAdRequest(WallPaperDragItemView dragItem) { this.dragItem = dragItem; }
}
