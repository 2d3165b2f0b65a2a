package com.lanrenor.sport.model;

/** One watch record decoded by the watch script and uploaded: datatype 0 steps, 1 sleep, 2 heart. */
public class HistoryData {
    /** yyyy-MM-dd HH:mm:ss, local time. */
    public String rec_time;
    public int datatype;
    public int bushu;
    public int sleepStatus;
    public int Heart_rate_avg;
    public int Heart_rate_max;
    public int Heart_rate_min;
    public String active_minutes;
    /** "结束包" marks the end packet. */
    public String msg;
}
