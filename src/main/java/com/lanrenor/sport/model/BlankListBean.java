package com.lanrenor.sport.model;

import java.util.ArrayList;

/** Call (type "0") and message (type "1") entries passed to the watch; kept as JSON in preferences. */
public class BlankListBean {
    public ArrayList<BlankInfo> data = new ArrayList<>();

    /** An empty entry: off, no name (what an unused watch slot gets). */
    public static BlankInfo getNewInfo() {
        BlankInfo info = new BlankInfo();
        info.blank_active = "0";
        info.blank_name = "";
        return info;
    }

    public static class BlankInfo {
        public String blank_id;
        /** "1" on, "0" off. */
        public String blank_active;
        public String blank_type;
        public String blank_name;
        /** Phone number, or the app's package name. */
        public String blank_phone;
    }
}
