/*
 * A static wrapper over one private preferences file. It is looked up from
 * LockerApplication.appContext on every call, so that context must be set before the first read or
 * write.
 */
package com.zennovan.locker.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennovan.locker.LockerApplication;

/**
 * The app's one preferences file, reached statically through the application context.
 */
public class SharedPrefs {
    private static final String FILE_NAME = "locker_prefs";

    private static SharedPreferences prefs() {
        return LockerApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each getter returns defValue when the key is absent.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    /**
     * apply() updates memory at once and writes to disk in the background. A read right after sees
     * the new value, but a failed write is not reported.
     */
    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
