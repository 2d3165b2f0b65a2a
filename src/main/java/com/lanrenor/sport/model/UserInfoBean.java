package com.lanrenor.sport.model;

/** The account's profile, as answered by login, register and user info; cached as USER_INFO. */
public class UserInfoBean {
    public int code;
    public String msg;
    public Data data = new Data();

    public static class Data {
        public String user_code = "";
        public String bind_code = "";
        /** Daily step target. */
        public String plan = "10000";
        public String user_name = "";
        public String head_img = "";
        /** "男" or "女". */
        public String sex = "男";
        public String age = "25";
        /** cm */
        public String tall = "170";
        /** kg */
        public String weight = "60";
        /** yyyy-MM-dd */
        public String birthday = "";
        /** All-time steps. */
        public String bushu = "0";
        /** All-time distance in metres. */
        public String distance = "0";
        public String days = "0";
        /** Epoch seconds. */
        public String create_time = "";
        /** "1" account and password, "2" third party. */
        public String user_type = "1";
    }
}
