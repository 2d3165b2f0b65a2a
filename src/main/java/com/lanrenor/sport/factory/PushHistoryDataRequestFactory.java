package com.lanrenor.sport.factory;

import java.io.File;

/** Upload of a JSON file (watch records, a location track or a sport session), multipart. */
public class PushHistoryDataRequestFactory extends BaseRequestFactory {

    public void setUserCode(String userCode) {
        put("user_code", userCode);
    }

    public void setHistoryData(File historyData) {
        putFile("history_data", historyData);
    }
}
