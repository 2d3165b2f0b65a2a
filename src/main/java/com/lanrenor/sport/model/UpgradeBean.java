package com.lanrenor.sport.model;

/** Result of the watch script that starts a firmware upgrade: status 1 = the watch is ready. */
public class UpgradeBean {
    public int status;
}
