/*
 * Holds the sedentary reminder setting. By default it is off and reminds every 60 minutes from
 * 09:00 to 18:00.
 */
package com.lanrenor.sport.model;

/** Sedentary reminder setting: interval in minutes, sign 1 on / 0 off. */
public class SedentaryBean {
    public int code;
    public String msg;
    public Sedentary data = new Sedentary();

    public static class Sedentary {
        public String sign = "0";
        public String interval = "60";
        public String start_hour = "09";
        public String start_minutes = "00";
        public String end_hour = "18";
        public String end_minutes = "00";
    }
}
