/*
 * Turns a stored timestamp into a localized relative phrase rounded to whole minutes, first
 * converting seconds to milliseconds.
 */
package com.zennovan.locker.Utils;

import android.text.format.DateUtils;

/**
 * Formats a time as a span from now ("5 minutes ago").
 */
public class TimeFormatter {

    /** time in milliseconds, or in seconds when it is below 10^12. */
    public static CharSequence format(long time) {
        // Example: 1500000000 is below the threshold, so it is read as seconds and becomes
        // 1500000000000 ms.
        long millis = time < 1000000000000L ? time * 1000 : time;
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }
}
