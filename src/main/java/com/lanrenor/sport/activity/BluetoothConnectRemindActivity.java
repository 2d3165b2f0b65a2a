/*
 * Searches for nearby BLE devices, lists the matching ones and hands the one the user picks to
 * BluetoothDeviceManager to connect. The list is first seeded with bonded devices. Message 1001
 * then clears the list, reloads the bonded devices, starts the ViseBle scan and the search
 * animation, and schedules message 1002 sixty seconds later to stop everything. The scan callback
 * merges hits into bleListData by MAC, and keeps the row marked by iposition selected. iposition
 * is shared by item taps, scan updates and the connect button. Native events decide the outcome:
 * close or connected finishes the page, and any other event re-enables the buttons.
 */
package com.lanrenor.sport.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.R;
import com.lanrenor.sport.adapter.BleInfoItemAdapter;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.lanrenor.sport.model.BleInfoBean;
import com.lanrenor.sport.utils.CommAgreement;
import com.google.gson.Gson;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;
import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;
import com.vise.baseble.utils.BleUtil;
import com.vise.log.ViseLog;
import com.vise.xsnow.event.BusManager;
import com.vise.xsnow.permission.OnPermissionCallback;
import com.vise.xsnow.permission.PermissionManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

/**
 * 提醒连接蓝牙的页面
 */

public class BluetoothConnectRemindActivity extends BaseActivity {

    private FrameLayout btnBack;
    private ListView list_ble_search;

    private BleInfoItemAdapter bleListAdapter;
    /**
     * Rows shown in the list. 1001 replaces this with a new list, which getBondBleDev seeds with
     * bonded devices before scan hits are merged in by MAC.
     */
    private ArrayList<BleInfoBean> bleListData;
    /**
     * Used only for the search animation. The scan messages 1001 and 1002 go through mMainHandler
     * instead.
     */
    Handler mHandler=new Handler();
    /**
     * Index of the tapped row in bleListData, or -1 when none is chosen. 1001 resets it, and scan
     * updates read it to keep isel on the chosen row.
     */
    private int iposition=-1;

