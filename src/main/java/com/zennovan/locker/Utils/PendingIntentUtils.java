/*
 * Fires a PendingIntent and reports whether it was sent: false for null or for an intent that has
 * been cancelled, true otherwise.
 */
package com.zennovan.locker.Utils;

import android.app.PendingIntent;

public class PendingIntentUtils {

    public static boolean sendPendingIntent(PendingIntent pendingIntent) {
        if (null != pendingIntent) {
            try {
                pendingIntent.send();
                return true;
            } catch (PendingIntent.CanceledException e) {
            }
        }
        return false;
    }
}
