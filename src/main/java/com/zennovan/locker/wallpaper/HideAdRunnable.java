/*
 * Runnable that hides the drag item's ad block by following the listener, request and drag item
 * references held since construction.
 */
package com.zennovan.locker.wallpaper;

import android.view.View;

class HideAdRunnable implements Runnable{
    final DragItemAdListener parent;

    HideAdRunnable(DragItemAdListener parent) {
        this.parent=parent;
    }

    @Override
    public void run() {
        // GONE also frees the ad block's space; any exception is discarded.
        try {
            parent.owner.dragItem.adContent.setVisibility(View.GONE);
        } catch(Exception e) {
        }
    }
}
