/*
 * Collects the form fields of an alarm request. Each setter only adds its field to the shared
 * parameters, and a null value is left out.
 */
package com.lanrenor.sport.factory;

/** Alarm add, edit and delete. */
public class ClockRequestFactory extends BaseRequestFactory {

    /**
     * A null id is simply not sent, because put skips null values.
     */
    public void setAlamId(String alamId) {
        put("alam_id", alamId);
    }

    public void setAlamHour(String alamHour) {
        put("alam_hour", alamHour);
    }

    public void setAlamMinutes(String alamMinutes) {
        put("alam_minutes", alamMinutes);
    }

    /** Seven characters of 0/1, Monday first. */
    public void setAlamCycle(String alamCycle) {
        put("alam_cycle", alamCycle);
    }

    /** 1 on, 0 off. */
    public void setAlamStatus(int alamStatus) {
        put("alam_status", alamStatus);
    }

    public void setUserCode(String userCode) {
        put("user_code", userCode);
    }
}
