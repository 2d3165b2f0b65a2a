// Stand-in for com.vise.log.ViseLog: formats log lines and hands them to the planted trees
// (LogcatTree writes them to android.util.Log).
package com.vise.log;

import android.util.Log;

import com.vise.log.inner.Tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ViseLog {
    private static final LogConfig CONFIG = new LogConfig();
    private static final List<Tree> TREES = new CopyOnWriteArrayList<>();

    private ViseLog() {
    }

    public static LogConfig getLogConfig() {
        return CONFIG;
    }

    public static void plant(Tree tree) {
        TREES.add(tree);
    }

    /** The returned tree logs its next lines under the given tag. */
    public static Tree setTag(final String tag) {
        return new Tree() {
            @Override
            public void log(int priority, String ignored, String message) {
                dispatch(priority, tag, message);
            }
        };
    }

    public static void i(Object message) {
        dispatch(Log.INFO, null, String.valueOf(message));
    }

    public static void i(String format, Object... args) {
        dispatch(Log.INFO, null, format(format, args));
    }

    public static void e(Object message) {
        dispatch(Log.ERROR, null, String.valueOf(message));
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        if (format != null && format.contains("%")) {
            try {
                return String.format(format, args);
            } catch (RuntimeException e) {
                // not a format: fall through and join
            }
        }
        StringBuilder sb = new StringBuilder(String.valueOf(format));
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        return sb.toString();
    }

    /**
     * The showBorders setting is never read in this stub, so lines go out plainly, unlike ViseLog,
     * which can frame each message with borders when configShowBorders(true) is set.
     */
    private static void dispatch(int priority, String tag, String message) {
        if (!CONFIG.allowLog) {
            return;
        }
        String fullTag = tag == null ? CONFIG.tagPrefix : CONFIG.tagPrefix + "-" + tag;
        for (Tree tree : TREES) {
            tree.log(priority, fullTag, message);
        }
    }
}
