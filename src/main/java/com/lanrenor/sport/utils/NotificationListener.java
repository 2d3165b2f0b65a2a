package com.lanrenor.sport.utils;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.google.gson.Gson;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.model.BlankListBean;
import com.lanrenor.sport.model.NotifyBean;
import com.tincent.android.utils.TXShareFileUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Relays the notifications of the apps switched on in the message list
 * (Constants.KEY_SETTING_BLANK_MESSAGE) to the watch: as a NotifyBean on EventBus for MainActivity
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
     * Hands one notification on when its app is switched on in the message list. hite_type is
     * the app's place in that list plus one (0 is an incoming call); from is the app's name,
     * user the notification title, content its text.
     */
    static boolean relay(Context context, String packageName, CharSequence title, CharSequence text) {
        BlankListBean list = new Gson().fromJson(TXShareFileUtil.getInstance()
                .getString(Constants.KEY_SETTING_BLANK_MESSAGE, ""), BlankListBean.class);
        if (list == null || text == null) {
            return false;
        }
        for (int i = 0; i < list.data.size(); i++) {
            BlankListBean.BlankInfo info = list.data.get(i);
            if (packageName.equals(info.blank_phone) && "1".equals(info.blank_active)) {
                NotifyBean bean = new NotifyBean("message");
                bean.rectime = System.currentTimeMillis();
                bean.notify.hite_type = String.valueOf(i + 1);
                bean.notify.from = appName(context, packageName, info.blank_name);
                bean.notify.user = title == null ? "" : title.toString();
                bean.notify.content = text.toString();
                EventBus.getDefault().post(bean);
                Intent intent = new Intent(ACTION_MESSAGE);
                intent.setPackage(context.getPackageName());
                intent.putExtra("extdata", new Gson().toJson(bean));
                context.sendBroadcast(intent);
                return true;
            }
        }
        return false;
    }

    private static String appName(Context context, String packageName, String fallback) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return fallback == null ? packageName : fallback;
        }
    }
}
