// Stand-in for the app framework's com.tincent.android.event.TXNativeEvent: a local event on EventBus.
package com.tincent.android.event;

public class TXNativeEvent {
    public String eventType;

    public TXNativeEvent(String eventType) {
        this.eventType = eventType;
    }
}
