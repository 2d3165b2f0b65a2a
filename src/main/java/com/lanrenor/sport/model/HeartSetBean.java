package com.lanrenor.sport.model;

/** Heart-rate alarm setting: interval in minutes (10, 20, 30 or 60), sign 1 on / 0 off. */
public class HeartSetBean {
    public int code;
    public String msg;
    public HeartSet data = new HeartSet();

    public static class HeartSet {
        public String sign = "0";
        public String interval = "10";
        public String start_hour = "00";
        public String start_minutes = "00";
        public String end_hour = "23";
        public String end_minutes = "59";
    }
}
