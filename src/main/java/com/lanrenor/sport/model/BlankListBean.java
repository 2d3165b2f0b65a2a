package com.lanrenor.sport.model;

import java.util.ArrayList;

/** Call (type "0") and message (type "1") entries passed to the watch; kept as JSON in preferences. */
public class BlankListBean {
    public ArrayList<BlankInfo> data = new ArrayList<>();

    public static BlankInfo getNewInfo() {
        return new BlankInfo();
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
