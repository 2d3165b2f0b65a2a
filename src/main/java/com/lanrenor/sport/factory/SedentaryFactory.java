package com.lanrenor.sport.factory;

/** Sedentary reminder or heart-rate alarm setting: a time span, an interval and on/off. */
public class SedentaryFactory extends BaseRequestFactory {

    public void setStartHour(String startHour) {
        put("start_hour", startHour);
    }

    public void setStartMinutes(String startMinutes) {
        put("start_minutes", startMinutes);
    }

    public void setEndHour(String endHour) {
        put("end_hour", endHour);
    }

    public void setEndMinutes(String endMinutes) {
        put("end_minutes", endMinutes);
    }

    /** Minutes. */
    public void setInterval(String interval) {
        put("interval", interval);
    }

    /** 1 on, 0 off. */
    public void setSign(int sign) {
        put("sign", sign);
    }

    public void setUserCode(String userCode) {
        put("user_code", userCode);
    }
}
