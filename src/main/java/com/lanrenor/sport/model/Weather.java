package com.lanrenor.sport.model;

import java.util.List;

/** Answer of the weather service for a place (error 0 = found). */
public class Weather {
    public int error;
    public List<Result> results;

    public static class Result {
        public List<WeatherData> weather_data;
    }

    public static class WeatherData {
        /** e.g. "周三 05月01日 (实时：25℃)" */
        public String date;
        public String weather;
    }
}
