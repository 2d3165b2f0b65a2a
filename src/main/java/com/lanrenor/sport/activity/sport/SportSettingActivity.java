/*
 * A screen that reads the "mSportType" extra and finishes when btnBack is tapped. Its network,
 * scan and message callbacks do nothing, and handleMessage returns false, so no message is
 * consumed here.
 */
package com.lanrenor.sport.activity.sport;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;

import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.BaseActivity;
import com.tincent.android.event.TXNetworkEvent;

public class SportSettingActivity extends BaseActivity{

    private String mSportType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_sport_setting,null);
    }

    @Override
    protected void initView() {
        // getStringExtra gives null if the caller passed no "mSportType", replacing the empty
        // default.
        mSportType = getIntent().getStringExtra("mSportType");
        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResponseSuccess(String requestUrl, Object responseObj) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                // Back is the only click handled; any other view id falls through the switch with
                // no effect.
                finish();
                break;
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        return false;
    }

}
