/*
 * Shows a menu of three watch models, each entry opening PdfActivity with the model number passed
 * as the key_bsw_version extra; the back view finishes the screen. The other BaseActivity
 * callbacks are left empty.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.tincent.android.event.TXNetworkEvent;

public class WatchInstructionActivity extends BaseActivity {

    private FrameLayout btnBack;

    private TextView txtBSW202;
    private TextView txtBSW206;
    private TextView txtBSW211;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_watch_instruction, null);
    }

    @Override
    protected void initView() {
        // Every clickable view registers this activity as its listener, so onClick can dispatch on
        // the view id.
        btnBack = (FrameLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        txtBSW202 = (TextView) findViewById(R.id.txtBSW202);
        txtBSW202.setOnClickListener(this);

        txtBSW206 = (TextView) findViewById(R.id.txtBSW206);
        txtBSW206.setOnClickListener(this);

        txtBSW211 = (TextView) findViewById(R.id.txtBSW211);
        txtBSW211.setOnClickListener(this);
    }

    /**
     * Each entry builds a fresh Intent and differs only in the key_bsw_version string, 202, 206 or
     * 211. Adding a model means a new view id, a listener registration in initView and a case
     * here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.txtBSW202:
                Intent intent1 = new Intent(this, PdfActivity.class);
                intent1.putExtra("key_bsw_version", "202");
                startActivity(intent1);
                break;
            case R.id.txtBSW206:
                Intent intent2 = new Intent(this, PdfActivity.class);
                intent2.putExtra("key_bsw_version", "206");
                startActivity(intent2);
                break;
            case R.id.txtBSW211:
                Intent intent3 = new Intent(this, PdfActivity.class);
                intent3.putExtra("key_bsw_version", "211");
                startActivity(intent3);
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        return false;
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
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }
}
