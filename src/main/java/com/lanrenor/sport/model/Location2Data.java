package com.lanrenor.sport.model;

/** A point of a sport session. */
public class Location2Data {
    public String user_sport_key;
    public double latitude;
    public double longitude;
    public double altidude;
    public double speed;
    public int steps;
    /** Epoch seconds. */
    public String rec_time;
    public String location_time;
    public String address;
}
