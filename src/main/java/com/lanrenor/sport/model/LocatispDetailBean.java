package com.lanrenor.sport.model;

import java.util.ArrayList;

/** The path points of one sport session. */
public class LocatispDetailBean {
    public int code;
    public String msg;
    public ArrayList<Point> data = new ArrayList<>();

    public static class Point {
        public double latitude;
        public double longitude;
    }
}
