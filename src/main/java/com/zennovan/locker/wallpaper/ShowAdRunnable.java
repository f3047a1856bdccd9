/*
 * Runnable that makes the drag item's ad block visible, reaching it through the same listener,
 * request and drag item chain as the hide runnable.
 */
package com.zennovan.locker.wallpaper;

import android.view.View;

class ShowAdRunnable implements Runnable {
    final DragItemAdListener parent;

    ShowAdRunnable(DragItemAdListener parent) {
        this.parent=parent;
    }

    @Override
    public void run() {
        // Any exception along the parent chain is discarded, leaving visibility unchanged.
        try {
            parent.owner.dragItem.adContent.setVisibility(View.VISIBLE);
        } catch(Exception e) {
        }
    }
}
