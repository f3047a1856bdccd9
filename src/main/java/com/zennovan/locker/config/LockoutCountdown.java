/*
 * start stores the current time in SharedPrefs. Each tick of schedule reads that time back and
 * computes the seconds left. The countdown therefore survives views being recreated, as long as
 * start was called first.
 */
package com.zennovan.locker.config;

import android.os.Handler;

import com.zennovan.locker.prefs.SharedPrefs;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The app lock's lockout after too many wrong tries. The start is stored, so a lock view created later
 * counts on from it.
 */
public class LockoutCountdown {
    public static final int LOCKOUT_SECONDS = 30;
    static final String LOCKOUT_START_TIME = "LockoutStartTime";

    public static void start() {
        SharedPrefs.putLong(LOCKOUT_START_TIME, System.currentTimeMillis());
    }

    /**
     * Sends msg.what = the seconds left, now and then each second; the receiver cancels the timer at 0 or
     * below.
     */
    public static void schedule(Timer timer, final Handler handler) {
        // The task runs on the Timer's own thread; the Handler carries each value back to its own
        // thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long elapsed = System.currentTimeMillis() - SharedPrefs.getLong(LOCKOUT_START_TIME, 0);
                // Example: started 12.4 s ago gives 30 - 12 = 18. With no stored start, the
                // default 0 makes the result a large negative number.
                handler.sendEmptyMessage((int) (LOCKOUT_SECONDS - elapsed / 1000));
            }
        }, 0, 1000);
    }
}
