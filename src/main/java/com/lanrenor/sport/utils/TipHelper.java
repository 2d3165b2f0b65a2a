package com.lanrenor.sport.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibrates the phone, for example when the watch looks for it.
 */
public class TipHelper {

    private final Vibrator vibrator;

    public TipHelper(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** pattern: off/on times in ms, starting with a pause; isRepeat repeats it from the start. */
    public void Vibrate(long[] pattern, boolean isRepeat) {
        if (vibrator != null) {
            vibrator.vibrate(pattern, isRepeat ? 0 : -1);
        }
    }
}
