package com.lanrenor.sport.factory;

/** Change of password: the old one and the new one. */
public class ChangePasswordRequestFactory extends BaseRequestFactory {

    public void setUserCode(String userCode) {
        put("user_code", userCode);
    }

    public void setUserPassword(String userPassword) {
        put("user_password", userPassword);
    }

    public void setUserNewPassword(String userNewPassword) {
        put("user_new_password", userNewPassword);
    }
}
