/*
 * Shows the first screen of the Bluetooth setup flow, with a next-step button that appears after
 * one second. Tapping it checks the inherited mBluetoothAdapter and opens the connect screen if
 * Bluetooth is on, or the screen for turning it on if it is off, then finishes. The hardware back
 * key is swallowed, so only the on-screen back button closes this screen.
 */
package com.lanrenor.sport.activity.scancheck;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.BaseActivity;
import com.tincent.android.event.TXNetworkEvent;

public class BluetoothWelcomeActivity extends BaseActivity {

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_bluetooth_welcome, null);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNextStep).setOnClickListener(this);
        findViewById(R.id.btnNextStep).setEnabled(true);
        // Hidden at first; the delayed runnable makes it visible after 1000 ms.
        findViewById(R.id.btnNextStep).setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.btnNextStep).setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnNextStep:

                // Disabled while the next screen is started and this one finishes, then enabled
                // again at the end of the case.
                findViewById(R.id.btnNextStep).setEnabled(false);

                // Enabled Bluetooth skips the opening step and goes straight to
                // BluetoothConnectActivity; otherwise BluetoothOpenActivity comes first.
                if(mBluetoothAdapter.isEnabled()){
                    startActivity(new Intent(this, BluetoothConnectActivity.class));
                }else{
                    startActivity(new Intent(this, BluetoothOpenActivity.class));
                }
                finish();

                findViewById(R.id.btnNextStep).setEnabled(true);
                break;
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onResponseSuccess(String url, Object response) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Returning true for the back key marks it handled without calling super, so it neither closes
     * this screen nor reaches the default back handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
