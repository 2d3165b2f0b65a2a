package com.lanrenor.sport.factory;

/**
 * Login (password or third party), register, verification code and password reset requests.
 * type is the code's purpose on the code URLs (0 register, 1 reset) and the account kind on
 * the register URL (0 phone, 1 e-mail).
 */
public class LoginRequestFactory extends BaseRequestFactory {

    public void setUserCode(String userCode) {
        put("user_code", userCode);
    }

    public void setAreaCode(String areaCode) {
        put("area_code", areaCode);
    }

    /** 1 account and password, 2 third party. */
    public void setUserType(int userType) {
        put("user_type", userType);
    }

    public void setUserPassword(String userPassword) {
        put("user_password", userPassword);
    }

    public void setUserHead(String userHead) {
        put("user_head", userHead);
    }

    public void setUserName(String userName) {
        put("user_name", userName);
    }

    /** "0" Chinese, "1" other languages. */
    public void setLanguage(String language) {
        put("language", language);
    }

    public void setType(String type) {
        put("type", type);
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public void setVerifCode(String verifCode) {
        put("verif_code", verifCode);
    }
}
