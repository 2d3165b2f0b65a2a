// Stand-in for com.vise.xsnow.permission.OnPermissionCallback (XSnow): the answer for each
// permission asked through PermissionManager.
package com.vise.xsnow.permission;

public interface OnPermissionCallback {
    void onRequestAllow(String permission);

    void onRequestRefuse(String permission);

    void onRequestNoAsk(String permission);
}
