package com.lanrenor.sport.factory;

/**
 * Queries of steps, sleep, heart, locations and sport sessions over a time window in local time
 * ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd").
 */
public class GetHistoryDataRequestFactory extends BaseRequestFactory {

    public void setStartTime(String startTime) {
        put("start_time", startTime);
    }

    public void setEndTime(String endTime) {
        put("end_time", endTime);
    }

    public void setUserCode(String userCode) {
        put("user_code", userCode);
    }

    /** "walk" or "running". */
    public void setSportMode(String sportMode) {
        put("sport_mode", sportMode);
    }

    public void setUserSportKey(String userSportKey) {
        put("user_sport_key", userSportKey);
    }
}
