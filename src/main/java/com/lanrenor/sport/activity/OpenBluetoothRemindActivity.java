/*
 * Shown while Bluetooth is off, this screen offers a back button and a button that opens the
 * system Bluetooth settings. Each time the activity resumes, including on return from those
 * settings, it checks the adapter; once Bluetooth is enabled, it opens BluetoothWelcomeActivity
 * and closes itself. The network, message and scan callbacks required by BaseActivity do nothing
 * here.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.scancheck.BluetoothWelcomeActivity;
import com.tincent.android.event.TXNetworkEvent;

public class OpenBluetoothRemindActivity extends BaseActivity
{
    private FrameLayout btnBack;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected View inflateContentView(){
        return getLayoutInflater().inflate(R.layout.activity_open_bluetooth_remind, null);
    }
    
    @Override
    protected void initView(){
        btnBack = (FrameLayout)findViewById(R.id.btnBack);
        // This activity is the click listener for both buttons, and onClick dispatches on the view
        // id.
        btnBack.setOnClickListener(this);
        
        findViewById(R.id.imgOpen).setOnClickListener(this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // mBluetoothAdapter is not declared here, so it comes from BaseActivity; this check also
        // runs on the first resume, so the screen is skipped if Bluetooth is already on.
        if (mBluetoothAdapter.isEnabled()){
            // 已经打开了
            Intent intent = new Intent(this,BluetoothWelcomeActivity.class);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so pressing back on the welcome
            // screen does not return here.
            finish();
        }
    }
    @Override
    protected void initData(){
        
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btnBack:
            finish();
            break;
        case R.id.imgOpen:
            // Nothing is awaited here; the user's return from settings triggers onResume, which
            // repeats the adapter check.
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
             break;
            
        default:
            break;
        }
    }
    
    @Override
    public void onResponseSuccess(String tag, Object data)
    {
        
    }
    
    @Override
    public void onResponseFailed(TXNetworkEvent event)
    {
        
    }
    
    @Override
    public void onResponseDataEmpty(TXNetworkEvent event)
    {
        
    }
    
    @Override
    public boolean handleMessage(Message msg)
    {
        return false;
    }
    
    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
    {
        
    }

}
