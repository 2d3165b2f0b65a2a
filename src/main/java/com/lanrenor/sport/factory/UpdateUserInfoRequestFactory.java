/*
 * Fills the parameters for a profile edit from a UserInfoBean, or adds an avatar file for upload.
 */
package com.lanrenor.sport.factory;

import com.lanrenor.sport.model.UserInfoBean;

import java.io.File;

/** Profile edit (the cached user info, edited in place) and avatar upload. */
public class UpdateUserInfoRequestFactory extends BaseRequestFactory {

    public void setOptype(int optype) {
        put("optype", optype);
    }

    public void setUserCode(String userCode) {
        put("user_code", userCode);
    }

    public void setUserInfo(UserInfoBean userInfo) {
        // userInfo and its data must not be null. Any null profile field is skipped by put and
        // left out of the request.
        UserInfoBean.Data data = userInfo.data;
        put("user_name", data.user_name);
        put("sex", data.sex);
        put("birthday", data.birthday);
        put("tall", data.tall);
        put("weight", data.weight);
        put("plan", data.plan);
    }

    public void setUserPic(File userPic) {
        putFile("user_pic", userPic);
    }
}
