/*
 * Shows a welcome layout for two seconds, then routes the user and closes. initView posts message
 * 0 on mMainHandler after 2000 ms, and handleMessage loads the bound address and picks the splash
 * pages or the main screen from flags kept in TXShareFileUtil. An EVENT_CLOSE_ACTIVITY event
 * finishes it early, and onDestroy removes the pending message so no route starts afterwards.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.R;
import com.lanrenor.sport.manager.LanrenorManager;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;

public class WelcomeActivity extends BaseActivity {
    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_welcome, null);
    }

    @Override
    protected void initView() {
        // Clears isNeedCheck before any other setup, and resets is_closed to false on every
        // launch.
        isNeedCheck = false;
        LanrenorManager.getInstance().init(this);
        TXShareFileUtil.getInstance().putBoolean("is_closed", false);
        mMainHandler.sendEmptyMessageDelayed(0, 2000);

    }

    @Override
    public boolean handleMessage(Message msg) {

        LanrenorApplication.bindMacAddress = TXShareFileUtil.getInstance().getString("BINDADDRESS", "");

        // A first start, a user who has not agreed (KEY_AGREET_APP_USER false) or an empty
        // USER_CODE all open SplashPageActivity; only an agreed user with a stored code goes to
        // MainActivity.
        if (TXShareFileUtil.getInstance().getBoolean("IS_FIRST_START", true)) {

            //第一次启动
            startActivity(new Intent(this, SplashPageActivity.class));
        } else {

            if (TXShareFileUtil.getInstance().getBoolean("KEY_AGREET_APP_USER", false)) {
                String usercode = TXShareFileUtil.getInstance().getString("USER_CODE", "");
                if (TextUtils.isEmpty(usercode)) {
                    startActivity(new Intent(this, SplashPageActivity.class));
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                }
            } else {
                startActivity(new Intent(this, SplashPageActivity.class));
            }
        }


        // Finishing right after startActivity keeps this screen out of the back stack.
        finish();
        return false;
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        if (!event.eventType.equals("EVENT_CONNECTED")) {
            if (event.eventType.equals("EVENT_CLOSE_ACTIVITY")) {
                finish();
            }
        }
    }

    @Override
    public void onResponseSuccess(String tag, Object response) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMainHandler.removeMessages(0);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }
}
