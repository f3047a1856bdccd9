/*
 * Provides event and error reporting entry points with empty bodies, so calls to them have no
 * effect.
 */
package com.zennovan.locker.Utils;

/**
 * No-op reporting hooks.
 */

public class LogStub {
    public static void reportEvent(String  s, String  s1) {}
    public static void reportError(String  s, String  s1) {}
}
