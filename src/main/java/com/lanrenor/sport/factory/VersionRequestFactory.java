package com.lanrenor.sport.factory;

/** Version check of the app (devtype 1) or the watch (devtype 2) of a model. */
public class VersionRequestFactory extends BaseRequestFactory {

    public void setDevtype(int devtype) {
        put("devtype", devtype);
    }

    public void setModel(String model) {
        put("model", model);
    }
}