    boolean isSearch=false;
    /**
     * A single callback instance is passed to startScan and to every stopScan call, so each stop
     * targets the scan started in 1001.
     */
    private ScanCallback periodScanCallback = new ScanCallback(new IScanCallback() {
        @Override
        public void onDeviceFound(final BluetoothLeDevice bluetoothLeDevice) {
            //扫描到设备
            ViseLog.i("Founded Scan Device:" + bluetoothLeDevice);
            // Hex form of the raw advertisement record; the marker test below runs on this string.
            String strDat=CommAgreement.bytesToHexString(bluetoothLeDevice.getScanRecord());
            if(LanrenorApplication.bindMacAddress.length()>0)
            {
                LanrenorApplication.bindMacAddress.equals(bluetoothLeDevice.getAddress());
            }
            // Only advertisers whose record hex contains this marker are listed; all other hits
            // are ignored.
            if(strDat.contains("fffafa")) {
                //扫描到设备后修改数据源刷新UI
                if(bleListData.size()>0)
                {
                    // Linear search by MAC. A device seen again replaces its row in place, so name
                    // and rssi refresh without duplicate rows. For example, with iposition 2 and a
                    // match at row 2, the new bean gets isel 1.
                    boolean bf=false;
                    for(int i=0;i<bleListData.size();i++)
                    {
                        if(bleListData.get(i).data.blemac.equals(bluetoothLeDevice.getAddress()))
                        {
                            bf=true;
                            // The replacement bean is built fresh, so fields not set here, such as
                            // isConnect from getBondBleDev, are not carried over from the old row.
                            BleInfoBean bleInfoBean=new BleInfoBean();
                            bleInfoBean.data.bleName=bluetoothLeDevice.getName();
                            bleInfoBean.data.blemac=bluetoothLeDevice.getAddress();
                            bleInfoBean.data.rssi=bluetoothLeDevice.getRssi();
                            bleInfoBean.data.bluetoothLeDevice=bluetoothLeDevice;
                            if(iposition==i){
                                bleInfoBean.data.isel=1;
                            }else{
                                bleInfoBean.data.isel=0;
                            }
                            bleListData.set(i,bleInfoBean);
                            break;
                        }
                    }
                    if(!bf) {
                        // Unseen MAC: appended unselected at the end, so existing indices and
                        // iposition stay valid.
                        BleInfoBean bleInfoBean=new BleInfoBean();
                        bleInfoBean.data.bleName=bluetoothLeDevice.getName();
                        bleInfoBean.data.blemac=bluetoothLeDevice.getAddress();
                        bleInfoBean.data.rssi=bluetoothLeDevice.getRssi();
                        bleInfoBean.data.isel=0;
                        bleInfoBean.data.bluetoothLeDevice=bluetoothLeDevice;
                        bleListData.add(bleInfoBean);
                    }
                }else{
                    // The first hit on an empty list goes straight in, since there is nothing to
                    // match against.
                    BleInfoBean bleInfoBean=new BleInfoBean();
                    bleInfoBean.data.bleName=bluetoothLeDevice.getName();
                    bleInfoBean.data.blemac=bluetoothLeDevice.getAddress();
                    bleInfoBean.data.rssi=bluetoothLeDevice.getRssi();
                    bleInfoBean.data.isel=0;
                    bleInfoBean.data.bluetoothLeDevice=bluetoothLeDevice;
                    bleListData.add(bleInfoBean);
                }
                // The first listed hit swaps the search image for the list.
                list_ble_search.setVisibility(View.VISIBLE);
                ImageView imgView=(ImageView)findViewById(R.id.bluetooth_search);
                imgView.setVisibility(android.view.View.GONE);
                bleListAdapter.setDataList(bleListData);
                bleListAdapter.notifyDataSetChanged();

            }
        }

        @Override
        public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {
            //扫描结束
            ViseLog.i("scan finish " + bluetoothLeDeviceStore);
            // On a normal finish the scan is stopped and the scan button shown again; the list and
            // the selection stay as they are.
            ViseBle.getInstance().stopScan(periodScanCallback);
            findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        }

        @Override
        public void onScanTimeout() {
            //扫描结束
            ViseLog.i("scan timeout");
            // On timeout the page gives up: it opens the result page with is_connect false and
            // closes itself.
            hideLoading();
            findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
            ViseBle.getInstance().stopScan(periodScanCallback);
            //跳转到失败的页面
            Intent successIntent=new Intent(BluetoothConnectRemindActivity.this,BluetoothConnectResultActivity.class);
            successIntent.putExtra("is_connect",false);
            startActivity(successIntent);
            BluetoothConnectRemindActivity.this.finish();
        }
    });
    /**
     * Animation frame counter, starting at 2 so the first run shows frame 03.
     */
    int iindex=2;
    /**
     * Cycles the search image once per second through 03, 04, 02 and back. At 5 the else branch
     * shows 02 and resets to 2. It reposts itself until the 1002 case removes it from mHandler.
     */
    Runnable animRunnable=new Runnable() {
        @Override
        public void run() {
            iindex++;
            if(iindex==3)
            {
                ImageView imgView=(ImageView)findViewById(R.id.bluetooth_search);
                imgView.setImageResource(R.mipmap.bluetooth_image03);
            }else if(iindex==4)
            {
                ImageView imgView=(ImageView)findViewById(R.id.bluetooth_search);
                imgView.setImageResource(R.mipmap.bluetooth_image04);
            }else{
            ImageView imgView=(ImageView)findViewById(R.id.bluetooth_search);
            imgView.setImageResource(R.mipmap.bluetooth_image02);
            iindex=2;
            }
            mHandler.postDelayed(this,1000);
        }
    };
    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_bluetooth_connect_remind, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanrenorApplication.isUserBrekenConnect=false;
        bleListData=new ArrayList<BleInfoBean>();
        // If the adapter exists but is off, it is switched on and the bonded preload is skipped.
        // Otherwise GATT state is cleared and bonded devices are added to the fresh list.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        } else {
            //清空
            LanrenorApplication.getInstance().clearBluetoothGatt();
            getBondBleDev();
        }
        // Runs after the adapter step, so enableBluetooth sees the current adapter state.
        checkBluetoothPermission();
    }
    @Override
    protected void initData() {


    }
    @Override
    protected void initView() {
        btnBack = (FrameLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(BluetoothConnectRemindActivity.this);
        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.txtRight);
        textView.setText(getString(R.string.scan));
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnConnect).setOnClickListener(this);


        findViewById(R.id.btnConnect).setVisibility(View.GONE);
        list_ble_search=(ListView)findViewById(R.id.list_ble_search);
        // Marks only the tapped row with isel 1 and all others 0. The finally block refreshes the
        // adapter and reveals the connect button even if the loop throws.
        list_ble_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                iposition=i;
                try{
                    for(int ii=0;ii<bleListData.size();ii++)
                    {
                        if(iposition==ii){
                            bleListData.get(ii).data.isel=1;
                        }else{
                            bleListData.get(ii).data.isel=0;
                        }
                    }
                }catch (Exception ex){

                }finally {
                    bleListAdapter.setDataList(bleListData);
                    bleListAdapter.notifyDataSetChanged();

                    findViewById(R.id.btnConnect).setVisibility(View.VISIBLE);
                }
            }
        });
        bleListAdapter=new BleInfoItemAdapter(BluetoothConnectRemindActivity.this);
        list_ble_search.setVisibility(View.GONE);
        list_ble_search.setAdapter(bleListAdapter);
        // Registers the page on the bus that delivers the connection events handled in
        // onRecvNativeMessage.
        BusManager.getBus().register(this);
        // The first scan starts one second after setup, through the 1001 case of handleMessage.
        mMainHandler.sendEmptyMessageDelayed(1001,1000);
    }

    /**
     * 检验蓝牙权限
     */
    private void checkBluetoothPermission() {
        // Below API 23 no runtime request is made. From 23 on, coarse location must be granted
        // before enableBluetooth runs; a refusal or a never-ask answer closes the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //校验是否已具有模糊定位权限
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                PermissionManager.instance().request(this, new OnPermissionCallback() {
                    @Override
                    public void onRequestAllow(String permissionName) {
                        enableBluetooth();
                    }

                    @Override
                    public void onRequestRefuse(String permissionName) {
                        finish();
                    }

                    @Override
                    public void onRequestNoAsk(String permissionName) {
                        finish();
                    }
                }, Manifest.permission.ACCESS_COARSE_LOCATION);
            } else {
                enableBluetooth();
            }
        } else {
            enableBluetooth();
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
    /**
     * 开启蓝牙
     */
    private void enableBluetooth() {
        // If BLE is off, BleUtil is asked to enable it with request code 1. If it is on but
        // unsupported, a toast is shown and nothing else happens.
        if (!BleUtil.isBleEnable(this)) {
            BleUtil.enableBluetooth(this, 1);
        } else {
            boolean isSupportBle = BleUtil.isSupportBle(this);
            BleUtil.isBleEnable(this);
            if (!isSupportBle) {
                TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_158));
                return;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            // Stops the scan 60 seconds after it started, covering scans where onScanFinish is not
            // called. It also halts the animation and shows connect only when at least one row
            // exists; otherwise a toast is shown.
            case 1002:
                //scan finish方法不调用时，超时后执行
                hideLoading();
                mHandler.removeCallbacks(animRunnable);
                ViseBle.getInstance().stopScan(periodScanCallback);
                findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
                if(bleListData.size()<=0)
                {
                    findViewById(R.id.btnConnect).setVisibility(View.GONE);
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_100));
                }else{
                    findViewById(R.id.btnConnect).setVisibility(View.VISIBLE);
                }
                break;
            case 1001:
                //扫描
                bleListData=new ArrayList<BleInfoBean>();
                iposition=-1;
                bleListAdapter.setDataList(bleListData);
                bleListAdapter.notifyDataSetChanged();

                findViewById(R.id.btnNext).setVisibility(View.GONE);
                findViewById(R.id.btnConnect).setVisibility(View.GONE);
                findViewById(R.id.btnConnect).setEnabled(true);
                list_ble_search.setVisibility(View.GONE);
                findViewById(R.id.bluetooth_search).setVisibility(View.VISIBLE);
                // GATT and ViseBle state are cleared before the bonded devices are reloaded and
                // scanning restarts.
                LanrenorApplication.getInstance().clearBluetoothGatt();
                ViseBle.getInstance().clear();
                getBondBleDev();
                ViseBle.getInstance().startScan(periodScanCallback);
                mHandler.postDelayed(animRunnable,100);
                // Schedules the matching stop 60000 ms after this scan starts.
                mMainHandler.sendEmptyMessageDelayed(1002,60000);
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
                // The scan is stopped before leaving so the callback no longer touches this page.
                ViseBle.getInstance().stopScan(periodScanCallback);
                BluetoothConnectRemindActivity.this.finish();
                break;
            case R.id.btnNext:
                //scan
                mMainHandler.sendEmptyMessageDelayed(1001,1000);
                break;
            case R.id.btnConnect:
                //connect

                if(iposition==-1)
                {
                    return;
                }
                // A rescan clears iposition, so only a row tapped in the current list connects.
                if(iposition<bleListData.size()){
                    // Scanning stops and connect is disabled while loading shows.
                    // onRecvNativeMessage later either closes the page or re-enables the button.
                    ViseBle.getInstance().stopScan(periodScanCallback);
                    findViewById(R.id.btnConnect).setEnabled(false);
                    showLoading();
                    BluetoothLeDevice bluetoothLeDevice = bleListData.get(iposition).data.bluetoothLeDevice;
                    // The chosen device is stored as Gson JSON under BLUETOOTH_DEVICE, where the
                    // result page's try-again reads it back.
                    String strBleDev = new Gson().toJson(bluetoothLeDevice);
                    TXShareFileUtil.getInstance().putString("BLUETOOTH_DEVICE",strBleDev);
                    if(LanrenorApplication.bindMacAddress.length()>0)
                    {
                        LanrenorApplication.bindMacAddress=bluetoothLeDevice.getAddress();
                    }else{
                        LanrenorApplication.bindMacAddress=bluetoothLeDevice.getAddress();
                    }
                    BluetoothDeviceManager.getInstance().connect(bluetoothLeDevice);
                }
                break;
        }
    }

    /**
     * Adds bonded devices whose name contains "Lanrenor" or "BSW" to bleListData. Each gets a fixed
     * rssi of 90 and an empty scan record.
     */
    private void getBondBleDev(){
        //获取所有已配对的蓝牙设备列表
        Set<BluetoothDevice> bondDevices = mBluetoothAdapter.getBondedDevices();
        // getConnectionState is looked up by reflection and made accessible. A
        // NoSuchMethodException is only logged and leaves it null.
        Method connectState = null;
        try {
            connectState = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (connectState != null) {
            connectState.setAccessible(true);
        }

        if(bondDevices.size()>0){
            for (BluetoothDevice device : bondDevices) {
                BleInfoBean bleInfoBean;
                BluetoothLeDevice bleDevice;
                // Unnamed bonded devices are skipped before the name filter, so getName is never
                // dereferenced when it is empty.
                if(!TextUtils.isEmpty(device.getName())){
                    if(device.getName().contains("Lanrenor")||device.getName().contains("BSW")){
                        try{
                            bleDevice = new BluetoothLeDevice(device, 90,new byte[0],System.currentTimeMillis());
                            bleInfoBean=new BleInfoBean();
                            bleInfoBean.data.bleName=bleDevice.getName();
                            bleInfoBean.data.blemac=bleDevice.getAddress();
                            bleInfoBean.data.rssi=bleDevice.getRssi();
                            bleInfoBean.data.isel=0;
                            boolean bcon=false;
                            // isConnected is called by reflection. Any failure here or in building
                            // the device drops only this device, because the catch is inside the
                            // loop.
                            bcon = (Boolean) BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null).invoke(device, (Object[]) null);
                            bleInfoBean.data.isConnect=bcon;
                            bleInfoBean.data.bluetoothLeDevice=bleDevice;
                            bleListData.add(bleInfoBean);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }
    @Override
    public void onRecvNativeMessage(TXNativeEvent txNativeEvent)
    {
        super.onRecvNativeMessage(txNativeEvent);
        // EVENT_CLOSE_ACTIVITY or EVENT_CONNECTED closes the page. Any other native event undoes
        // the connect-button disable and shows the scan button, so the user can retry.
        if(txNativeEvent.eventType.equals("EVENT_CLOSE_ACTIVITY")||txNativeEvent.eventType.equals("EVENT_CONNECTED"))
        {
            //关闭activity
            BluetoothConnectRemindActivity.this.finish();
        }else {
            //未成功连接，按钮可点
            findViewById(R.id.btnConnect).setEnabled(true);
            findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        }
    }
}
