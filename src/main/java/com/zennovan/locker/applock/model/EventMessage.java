/*
 * Plain holder with public fields; value and commentFeed stay null unless the sender fills them.
 */
package com.zennovan.locker.applock.model;

import com.zennovan.locker.giftube.model.CommentFeed;

/**
 * An event posted on the default EventBus: its name tells who it is for, code its state; value and
 * commentFeed carry what a GIF-news answer brings.
 */
public class EventMessage {
    public String name;
    public int code;
    public String value;
    public CommentFeed commentFeed;
}
