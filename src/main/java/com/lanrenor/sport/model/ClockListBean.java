/*
 * Holds the account's alarm list under data, which starts empty. Each Clock keeps its hour,
 * minute, weekday cycle and on/off flag as strings.
 */
package com.lanrenor.sport.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The account's alarms. */
public class ClockListBean {
    public int code;
    public String msg;
    public ArrayList<Clock> data = new ArrayList<>();

    /**
     * Clock is Serializable, so a single alarm can be put into an Intent or Bundle extra.
     */
    public static class Clock implements Serializable {
        public String alam_id;
        public String alam_hour;
        public String alam_minutes;
        /** Seven characters of 0/1, Monday first. */
        public String alam_cycle;
        /** "1" on, "0" off. */
        public String alam_active;
    }
}
