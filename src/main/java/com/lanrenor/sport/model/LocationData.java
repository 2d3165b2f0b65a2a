package com.lanrenor.sport.model;

/** A point of the background location track. */
public class LocationData {
    public double latitude;
    public double longitude;
    /** Epoch seconds. */
    public String location_time;
    public String address = "";
    public int speed;
}
