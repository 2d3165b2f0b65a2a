package com.lanrenor.sport.model;

/** Newest version of the app or of the watch firmware; no download_url when none is offered. */
public class VersionBean {
    public int code;
    public String msg;
    public Data data = new Data();

    public static class Data {
        public String no = "";
        public String download_url = "";
        /** "0" blocks the watch upgrade. */
        public String is_allow = "1";
    }
}
