/*
 * Holds a page of daily summaries: steps, distance, calories, plan progress, heart rates and sleep
 * hours for each day.
 */
package com.lanrenor.sport.model;

import java.util.ArrayList;

/** Daily summaries for the home page, newest first. */
public class HistoryResultDataListBean {
    public int code;
    public String msg;
    public int hasnext;
    public String lastid;
    public ArrayList<HistoryRequestData> data = new ArrayList<>();

    public static class HistoryRequestData {
        /** Epoch seconds of the day's start. */
        public long today;
        /**
         * With Gson, these "0" defaults stay whenever the JSON omits the field.
         */
        public String bushu = "0";
        /** km */
        public String distance = "0";
        public String cal = "0";
        public String plan;
        public String done_rate;
        public int wat_rate;
        public int avg_rate;
        public int max_rate;
        public int min_rate;
        public double sleep_long;
        public double sleep_short;
        public double qx_hour;
    }
}
