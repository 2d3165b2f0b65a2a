// Stand-in for the app framework's com.tincent.android.utils.TXShareFileUtil: the app's SharedPreferences.
package com.tincent.android.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class TXShareFileUtil {
    private static TXShareFileUtil instance;
    private final Context context;
    private final SharedPreferences preferences;

    private TXShareFileUtil(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("tx_share_file", Context.MODE_PRIVATE);
    }

    public static synchronized TXShareFileUtil getInstance() {
        Context context = appContext();
        // a host that creates the Application anew (each Robolectric test) gets its own preferences
        if (instance == null || instance.context != context) {
            instance = new TXShareFileUtil(context);
        }
        return instance;
    }

    /** The running Application, as the framework reached it without being handed a context. */
    static Context appContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
