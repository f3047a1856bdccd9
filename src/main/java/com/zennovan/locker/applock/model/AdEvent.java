/*
 * Two public fields, name and code, with no logic.
 */
package com.zennovan.locker.applock.model;

/**
 * An event posted on the default EventBus: its name tells who it is for, code its state.
 */
public class AdEvent {
    public String name;
    public int code;
}
