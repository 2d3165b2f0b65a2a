package com.lanrenor.sport.model;

/** A trip summed from location points (local only): epoch-second bounds, place, duration, steps. */
public class LocationCountData {
    public String start_time;
    public String end_time;
    public String address;
    public String case_times;
    public int steps;
}
