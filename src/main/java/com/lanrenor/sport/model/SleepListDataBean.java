package com.lanrenor.sport.model;

import java.util.ArrayList;

/** Sleep over a window, hours: deep (long), light (short), awake (qxcs). */
public class SleepListDataBean {
    public int code;
    public String msg;
    public SleepListData data = new SleepListData();

    public static class SleepListData {
        public ArrayList<SleepData> data = new ArrayList<>();
        public double sleep_long;
        public double sleep_short;
        public double qxcs;
        public double sum_hour;
        public double avg_hour;
    }

    public class SleepData {
        /** -1 none, 0 awake, 1 light, 2 deep. */
        public int sleep_status;
        /** Epoch seconds. */
        public long sleep_datetime;
        public double sleep_long;
        public double sleep_short;
        public double qx_hour;
    }
}
