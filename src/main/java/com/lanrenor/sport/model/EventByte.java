package com.lanrenor.sport.model;

import com.tincent.android.event.TXNativeEvent;

/** A watch reply for the screens: the type names the command, hexDataStr holds the frame's hex. */
public class EventByte extends TXNativeEvent {
    public String hexDataStr;

    public EventByte(String eventType) {
        super(eventType);
    }
}
