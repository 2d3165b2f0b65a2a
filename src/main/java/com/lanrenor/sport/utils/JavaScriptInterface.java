package com.lanrenor.sport.utils;

import android.content.Context;

/** The object the codec page (assets/index.html) gets as "androidjs". */
public class JavaScriptInterface {
    private final Context mContext;

    public JavaScriptInterface(Context context) {
        mContext = context;
    }
}
