package com.lanrenor.sport.factory;

/** Queries by user: user info, settings, alarms, first-page history, watch firmware version. */
public class GeneralRequestFactory extends BaseRequestFactory {

    public void setUserCode(String userCode) {
        put("user_code", userCode);
    }

    public void setOptype(int optype) {
        put("optype", optype);
    }

    /** 1 phone app, 2 watch. */
    public void setDevtype(int devtype) {
        put("devtype", devtype);
    }

    public void setPageflag(int pageflag) {
        put("pageflag", pageflag);
    }

    public void setLastId(String lastId) {
        put("lastid", lastId);
    }
}
