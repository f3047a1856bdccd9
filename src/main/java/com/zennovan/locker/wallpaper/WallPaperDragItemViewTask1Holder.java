package com.zennovan.locker.wallpaper;

class WallPaperDragItemViewTask1Holder {
	/**
	 * Lets the ad callback tasks reach the drag item.
	 */
	final WallPaperDragItemViewHolder owner;
	WallPaperDragItemViewTask1Holder(WallPaperDragItemViewHolder owner) { this.owner = owner; }
}
