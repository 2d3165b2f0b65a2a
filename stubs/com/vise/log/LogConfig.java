// Stand-in for com.vise.log.config.LogConfig (ViseLog): whether to log, and the tag prefix.
package com.vise.log;

public class LogConfig {
    boolean allowLog = true;
    boolean showBorders;
    String tagPrefix = "ViseLog";

    public LogConfig configAllowLog(boolean allowLog) {
        this.allowLog = allowLog;
        return this;
    }

    public LogConfig configShowBorders(boolean showBorders) {
        this.showBorders = showBorders;
        return this;
    }

    public LogConfig configTagPrefix(String tagPrefix) {
        this.tagPrefix = tagPrefix;
        return this;
    }
}
