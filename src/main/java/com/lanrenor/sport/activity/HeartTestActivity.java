/*
 * Starts and stops a live heart-rate reading and shows it on a dial. The start and stop buttons
 * send cmd_D4 with "1" or "0" through the WebView held by BluetoothDeviceManager and write
 * whatever the script returns to Bluetooth. Native events of type "0xd4" carry a hex string that
 * is handed to the script's paras_cmd, and the JSON that comes back drives the arrow rotation and
 * the value text. No network requests are made, so the response callbacks are empty.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.lanrenor.sport.model.EventByte;
import com.lanrenor.sport.model.HeartRealData;
import com.google.gson.Gson;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;

public class HeartTestActivity extends BaseActivity {

    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        //使用布局文件生成当前 Activity 类的主要内容;
        return getLayoutInflater().inflate(R.layout.activity_heart_test, null);
    }

    @Override
    protected void initView() {
        //绑定界面元素与属性；
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        imgHeartArrow = (ImageView) findViewById(R.id.imgHeartArrow);
        // The arrow starts at its 45-degree base here. Later updates never go below 45.
        imgHeartArrow.setRotation(45);

        findViewById(R.id.rlt_home_default_bg).setBackgroundResource(R.mipmap.index_home2_heart_top);
        findViewById(R.id.imgHeadTop).setBackgroundResource(R.mipmap.icon_top_heart_larger);
        findViewById(R.id.btnStart).setOnClickListener(this);
        findViewById(R.id.btnStop).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);

        txtHeartAvg = (TextView) findViewById(R.id.txtHeartAvg);

        ((TextView) findViewById(R.id.txtHeartValue)).setTextColor(0xff888888);
        ((TextView) findViewById(R.id.txtHeartValue)).setText(getResources().getString(R.string.lanrenor_txt_131));
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResponseSuccess(String requestCode, Object data) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //点击事件处理；
            case R.id.btnBack:
                this.finish();
                break;
            case R.id.btnStart:
                gotoHeartTest(1);
                break;
            case R.id.btnStop:
                gotoHeartTest(0);
                break;
        }
    }

    /**
     * mValue 1 gives javascript:cmd_D4("1") and 0 gives cmd_D4("0"); the script's return value is
     * written to Bluetooth unchanged.
     */
    private void gotoHeartTest(int mValue) {
        String value = "\"" + mValue + "\"";
        String mCmd = "javascript:cmd_D4(" + value + ")";
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(mCmd, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                BluetoothDeviceManager.getInstance().write(value);
            }
        });
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onRecvNativeMessage(final TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // Other event types get only the base class handling; the hex string of a "0xd4" event
        // goes between single quotes in the script call.
        if (event.eventType.equals("0xd4")) {
            final EventByte eb = (EventByte) event;
            String mCmd = "javascript:paras_cmd('" + eb.hexDataStr + "')";
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(mCmd, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                    // Two characters are dropped from each end and every backslash is removed
                    // before Gson parses the text, so the returned value must be at least four
                    // characters long or substring throws.
                    value = value.substring(2, value.length() - 2);
                    value = value.replace("\\", "");
                    HeartRealData data = new Gson().fromJson(value, HeartRealData.class);
                    // Status 1 shows the rate in red both on the average label and in the main
                    // text.
                    if (data.status == 1) {
                        int heart_rate = data.Heart_rate;
                        txtHeartAvg.setText(heart_rate + "");
                        // The rate maps onto the dial at 1.5 degrees per unit above the 45-degree
                        // base, using integer math: 90 gives 90*270/180 = 135, so the arrow is at
                        // 180; 75 gives 20250/180 = 112 after truncation, so 157.
                        imgHeartArrow.setRotation(45 + heart_rate * 270 / 180);
                        ((TextView) findViewById(R.id.txtHeartValue)).setText(heart_rate + "");
                        ((TextView) findViewById(R.id.txtHeartValue)).setTextColor(0xffff0000);
                    } else if (data.status == 0) {
                        // Status 0 restores the idle gray prompt and arrow position set up in
                        // initView.
                        imgHeartArrow.setRotation(45);
                        ((TextView) findViewById(R.id.txtHeartValue)).setTextColor(0xff888888);
                        ((TextView) findViewById(R.id.txtHeartValue)).setText(getResources().getString(R.string.lanrenor_txt_131));
                    } else {
                        // Any status other than 0 or 1 shows the lanrenor_txt_97 message in dark
                        // gray.
                        imgHeartArrow.setRotation(45);
                        ((TextView) findViewById(R.id.txtHeartValue)).setTextColor(0xff444444);
                        ((TextView) findViewById(R.id.txtHeartValue)).setText(getResources().getString(R.string.lanrenor_txt_97));
                    }
                }
            });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * The arrow and the average label are written from the evaluateJavascript callback for each
     * "0xd4" event.
     */
    private ImageView imgHeartArrow;

    private TextView txtHeartAvg;

}
