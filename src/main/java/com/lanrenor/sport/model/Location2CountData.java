package com.lanrenor.sport.model;

import java.util.ArrayList;

/** A sport session with its path, uploaded as one JSON object. Distances in km, pace in min/km. */
public class Location2CountData {
    public String user_sport_key;
    /** Epoch seconds. */
    public String sta_time;
    public String end_time;
    /** "walk" or "running". */
    public String sport_mode;
    /** yyyy-MM-dd */
    public String day_tag;
    public double tar_distance;
    public double tar_duration;
    public double tar_calorie;
    public double sta_latitude;
    public double sta_longitude;
    public double end_latitude;
    public double end_longitude;
    public double distance;
    public double avgspeed;
    /** Seconds. */
    public int duration;
    public double maxspeed;
    public double calorie;
    public int achieve;
    public ArrayList<Location2Data> pathLine = new ArrayList<>();
}
