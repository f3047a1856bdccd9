package com.zennovan.locker.wallpaper;

class WallPaperDragItemViewHolder {
	/**
	 * Final reference to the drag item whose ad the tasks show, hide and act on.
	 */
	final WallPaperDragItemView dragItem;
	WallPaperDragItemViewHolder(WallPaperDragItemView dragItem) { this.dragItem = dragItem; }
}
