package com.lanrenor.sport.model;

/** Common answer of the server (code 0 = success, msg shown or matched) and of watch scripts (status). */
public class BaseBean {
    public int code;
    public String msg;
    public int status;
}
