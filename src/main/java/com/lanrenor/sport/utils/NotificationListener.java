package com.lanrenor.sport.utils;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.google.gson.Gson;
import com.lanrenor.sport.model.NotifyBean;

import org.greenrobot.eventbus.EventBus;

/**
 * Relays other apps' notifications to the watch: as a NotifyBean on EventBus for MainActivity
 * and as the message broadcast for LanrenorCommunicationService when the app is in the background.
 */
public class NotificationListener extends NotificationListenerService {

    /** Broadcast LanrenorCommunicationService queues; extra "extdata" holds the NotifyBean JSON. */
    public static final String ACTION_MESSAGE = "acttion.devicecommunicationservice.message.lanrenor";

    /** While the listener is bound, the accessibility service leaves notifications to it. */
    static volatile boolean connected;

    @Override
    public void onListenerConnected() {
        connected = true;
    }

    @Override
    public void onListenerDisconnected() {
        connected = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        if (!sbn.isClearable() || notification == null) {
            return;
        }
        Bundle extras = notification.extras;
        relay(this, sbn.getPackageName(), extras.getCharSequence(Notification.EXTRA_TITLE),
                extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Hands one notification on; MainActivity and LanrenorCommunicationService check the
     * Messages switch (MSG_REMIND_STATUS) and the do-not-disturb window. hite_type is "1" for a
     * message (0 is an incoming call); from is the app's name, user the notification title,
     * content its text.
     */
    static void relay(Context context, String packageName, CharSequence title, CharSequence text) {
        if (text == null) {
            return;
        }
        NotifyBean bean = new NotifyBean("message");
        bean.rectime = System.currentTimeMillis();
        bean.notify.hite_type = "1";
        bean.notify.from = appName(context, packageName);
        bean.notify.user = title == null ? "" : title.toString();
        bean.notify.content = text.toString();
        EventBus.getDefault().post(bean);
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("extdata", new Gson().toJson(bean));
        context.sendBroadcast(intent);
    }

    private static String appName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
