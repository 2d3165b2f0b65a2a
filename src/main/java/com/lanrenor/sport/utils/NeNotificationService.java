package com.lanrenor.sport.utils;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility service that relays notifications to the watch the way NotificationListener
 * does, for phones where only accessibility is switched on. While the notification listener is
 * bound it leaves the work to it, so nothing goes out twice.
 */
public class NeNotificationService extends AccessibilityService {

    @Override
    protected void onServiceConnected() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        setServiceInfo(info);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
                || NotificationListener.connected || event.getPackageName() == null) {
            return;
        }
        CharSequence title = null;
        CharSequence text = null;
        Parcelable data = event.getParcelableData();
        if (data instanceof Notification) {
            title = ((Notification) data).extras.getCharSequence(Notification.EXTRA_TITLE);
            text = ((Notification) data).extras.getCharSequence(Notification.EXTRA_TEXT);
        }
        if (text == null && !event.getText().isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (CharSequence part : event.getText()) {
                builder.append(part);
            }
            text = builder;
        }
        NotificationListener.relay(this, event.getPackageName().toString(), title, text);
    }

    @Override
    public void onInterrupt() {
    }
}
