/*
 * Logs a request event for the memory-clean dialog through a lazily created singleton.
 * reportCleanMemory is the only method that sends anything, and only when Wi-Fi is connected.
 */
package com.zennovan.locker.ads;

import android.content.Context;
import android.os.Looper;

import com.zennovan.locker.LockerApplication;
import com.zennovan.locker.Utils.ScreenUtils;

import java.util.HashMap;

/**
 *
 * 清理内存 弹出框
 */

public class CleanMemoryReporter {

    private static CleanMemoryReporter instance = null;

    /**
     * This is the name that gets logged. It differs from the next constant only in the capital L,
     * so swapping them changes the recorded event name.
     */
    private final String cleanMemoryFbEventName = "CLeanMemory_FB";
    private final String cleanMemoryEventName   = "CleanMemory_FB";

    public CleanMemoryReporter() {

    }

    /**
     * Double-checked creation under the class lock, so threads racing on first use build only one
     * instance through this method.
     */
    public static CleanMemoryReporter getInstance() {
        if(instance == null) {
            synchronized (CleanMemoryReporter.class) {
                if(instance == null) {
                    instance = new CleanMemoryReporter();
                }

            }

        }

        return instance;
    }

    /**
     * Logs a request event only on Wi-Fi, and does nothing for a null context. The event goes out
     * on an executor thread that prepares a looper and quits it, so Looper.loop() returns.
     */
    public void reportCleanMemory(Context context) {
        if(context == null)
            return;

        if(ScreenUtils.isWifiConnected(context)) {
            LockerApplication.getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Pool threads may already have a looper from an earlier task, so one is
                        // prepared only when missing.
                        if (Looper.myLooper() == null) Looper.prepare();

                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("value", "Event_Request");
                        EventTracker.logEvent(cleanMemoryFbEventName, eventMap);

                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }


    }
}
