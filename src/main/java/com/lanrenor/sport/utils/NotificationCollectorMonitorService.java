package com.lanrenor.sport.utils;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;

/**
 * Started with the app: asks the system to bind NotificationListener again when it is not bound
 * (the system drops it, for example after the app was updated or killed).
 */
public class NotificationCollectorMonitorService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ensureCollectorRunning();
        return START_STICKY;
    }

    private void ensureCollectorRunning() {
        if (NotificationListener.connected || Build.VERSION.SDK_INT < 24) {
            return;
        }
        try {
            NotificationListenerService.requestRebind(new ComponentName(this, NotificationListener.class));
        } catch (RuntimeException e) {
            // notification access is not granted: nothing to bind
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
