/*
 * Answers whether a service class is running by scanning the ActivityManager's list of running
 * services.
 */
package com.lanrenor.sport.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Service state queries.
 */
public class ServiceUtils {

    /** Whether the service with this class name is running in this app. */
    public static boolean isServiceRunning2(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for the whole list. Matching is on the exact fully qualified
        // class name, and a missing manager or list counts as not running.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
