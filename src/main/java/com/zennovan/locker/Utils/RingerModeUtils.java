/*
 * Sets the phone ringer to normal, vibrate or silent by passing the matching AudioManager constant
 * to setRingerMode on the AudioManager the caller supplies.
 */
package com.zennovan.locker.Utils;

import android.media.AudioManager;

public class RingerModeUtils {
    /*
    * 获取RING状态。
    * AudioManager.RINGER_MODE_SILENT 静音模式。
    * AudioManager.RINGER_MODE_VIBRATE 震动模式。
    * AudioManager.RINGER_MODE_NORMAL 普通模式。
     */
    public static void getRingerState(AudioManager audioManager, int flag, int ringerMode) {
        audioManager.getStreamVolume(AudioManager.STREAM_RING);
        audioManager.getRingerMode();
    }


    /**
     * 参数设置为：AudioManager.RINGER_MODE_NORMAL
     */
    public static void setRingerNormal(AudioManager audioManager) {
        // None of the setters catch exceptions, so any error from setRingerMode reaches the
        // caller.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    /**
     * 参数设置为：AudioManager.RINGER_MODE_VIBRATE
     */
    public static void setRingerVibrate(AudioManager audioManager) {
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }


    /**
     * 参数设置为：AudioManager.RINGER_MODE_SILENT
     */
    public static void setRingerSilent(AudioManager audioManager) {
        // On newer Android versions, a switch to silent that changes do-not-disturb can throw
        // SecurityException unless the app has notification policy access.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

}
