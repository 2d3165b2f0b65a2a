/*
 * Shows heart-rate data in a single HeartDaysFragment under the heart header, with no day, week or
 * month switching. initView wires the back and share buttons, stores share type "2" and puts the
 * fragment into flContainer. onClick sends ShareActivity the same strings, stored values and bpm
 * units as the tabbed heart screen, so both screens share from the same stored share items.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.fragment.HeartDaysFragment;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;

public class DataHeartDaysActivity extends BaseActivity {

    /**
     * Null-checked in initView before use. On a new activity instance it is null there, so a fresh
     * fragment is created.
     */
    private HeartDaysFragment heartDaysFragment;

    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_data_heart_days,
                null);
    }

    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        // Shown explicitly here, and onClick routes its taps to ShareActivity.
        findViewById(R.id.btnRight).setVisibility(View.VISIBLE);
        findViewById(R.id.imgHeadTop).setBackgroundResource(
                R.mipmap.icon_top_heart_larger);

        findViewById(R.id.rlt_home_default_bg).setBackgroundResource(
                R.mipmap.index_home2_heart_top);
        // Same type code as the tabbed heart screen. The last initView to run on any of these
        // screens decides the stored value.
        TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_TYPE, "2");
        if (heartDaysFragment == null) {
            heartDaysFragment = new HeartDaysFragment();
        }
        // Installed directly because there is no radio group to trigger the swap. The commit is
        // scheduled and runs after initView returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer, heartDaysFragment).commit();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRight:
                // Each of the three values falls back to "0" when never stored, and all three
                // units are the bpm string.
                Intent intent = new Intent(this, ShareActivity.class);
                intent.putExtra("txt000", getString(R.string.lanrenor_txt_142));
                intent.putExtra("txt01", getString(R.string.lanrenor_txt_87));
                intent.putExtra("txt02", TXShareFileUtil.getInstance()
                        .getString(Constants.KEY_SHARE_ITEM_01, "0"));
                intent.putExtra("txt022", getString(R.string.bpm));
                intent.putExtra("txt03", getString(R.string.lanrenor_txt_86));
                intent.putExtra("txt04", TXShareFileUtil.getInstance()
                        .getString(Constants.KEY_SHARE_ITEM_02, "0"));
                intent.putExtra("txt044", getString(R.string.bpm));
                intent.putExtra("txt05", getString(R.string.lanrenor_txt_88));
                intent.putExtra("txt06", TXShareFileUtil.getInstance()
                        .getString(Constants.KEY_SHARE_ITEM_03, "0"));
                intent.putExtra("txt066", getString(R.string.bpm));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResponseSuccess(String requestCode, Object result) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent networkEvent) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent networkEvent) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // False leaves the message unhandled, so a Handler's own handleMessage still runs.
        return false;
    }

    /**
     * Bluetooth LE scan callbacks do nothing here.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }
}
