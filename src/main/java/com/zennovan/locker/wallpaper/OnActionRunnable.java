/*
 * Runnable that forwards an action to the drag item's listener, if one is set, and then builds a
 * small event map from a stored counter.
 */
package com.zennovan.locker.wallpaper;

import com.zennovan.locker.prefs.SharedPrefs;

import java.util.HashMap;

/**
 * Calls the drag item's listener, then reads the lock counter, defaulting to 0 when unset.
 */
class OnActionRunnable implements Runnable{
    final DragItemAdListener parent;

    OnActionRunnable(DragItemAdListener parent) {
        this.parent=parent;
    }

    @Override
    public void run() {
        // Any exception, including one thrown by the listener, is printed and goes no further.
        try {
            if (parent.owner.dragItem.listener != null) {
                parent.owner.dragItem.listener.onAction();
            }

            HashMap<String, String> eventParams = new HashMap<>();
            int lockerNumber =SharedPrefs.getInt("OpenTLockView", 0);

            // The count goes in as decimal text under "lockNumber", e.g. 7 becomes "7".
            eventParams.put("lockNumber", String.valueOf(lockerNumber));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
