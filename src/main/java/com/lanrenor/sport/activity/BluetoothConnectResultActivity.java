/*
 * Shows the outcome of a connection attempt, chosen by the is_connect extra. Success gives success
 * text and image with try-again hidden; failure gives failure text with try-again visible.
 * Try-again reads the device JSON that the search page stored under BLUETOOTH_DEVICE, rebuilds it
 * with Gson and reconnects through BluetoothDeviceManager when the adapter is on. Back closes the
 * page one second later through message 1001, while EVENT_CLOSE_ACTIVITY closes it at once.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.google.gson.Gson;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.vise.baseble.model.BluetoothLeDevice;

/**
 * 连接成功或失败的页面
 */

public class BluetoothConnectResultActivity extends BaseActivity {

    private FrameLayout btnBack;

    /**
     * The is_connect extra; chooses between the success and failure layouts in initView.
     */
    private boolean isConnect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_bluetooth_connect_result, null);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // A missing extra defaults to false, so the failure layout is shown.
        isConnect = getIntent().getBooleanExtra("is_connect", false);
        btnBack = (FrameLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(BluetoothConnectResultActivity.this);
        findViewById(R.id.btnTryAgain).setOnClickListener(this);
        if (isConnect) {
            TextView textView = (TextView) findViewById(R.id.txtRight);
            textView.setText(getString(R.string.ok));
            TextView txtConnectTitle = (TextView) findViewById(R.id.txtConnectTitle);
            txtConnectTitle.setText(getResources().getString(R.string.lanrenor_txt_101));
            TextView txtSubject = (TextView) findViewById(R.id.txtSubject);
            txtSubject.setText(getResources().getString(R.string.lanrenor_txt_102));
            ImageView image = (ImageView) findViewById(R.id.imgConnectResult);
            image.setImageResource(R.mipmap.bluetooth_image03);
            findViewById(R.id.btnTryAgain).setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) findViewById(R.id.txtRight);
            textView.setText(getString(R.string.next));
            TextView txtConnectTitle = (TextView) findViewById(R.id.txtConnectTitle);
            txtConnectTitle.setText(getResources().getString(R.string.lanrenor_txt_103));
            TextView txtSubject = (TextView) findViewById(R.id.txtSubject);
            txtSubject.setText(getResources().getString(R.string.lanrenor_txt_104));
            ImageView image = (ImageView) findViewById(R.id.imgConnectResult);
            image.setImageResource(R.mipmap.bluetooth_image04);
            findViewById(R.id.btnTryAgain).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 1001:
                BluetoothConnectResultActivity.this.finish();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id)
        {
            case R.id.btnBack:
                // The close is deferred one second and happens in the 1001 case of handleMessage.
                mMainHandler.sendEmptyMessageDelayed(1001,1000);
                break;
            case R.id.btnTryAgain:
                //try again
                Gson gson=new Gson();
                // With nothing stored, the empty default makes Gson return null, so the null check
                // below skips connecting.
                String strBle=TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE","");
                BluetoothLeDevice bluetoothLeDevice=gson.fromJson(strBle,BluetoothLeDevice.class);
                // A reconnect is attempted only with the adapter on and a stored device; otherwise
                // the tap does nothing.
                if(mBluetoothAdapter.isEnabled()&&bluetoothLeDevice!=null)
                {
                    showLoading();
                    BluetoothDeviceManager.getInstance().connect(bluetoothLeDevice);
                }
                break;
        }
    }
    @Override
    public void onRecvNativeMessage(TXNativeEvent txNativeEvent)
    {
        super.onRecvNativeMessage(txNativeEvent);
        // Only this event closes the page; any other native event leaves it open.
        if(txNativeEvent.eventType.equals("EVENT_CLOSE_ACTIVITY"))
        {
            //关闭activity
            BluetoothConnectResultActivity.this.finish();
        }

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onResponseSuccess(String tag, Object request) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent response) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent response) {

    }
}
