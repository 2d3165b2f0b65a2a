package com.lanrenor.sport.model;

import com.tincent.android.event.TXNativeEvent;

/** A phone notification or incoming call to push to the watch. */
public class NotifyBean extends TXNativeEvent {
    public Notify notify = new Notify();
    /** When it was queued, in ms. */
    public long rectime;

    public NotifyBean(String eventType) {
        super(eventType);
    }

    public static class Notify {
        /** "0" call, other values a message. */
        public String hite_type;
        public String from;
        public String user;
        public String content;
    }
}
