package com.lanrenor.sport.model;

import java.util.ArrayList;

/** Heart rate over a window: 10-minute records for a day, one record a day for longer windows. */
public class DayXinLvListBean {
    public int code;
    public String msg;
    public DayXinLvListData data = new DayXinLvListData();

    public static class DayXinLvListData {
        public String avg_rate = "0";
        public String max_rate = "0";
        public String min_rate = "0";
        public ArrayList<DayXinlv> data = new ArrayList<>();
    }

    public class DayXinlv {
        /** Epoch seconds. */
        public long hearth_datetime;
        public int avg_rate;
        public int max_rate;
        public int min_rate;
    }
}
