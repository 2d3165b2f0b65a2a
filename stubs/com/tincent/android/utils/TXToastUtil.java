// Stand-in for the app framework's com.tincent.android.utils.TXToastUtil: short toasts (callers spell getInstatnce).
package com.tincent.android.utils;

import android.widget.Toast;

public class TXToastUtil {
    private static TXToastUtil instance;

    public static synchronized TXToastUtil getInstatnce() {
        if (instance == null) {
            instance = new TXToastUtil();
        }
        return instance;
    }

    public void showMessage(String message) {
        Toast.makeText(TXShareFileUtil.appContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(int resId) {
        Toast.makeText(TXShareFileUtil.appContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
