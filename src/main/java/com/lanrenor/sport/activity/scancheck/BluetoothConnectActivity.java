/*
 * Runs the Bluetooth pairing screen: it scans for nearby devices, lists the matching ones together
 * with already bonded devices, connects to the row the user taps, and moves to a calibration
 * screen once the device passes verification. Scanning and screen state are driven by message
 * codes 1001 to 1004 posted to mMainHandler and handled in handleMessage. Scan results and bonded
 * devices are merged into bleListData by MAC address, and that list backs the ListView adapter.
 * Connection progress arrives as native events in onRecvNativeMessage, which updates the status
 * lines and, on verification events, hands off to judoBleConnect.
 */
package com.lanrenor.sport.activity.scancheck;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.BaseActivity;
import com.lanrenor.sport.adapter.BleInfoItemAdapter;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.lanrenor.sport.model.BleInfoBean;
import com.lanrenor.sport.utils.CommAgreement;
import com.google.gson.Gson;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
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
import java.util.Date;
import java.util.Set;

/**
 * Screen state lives in fields shared by the scan callback, the Handler runnables and the event
 * handler, all of which touch the views, so the list and the status lines are only ever changed
 * from these callbacks.
 */
public class BluetoothConnectActivity extends BaseActivity {
    /**
     * The device the user last chose; connectTo sets it and judoBleConnect persists it, so it must
     * be set before any verification event is handled.
     */
    BluetoothLeDevice mbluetoothLeDevice = null;
    /**
     * Drives only the search-icon animation runnable r; the scan-state messages use mMainHandler
     * instead.
     */
    Handler mHandler = new Handler();
    private ListView list_ble_search;
    private BleInfoItemAdapter bleListAdapter;
    /**
     * Rows shown in the list, keyed by MAC address; 1001 replaces it with a new empty list at the
     * start of each scan round.
     */
    private ArrayList<BleInfoBean> bleListData;
    private TextView txtSubItem00, txtSubItem01, txtSubItem02, txtSubItem03;
    /**
     * Index of the tapped row, or -1 when nothing has been chosen; the scan callback reads it to
     * keep the selection mark when it replaces a row.
     */
    private int iposition = -1;
    /**
     * Becomes true once a row is connected, and stays true; status events are shown only while it
     * is true, so events from earlier connections are ignored.
     */
    private boolean bSelectDevice = false;
    private String m_bindMacAddress = "";
    boolean isSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the flag on the application object before anything else so this screen starts
        // from a state the user has not disconnected; the permission check and adapter enable
        // follow.
        LanrenorApplication.isUserBrekenConnect = false;
        bleListData = new ArrayList<>();
        checkBluetoothPermission();
        // Turns the inherited adapter on if it is off; otherwise any existing GATT connection is
        // cleared so the new scan starts without an old link.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled())
            mBluetoothAdapter.enable();
        else
            LanrenorApplication.getInstance().clearBluetoothGatt();

    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_bluetooth_connect, null);
    }

    /**
     * Set the first time code 1003 opens the calibration screen, so a second 1003 cannot start it
     * twice.
     */
    private boolean isopen = false;

    @Override
    protected void initView() {
        // The click listener for btnNextStep is set twice in this method; both calls set the same
        // listener, so this has no added effect.
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNextStep).setOnClickListener(this);
        findViewById(R.id.btnNextStep).setEnabled(true);
        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txtRight)).setText(getString(R.string.scan));
        txtSubItem00 = ((TextView) findViewById(R.id.txtSubItem00));
        txtSubItem01 = ((TextView) findViewById(R.id.txtSubItem01));
        txtSubItem02 = ((TextView) findViewById(R.id.txtSubItem02));
        txtSubItem03 = ((TextView) findViewById(R.id.txtSubItem03));
        // The four status lines start hidden, and each connection step makes one of them visible.
        txtSubItem00.setVisibility(View.INVISIBLE);
        txtSubItem01.setVisibility(View.INVISIBLE);
        txtSubItem02.setVisibility(View.INVISIBLE);
        txtSubItem03.setVisibility(View.INVISIBLE);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnNextStep).setOnClickListener(this);
        findViewById(R.id.btnNextStep).setVisibility(View.GONE);
        //蓝牙设备搜索结果
        list_ble_search = ((ListView) findViewById(R.id.list_ble_search));
        // On a tap the chosen row is marked with isel = 1 and every other row with 0, then the
        // adapter is refreshed and connectTo runs.
        list_ble_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Disables the list for 2000 ms so repeated taps cannot start overlapping connect
                // attempts.
                list_ble_search.setEnabled(false);
                iposition = i;
                // The finally block refreshes the adapter even if updating a row throws.
                try {
                    int isize = bleListData.size();
                    for (int j = 0; j < isize; j++) {
                        if (iposition == j) {
                            bleListData.get(j).data.isel = 1;
                        } else {
                            bleListData.get(j).data.isel = 0;
                        }
                    }
                } catch (Exception ex) {
                } finally {
                    bleListAdapter.setDataList(bleListData);
                    bleListAdapter.notifyDataSetChanged();
                }
                new Handler().postDelayed(() -> list_ble_search.setEnabled(true), 2000);
                connectTo();
            }
        });
        bleListAdapter = new BleInfoItemAdapter(this);
        list_ble_search.setVisibility(View.INVISIBLE);
        list_ble_search.setAdapter(bleListAdapter);
        BusManager.getBus().register(this);
        // Starts the first scan round one second after the views exist, through code 1001.
        mMainHandler.sendEmptyMessageDelayed(1001, 1000);
    }

    /**
     * Stops scanning and connects to the row at iposition; it does nothing while iposition is
     * still -1 or when the list has shrunk below that index after a rescan.
     */
    private void connectTo() {
        if (iposition == -1) {
            return;
        }
        txtSubItem01.setVisibility(View.INVISIBLE);
        txtSubItem02.setVisibility(View.INVISIBLE);
        txtSubItem03.setVisibility(View.INVISIBLE);
        // The upper bound check matters because 1001 can replace bleListData with a shorter list
        // after the row was tapped.
        if (iposition < bleListData.size()) {
            bSelectDevice = true;
            ViseBle.getInstance().stopScan(periodScanCallback);
            findViewById(R.id.btnNextStep).setEnabled(false);
            // Resets the disconnect and verification flags and drops the old GATT link, so the
            // verification events that follow apply only to this device.
            LanrenorApplication.isUserBrekenConnect = false;
            LanrenorApplication.isVeritySuccess = false;
            LanrenorApplication.getInstance().clearBluetoothGatt();
            // For a bonded device this reference is set only when the reflective isConnected call
            // in getBondBleDev succeeded.
            mbluetoothLeDevice = bleListData.get(iposition).data.bluetoothLeDevice;
            try {
                m_bindMacAddress = mbluetoothLeDevice.getAddress();
            } catch (Exception ex) {
            }
            txtSubItem01.setTextColor(Color.DKGRAY);
            txtSubItem01.setText(R.string.lanrenor_txt_291);
            txtSubItem01.setVisibility(View.VISIBLE);
            // Makes one connect attempt now and schedules a single retry after 5000 ms if the
            // device is not connected by then; there is no further retry.
            BluetoothDeviceManager.getInstance().connect(mbluetoothLeDevice);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!BluetoothDeviceManager.getInstance().isConnected(mbluetoothLeDevice)) {
                        BluetoothDeviceManager.getInstance().connect(mbluetoothLeDevice);
                    }
                }
            }, 5000);
        }
    }

    /**
     * On API 23 and later, scanning needs the coarse location permission; if it is refused, or the
     * user asks not to be asked again, the screen closes, and once it is granted Bluetooth is
     * turned on.
     */
    private void checkBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                PermissionManager.instance().request(this, new OnPermissionCallback() {
                    @Override
                    public void onRequestAllow(String permission) {
                        enableBluetooth();
                    }

                    @Override
                    public void onRequestRefuse(String permission) {
                        finish();
                    }

                    @Override
                    public void onRequestNoAsk(String permission) {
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

    /**
     * If Bluetooth is off, asks the user to turn it on with request code 1; otherwise checks for
     * BLE support and only shows a toast when support is missing.
     */
    private void enableBluetooth() {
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
    protected void initData() {


    }

    @Override
    public boolean handleMessage(Message msg) {
        // The message codes form a cycle: 1001 starts a scan round, 1002 ends it after 60 seconds,
        // 1004 refreshes the list after a change, and 1003 opens the next screen after a binding
        // succeeds.
        switch (msg.what) {
            case 1001:  //开始运行时
                // Starts a new round from an empty list and shows the search animation instead of
                // the list.
                bleListData = new ArrayList<BleInfoBean>();
                bleListAdapter.setDataList(bleListData);
                bleListAdapter.notifyDataSetChanged();
                findViewById(R.id.btnNext).setVisibility(View.GONE);
                findViewById(R.id.btnNextStep).setVisibility(View.GONE);
                findViewById(R.id.btnNextStep).setEnabled(true);
                list_ble_search.setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.bluetooth_search)).setVisibility(View.VISIBLE);
                // Clears the GATT link and the ViseBle state before scanning so old connections
                // and caches do not affect the new results.
                LanrenorApplication.getInstance().clearBluetoothGatt();
                ViseBle.getInstance().clear();
                // Bonded devices are merged in 1500 ms after the scan starts, and they are matched
                // against rows that scanning may already have added.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getBondBleDev();  //查询已经配对过的设备
                    }
                }, 1500);
                ViseBle.getInstance().startScan(periodScanCallback);
                // Starts the icon animation 100 ms after the scan starts; it keeps running until
                // 1002 removes it.
                mHandler.postDelayed(r, 100);
                // A tap on btnNext starts another round without cancelling this pending 1002, so
                // an earlier stop message can end a later round early.
                mMainHandler.sendEmptyMessageDelayed(1002, 60000);  //60秒后停止扫描
                break;
            case 1002:
                // Stops the animation and the scan, then shows btnNext so the user can scan again;
                // a toast appears only when nothing was found.
                hideLoading();
                mHandler.removeCallbacks(r);
                ViseBle.getInstance().stopScan(periodScanCallback);
                findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
                if (bleListData.size() <= 0) {
                    findViewById(R.id.btnNextStep).setVisibility(View.GONE);
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_100));
                }
                break;
            case 1003:
                // Hardware versions containing "211." open BluetoothPointer211sActivity and every
                // other version opens the general calibration screen; this screen then finishes
                // either way.
                findViewById(R.id.btnNextStep).setEnabled(false);
                if (!isopen) {
                    isopen = true;
                    //判断  BSW211s届面
                    if (LanrenorApplication.mHardware_Version.contains("211.")) {
                        startActivity(new Intent(BluetoothConnectActivity.this, BluetoothPointer211sActivity.class));
                    } else {
                        startActivity(new Intent(BluetoothConnectActivity.this, BluetoothPointeralibrationActivity.class));
                    }
                }
                finish();
                findViewById(R.id.btnNextStep).setEnabled(true);
                break;
            case 1004:
                // Switches between the search icon and the list based on whether bleListData has
                // rows, applying the change after 500 ms.
                try {
                    if (bleListData.size() > 0) {
                        ((ImageView) findViewById(R.id.bluetooth_search)).setVisibility(View.GONE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                list_ble_search.setVisibility(View.VISIBLE);
                                txtSubItem00.setVisibility(View.VISIBLE);
                                bleListAdapter.setDataList(bleListData);
                                bleListAdapter.notifyDataSetChanged();
                            }
                        }, 500);
                    } else {
                        list_ble_search.setVisibility(View.INVISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageView) findViewById(R.id.bluetooth_search)).setVisibility(View.VISIBLE);
                                txtSubItem00.setVisibility(View.INVISIBLE);
                            }
                        }, 500);
                    }
                } catch (Exception ex) {
                }
                break;
        }
        return false;
    }


    @Override
    public void onResponseSuccess(String tag, Object tData) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent networkEvent) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent networkEvent) {

    }

    /**
     * btnBack goes to the welcome screen when Bluetooth is on and to the open-Bluetooth screen
     * when it is off; btnNext clears the status lines and starts a new round through 1001 after
     * one second.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                ViseBle.getInstance().stopScan(periodScanCallback);
                if (mBluetoothAdapter.isEnabled()) {
                    startActivity(new Intent(BluetoothConnectActivity.this, BluetoothWelcomeActivity.class));
                } else {
                    startActivity(new Intent(BluetoothConnectActivity.this, BluetoothOpenActivity.class));
                }
                finish();
                break;
            case R.id.btnNext:
                txtSubItem00.setVisibility(View.INVISIBLE);
                txtSubItem01.setVisibility(View.INVISIBLE);
                txtSubItem02.setVisibility(View.INVISIBLE);
                txtSubItem03.setVisibility(View.INVISIBLE);
                txtSubItem00.setText("");
                txtSubItem01.setText("");
                txtSubItem02.setText("");
                txtSubItem03.setText("");
                mMainHandler.sendEmptyMessageDelayed(1001, 1000);
                break;
            case R.id.btnNextStep:
                findViewById(R.id.btnNextStep).setEnabled(false);
                Gson gson = new Gson();
                // Restores the device saved by judoBleConnect under BLUETOOTH_DEVICE; if nothing
                // is saved, parsing the default value yields no device, so the not-connected
                // message is shown.
                BluetoothLeDevice device = gson.fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);
                // The same message appears in both failure cases: no saved device or no
                // connection, or connected but not verified. This button only reports problems and
                // never moves on.
                if (device == null || !BluetoothDeviceManager.getInstance().isConnected(device)) {
                    TXToastUtil.getInstatnce().showMessage(R.string.lanrenor_txt_133);
                } else {
                    if (!LanrenorApplication.isVeritySuccess) {
                        TXToastUtil.getInstatnce().showMessage(R.string.lanrenor_txt_133);
                    }
                }
                findViewById(R.id.btnNextStep).setEnabled(true);
                break;
        }
    }

    //查询已经配对过的设备
    private void getBondBleDev() {
        // Adds bonded devices whose names contain "Lanrenor" or "BSW" as rows; unnamed devices are
        // skipped.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        Method method = null;
        try {
            // Looks up the adapter's getConnectionState method by reflection; if it is missing,
            // the exception is logged and the method stays null.
            method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
// 打开权限
        if (method != null)
            method.setAccessible(true);

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (!TextUtils.isEmpty(device.getName())) {
                    if (!device.getName().contains("Lanrenor") && !device.getName().contains("BSW"))
                        continue;
                    try {
                        // A bonded device has no advertisement, so the wrapper is built with an
                        // RSSI of 90, an empty scan record and the current time.
                        BluetoothLeDevice bleDevice = new BluetoothLeDevice(device, 90, new byte[]{}, System.currentTimeMillis());
                        BleInfoBean bleInfoBean = new BleInfoBean();
                        bleInfoBean.data.bleName = bleDevice.getName();
                        bleInfoBean.data.blemac = bleDevice.getAddress();
                        bleInfoBean.data.rssi = bleDevice.getRssi();
                        bleInfoBean.data.isel = 0;
                        Method isConnectedMethod = null;
                        try {
                            // Asks the device through reflection whether it is connected; if
                            // anything in this block throws, the row is still added, but isConnect
                            // and bluetoothLeDevice are left unset.
                            isConnectedMethod = BluetoothDevice.class
                                    .getDeclaredMethod("isConnected", (Class[]) null);
                            // 打开权限
                            if (method != null)
                                method.setAccessible(true);
                            boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                            bleInfoBean.data.isConnect = isConnected;
                            bleInfoBean.data.bluetoothLeDevice = bleDevice;
                        } catch (Exception e) {
                        }
                        // Merge rule: if an existing row's MAC equals or contains this address,
                        // ignoring case and surrounding spaces, that row is replaced; otherwise
                        // the device is appended, so each address appears only once.
                        boolean isCZ = false;
                        if (bleListData.size() > 0) {
                            for (int ii = 0; ii < bleListData.size(); ii++) {
                                if (bleListData.get(ii).data.blemac.trim().toLowerCase().equals(bleDevice.getAddress().toLowerCase().trim()) || bleListData.get(ii).data.blemac.trim().toLowerCase().contains(bleDevice.getAddress().toLowerCase().trim())) {
                                    isCZ = true;
                                    bleListData.set(ii, bleInfoBean);
                                    break;
                                }
                            }
                        }
                        if (!isCZ) {
                            bleListData.add(bleInfoBean);
                        }
                        // Posts a list refresh for every bonded device that is added, so several
                        // 1004 messages can be queued in one round.
                        mMainHandler.sendEmptyMessageDelayed(1004, 100);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        }
    }


    /**
     * Scan filter and merge: each found device is tested for signal strength, then its
     * advertisement is checked, and then it is merged into bleListData by address.
     */
    private ScanCallback periodScanCallback = new ScanCallback(new IScanCallback() {
        @Override
        public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {
            // Drops weak signals: a device at -85 dBm is ignored, while one at -79 dBm passes to
            // the advertisement check.
            if (bluetoothLeDevice.getRssi() <= -80) {
                return;
            }
            ViseLog.i("Founded Scan Device:" + bluetoothLeDevice);
            byte[] scanRecord = bluetoothLeDevice.getScanRecord();
            // Converts the raw scan record to a hex string and keeps only records containing the
            // substring "fffafa", so other BLE devices never appear in the list.
            String scanRecord16 = CommAgreement.bytesToHexString(scanRecord);
            if (!scanRecord16.contains("fffafa")) {
                return;
            }
            boolean isCZ = false;
            int isize = bleListData.size();
            for (int i = 0; i < isize; i++) {
                BleInfoBean bleInfoBean = bleListData.get(i);
                // A known address replaces its row with fresh name, MAC and RSSI, and keeps the
                // row's selection mark if its index is iposition. No 1004 is posted for a replaced
                // row, so the visible list updates only at the next refresh.
                if (bleInfoBean.data.blemac.trim().toLowerCase().equals(bluetoothLeDevice.getAddress().toLowerCase().trim()) || bleInfoBean.data.blemac.trim().toLowerCase().contains(bluetoothLeDevice.getAddress().toLowerCase().trim())) {
                    isCZ = true;
                    bleInfoBean = new BleInfoBean();
                    bleInfoBean.data.bleName = bluetoothLeDevice.getName();
                    bleInfoBean.data.blemac = bluetoothLeDevice.getAddress();
                    bleInfoBean.data.rssi = bluetoothLeDevice.getRssi();
                    bleInfoBean.data.bluetoothLeDevice = bluetoothLeDevice;
                    bleInfoBean.data.isel = iposition == i ? 1 : 0;
                    bleListData.set(i, bleInfoBean);
                    break;
                }
            }
            // A new address is appended with no selection mark, and a list refresh is posted 100
            // ms later.
            if (!isCZ) {
                BleInfoBean bleInfoBean = new BleInfoBean();
                bleInfoBean.data.bleName = bluetoothLeDevice.getName();
                bleInfoBean.data.blemac = bluetoothLeDevice.getAddress();
                bleInfoBean.data.rssi = bluetoothLeDevice.getRssi();
                bleInfoBean.data.isel = 0;
                bleInfoBean.data.bluetoothLeDevice = bluetoothLeDevice;
                bleListData.add(bleInfoBean);
                mMainHandler.sendEmptyMessageDelayed(1004, 100);
            }
        }

        @Override
        public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {
            ViseLog.i("scan finish " + bluetoothLeDeviceStore);
            ViseBle.getInstance().stopScan(periodScanCallback);
            findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        }

        @Override
        public void onScanTimeout() {
            ViseLog.i("scan timeout");
            hideLoading();
            findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
            ViseBle.getInstance().stopScan(periodScanCallback);
        }
    });

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // Status events change the four lines only after a row has been tapped.
        // EVENT_CLOSE_ACTIVITY does nothing here, and goScan only hides the lines.
        if (event.eventType.equals("EVENT_CLOSE_ACTIVITY")) {

        } else if (event.eventType.equals("goScan")) {
            txtSubItem00.setVisibility(View.INVISIBLE);
            txtSubItem01.setVisibility(View.INVISIBLE);
            txtSubItem02.setVisibility(View.INVISIBLE);
            txtSubItem03.setVisibility(View.INVISIBLE);
        } else if (event.eventType.equals("EVENT_PAIRING")) {
            txtSubItem01.setTextColor(Color.LTGRAY);
        } else if (event.eventType.equals("EVENT_CONNECTTING")) {
            if (!bSelectDevice) {

            } else {
                txtSubItem02.setTextColor(Color.DKGRAY);
                txtSubItem02.setText(R.string.lanrenor_txt_114);
                txtSubItem02.setVisibility(View.VISIBLE);
            }
        } else if (event.eventType.equals("EVENT_DISCONNECTED")) {
            if (!bSelectDevice) {

            } else {
                txtSubItem02.setTextColor(Color.RED);
                txtSubItem02.setText(R.string.lanrenor_txt_103);
                txtSubItem02.setVisibility(View.VISIBLE);
            }
        } else if (event.eventType.equals("EVENT_CONNECTED")) {
            if (!bSelectDevice) {

            } else {
                txtSubItem01.setTextColor(Color.BLUE);
                txtSubItem02.setTextColor(Color.GREEN);
                txtSubItem02.setText(R.string.lanrenor_txt_101);
                txtSubItem02.setVisibility(View.VISIBLE);
            }
        } else if (event.eventType.equals("EVENT_DISCOVERSERVICE_SUCCESS")) {
            if (!bSelectDevice) {

            } else {
                txtSubItem02.setTextColor(Color.BLUE);
                txtSubItem02.setText(R.string.lanrenor_txt_101);
                txtSubItem02.setVisibility(View.VISIBLE);
            }
        } else if (event.eventType.equals("EVENT_DISCOVERSERVICE_FAILED")) {
            if (!bSelectDevice) {

            } else {
                txtSubItem02.setTextColor(Color.RED);
                txtSubItem02.setText(R.string.lanrenor_txt_103);
                txtSubItem02.setVisibility(View.VISIBLE);
            }
        } else if (event.eventType.equals("0xa2")) {
            //绑定蓝牙
            judoBleConnect();
        } else if (event.eventType.equals("judo_notlogin")) {
            judoBleConnect();
        } else {
            // Any event type not listed above re-enables btnNextStep and shows btnNext.
            findViewById(R.id.btnNextStep).setEnabled(true);
            findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        }
    }

    private void judoBleConnect() {
        if (!bSelectDevice) {

        } else {
            txtSubItem02.setTextColor(Color.BLUE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (LanrenorApplication.isVeritySuccess) {
                        txtSubItem03.setTextColor(Color.BLUE);
                        txtSubItem03.setText(R.string.lanrenor_txt_293);
                        txtSubItem03.setVisibility(View.VISIBLE);
                        findViewById(R.id.btnNext).setVisibility(View.GONE);
                        findViewById(R.id.btnNextStep).setVisibility(View.GONE);
                    // An existing bound MAC is kept; only an empty one is replaced with the chosen
                    // device's address.
                    if (LanrenorApplication.bindMacAddress.length() <= 0) {
                        LanrenorApplication.bindMacAddress = mbluetoothLeDevice.getAddress();
                    }
                        LanrenorApplication.mDevice=mbluetoothLeDevice;
                        ViseLog.i("--------MAC showConnectedDevice 2-----"+LanrenorApplication.mDevice.getName());
                    //保存当前连接的蓝牙mac地址
                    TXShareFileUtil.getInstance().putString("BLUETOOTH_DEVICE", new Gson().toJson(mbluetoothLeDevice));
                    TXShareFileUtil.getInstance().putString("BINDADDRESS", LanrenorApplication.bindMacAddress);
                    // Appends a timestamped binding entry to cmdMac.txt in the log directory.
                    TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmdMac.txt", TXDateUtil.getSMillon2(new Date()) + "----->（BluetoothConnectActivity 绑定成功）" + " 绑定MAC地址--");
                    mMainHandler.sendEmptyMessageDelayed(1003, 1000);
                } else {
                    txtSubItem03.setTextColor(Color.RED);
                    txtSubItem03.setText(R.string.lanrenor_txt_152);
                    findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnNextStep).setVisibility(View.GONE);
                    txtSubItem03.setVisibility(View.VISIBLE);
                }
            }
            },2000);
        }
    }

    //小图片蓝牙
    int iindex = 2;
    /**
     * Cycles the search icon once per second through image03, image04 and image02. iindex starts
     * at 2, so the runs step it to 3, then 4, then 5; the value 5 falls to the else branch, which
     * shows image02 and resets iindex to 2.
     */
    Runnable r = new Runnable() {
        @Override
        public void run() {
            iindex = iindex + 1;
            if (iindex == 3) {
                ((ImageView) findViewById(R.id.bluetooth_search)).setImageResource(R.mipmap.bluetooth_image03);
            } else if (iindex == 4) {
                ((ImageView) findViewById(R.id.bluetooth_search)).setImageResource(R.mipmap.bluetooth_image04);
            } else {
                ((ImageView) findViewById(R.id.bluetooth_search)).setImageResource(R.mipmap.bluetooth_image02);
                iindex = 2;
            }
            // Posts itself again, so the animation runs until case 1002 removes it from mHandler.
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The hardware back key is swallowed without calling super, so the default back handling
        // never runs; btnBack is the only way to leave this screen that also stops the scan.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
