package com.lanrenor.sport.model;

/** Today's figures the watch shows (C1), as the codec decodes them. */
public class WatchDisplayInfo {
    public String bushu;
    public String distance;
    public String cal;
    public String watchtime;
    public String elec_rate;
}
