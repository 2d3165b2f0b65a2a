package com.lanrenor.sport.model;

import java.util.ArrayList;

/** Location points of a window, oldest first. */
public class LocationListBean {
    public int code;
    public String msg;
    public ArrayList<LocationData> data;
}
