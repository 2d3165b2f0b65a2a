// Stand-in for com.vise.log.inner.Tree (ViseLog): a log sink that ViseLog hands its lines to.
package com.vise.log.inner;

import android.util.Log;

public abstract class Tree {

    public abstract void log(int priority, String tag, String message);

    public void i(Object message) {
        log(Log.INFO, null, String.valueOf(message));
    }
}
