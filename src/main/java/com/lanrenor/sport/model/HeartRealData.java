package com.lanrenor.sport.model;

/** A real-time heart measurement decoded by the watch script: status 1 = a value, 0 = none. */
public class HeartRealData {
    public int status;
    public int Heart_rate;
}
