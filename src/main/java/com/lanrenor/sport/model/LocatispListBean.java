/*
 * Holds the sport sessions of a time window under data, together with totals over the window. Each
 * LocatispItem gives one session's mode, day, start time, duration, distance, calories, average
 * pace and an achieve flag.
 */
package com.lanrenor.sport.model;

import java.util.ArrayList;

/** Sport sessions of a window, newest first, with their totals. */
public class LocatispListBean {
    public int code;
    public String msg;
    public LocatispListData data = new LocatispListData();

    public static class LocatispListData {
        public ArrayList<LocatispItem> data = new ArrayList<>();
        /** km */
        public double totaldistance;
        /** Seconds. */
        public long totalduration;
        public double maxspeed;
        public double totalcalorie;
    }

    public static class LocatispItem {
        public String user_sport_key;
        public String sport_mode;
        public String day_tag;
        /** Epoch seconds. */
        public long sta_time;
        /** Seconds. */
        public int duration;
        /** km */
        public double distance;
        public double calorie;
        /** min/km */
        public double avgspeed;
        public int achieve;
    }
}
