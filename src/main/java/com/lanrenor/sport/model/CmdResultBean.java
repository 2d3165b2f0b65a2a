package com.lanrenor.sport.model;

/** The watch's answer to bind (A1) and verify (A2), as the codec decodes it. */
public class CmdResultBean {
    public int status;
    public String watch_id;
    public String hard_version;
}
