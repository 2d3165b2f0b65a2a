package com.lanrenor.sport.utils.amaplocation;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when the background location last delivered a fix, so a run can tell whether
 * locating works since the service was (re)started.
 */
public class LocationStatusManager {

    private static final String PREFS = "location_status";
    private static final String KEY_LAST_SUCCESS = "last_success";
    private static LocationStatusManager instance;

    public static synchronized LocationStatusManager getInstance() {
        if (instance == null) {
            instance = new LocationStatusManager();
        }
        return instance;
    }

    /** Forgets the last fix: the service starts over. */
    public void resetToInit(Context context) {
        prefs(context).edit().remove(KEY_LAST_SUCCESS).apply();
    }

    public void onLocationSuccess(Context context, long timeMillis) {
        prefs(context).edit().putLong(KEY_LAST_SUCCESS, timeMillis).apply();
    }

    /** Time of the last fix since the reset, 0 when none. */
    public long getLastSuccessTime(Context context) {
        return prefs(context).getLong(KEY_LAST_SUCCESS, 0);
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
