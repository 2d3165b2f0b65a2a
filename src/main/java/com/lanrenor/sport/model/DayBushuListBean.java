package com.lanrenor.sport.model;

import java.util.ArrayList;

/** Steps over a window: 10-minute records for a day, one record a day for longer windows. */
public class DayBushuListBean {
    public int code;
    public String msg;
    public DayBushuListData data = new DayBushuListData();

    public static class DayBushuListData {
        public ArrayList<DayBushu> data = new ArrayList<>();
        public String bushu = "0";
        /** Metres. */
        public double distance;
        /** kcal */
        public double cal;
        /** Percent of the plan. */
        public double done_rate;
    }

    public class DayBushu {
        public int bushu;
        /** Epoch seconds. */
        public long sport_datetime;
        /** The day's step target. */
        public double xplan;
    }
}
