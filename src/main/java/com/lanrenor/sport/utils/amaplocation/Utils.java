/*
 * Supplies the ongoing notification that a foreground service needs, and the action and intent of
 * the broadcast that makes LocationService stop itself.
 */
package com.lanrenor.sport.utils.amaplocation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanrenor.sport.R;

/**
 * Shared pieces of the background services: their foreground notification and the broadcast
 * that stops the location service.
 */
public class Utils {

    /**
     * The action LocationService registers its close receiver for. The intent from
     * getCloseBrodecastIntent carries only this action, with no package set.
     */
    public static final String CLOSE_BRODECAST_INTENT_ACTION_NAME = "com.lanrenor.sport.location.close";
    private static final String CHANNEL_ID = "lanrenor_background";

    public static Intent getCloseBrodecastIntent() {
        return new Intent(CLOSE_BRODECAST_INTENT_ACTION_NAME);
    }

    /** The ongoing notification a foreground service shows. */
    public static Notification buildNotification(Context context) {
        // From API 26 a notification needs a channel, so the low-importance channel is created
        // first; creating it again with the same id does not add a second channel.
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.background_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // This is 0 when the app declares no icon. A notification needs a small icon, so the
        // system location icon is used in that case.
        int icon = context.getApplicationInfo().icon;
        return builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_menu_mylocation)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(context.getString(R.string.background_running))
                .setOngoing(true)
                .build();
    }
}
