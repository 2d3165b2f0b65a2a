// Stand-in for the app framework's com.tincent.android.utils.TXDebug: debug logging.
package com.tincent.android.utils;

import android.util.Log;

public class TXDebug {
    public static void o(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
