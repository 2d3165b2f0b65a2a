/*
 * Runs the main tabbed screen and also acts as the phone-side controller for a paired BLE
 * wearable. It finds or reconnects the bound device, runs the verify and bind handshake, syncs
 * time, profile and settings, and forwards incoming calls and notifications to the device. Each
 * device command is built by calling a JavaScript function (cmd_XX) in the WebView held by
 * BluetoothDeviceManager, and the returned string is written to the device. Device replies arrive
 * as TXNativeEvent/EventByte events whose hex payload the same script parses into JSON beans.
 * Timed steps are chained through message codes on mMainHandler, and state is shared through
 * static fields of the application class and TXShareFileUtil keys such as BLUETOOTH_DEVICE,
 * USER_CODE and BIND_CODE.
 */
package com.lanrenor.sport.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.telecom.Connection;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TabHost;
import android.widget.Toast;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.adapter.MainTabFragmentAdapter;
import com.lanrenor.sport.extevents.LanrenorCommunicationService;
import com.lanrenor.sport.factory.GeneralRequestFactory;
import com.lanrenor.sport.factory.VersionRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.lanrenor.sport.model.BaseBean;
import com.lanrenor.sport.model.ClockListBean;
import com.lanrenor.sport.model.CmdResultBean;
import com.lanrenor.sport.model.EventByte;
import com.lanrenor.sport.model.HeartSetBean;
import com.lanrenor.sport.model.NotifyBean;
import com.lanrenor.sport.model.NotifyData;
import com.lanrenor.sport.model.SedentaryBean;
import com.lanrenor.sport.model.UserInfoBean;
import com.lanrenor.sport.model.VersionBean;
import com.lanrenor.sport.utils.AppUtils;
import com.lanrenor.sport.utils.ClsUtils;
import com.lanrenor.sport.utils.CommAgreement;
import com.lanrenor.sport.utils.GetPhoneUserName;
import com.lanrenor.sport.utils.NotificationListener;
import com.lanrenor.sport.utils.PermissionUtils;
import com.lanrenor.sport.utils.ServiceUtils;
import com.lanrenor.sport.utils.TipHelper;
import com.lanrenor.sport.utils.amaplocation.LocationService;
import com.lanrenor.sport.utils.amaplocation.LocationStatusManager;
import com.lanrenor.sport.utils.amaplocation.Utils;
import com.lanrenor.sport.view.CommomDialog;
import com.google.gson.Gson;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXSysInfoUtils;
import com.tincent.android.utils.TXToastUtil;
import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Activity whose handleMessage, onRecvNativeMessage and onResponseSuccess overrides form three
 * dispatch tables: handler codes for timed steps, EventBus events for device replies and app
 * signals, and request tags for server responses. Most flows hop between them; for example, the
 * EVENT_CONNECTED event schedules code 1020, which sends A2, and the 0xa2 reply that follows sends
 * A1.
 */
public class MainActivity extends BaseActivity implements
         TabHost.OnTabChangeListener
        , ViewPager.OnPageChangeListener
{
    /**
     * The bottom tab strip and viewPagerMain stay in step through onTabChanged and onPageSelected,
     * so tab index i and adapter page i must refer to the same screen.
     */
    private TabHost tabHost;

    private ViewPager viewPagerMain;

    /**
     * Action whose "result" extra the receiver writes to a per-day location file; it is registered
     * in registerBoradcastReceiver along with the phone and SMS actions.
     */
    public static final String RECEIVER_ACTION = "location_in_background";

    /**
     * Notification currently being delivered. Case 9001 takes it from the tail of notifyDataArr,
     * and the 0xAB reply handler later reads its from, user and content fields when the device
     * asks for them, so it must stay set until that exchange ends.
     */
    private NotifyBean notifyBean ;

    /**
     * Pending notifications, consumed from the end (index size-1), so an appended message is the
     * next one sent. Ring events are inserted one slot before the tail when two or more items
     * wait. Entries older than 15 s are dropped when they reach the tail.
     */
    private ArrayList<NotifyBean> notifyDataArr = new ArrayList<>();

    /**
     * Request parsed from the latest 0xAB reply. Cases 1001, 1003 and 1004 mutate it across chunks
     * (contents, pack_id, endpack) and hand it to ring() each time.
     */
    private NotifyData notifyFromWatch ;

    /**
     * Full text of the field being split into chunks; currentLength below is the offset of the
     * next chunk and is reset to 0 once the last chunk is sent.
     */
    private String currentContent = "";

    /**
     * Set true once the scan callback has connected to a device, so later results from the same
     * scan are ignored. Every path that starts a scan sets it back to false first.
     */
    boolean isSearch = false;

    /**
     * Device deserialized by Gson from the BLUETOOTH_DEVICE preference. It is re-read in many
     * places because the scan callback overwrites that preference and the 0xa3 reply clears it; it
     * is null when nothing usable is stored.
     */
    private BluetoothLeDevice bluetoothLeDeviceLe;


    private int currentLength = 0;

    private Intent serviceIntent = null;

    private int icountReconnect = 0;

    /**
     * Chunk size, in characters, for notification text sent to the device. For example, "Hello" (5
     * characters) goes out as "Hel" with endpack 0, then "lo" with endpack 1.
     */
    private int iMsgPackage = 3;

    /**
     * Actions used for the sent and delivered PendingIntents in sendSMS; the receiver registers
     * both so the result of each SOS text part is logged.
     */
    String SENT_SMS_ACTION  = "SENT_SMS_ACTION";
    String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";


    /**
     * Latest parsed app-version response; onResponseSuccess replaces it and the update dialog
     * reads its download_url when the user confirms.
     */
    private VersionBean versionBean;

    /**
     * Handler used only to release the find-phone wake lock 10 s after case 9003 acquires it.
     */
    private Handler mTimeHandler = new Handler();

    private Connection mLocationServiceConn = null;

    /**
     * 手机接收来电广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        // Dispatches on the intent action. All registered actions except PHONE_STATE have their
        // own branch, so the final else handles call-state changes.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            // Result data of the broadcast, read up front but only used in the two SMS result log
            // lines.
            final String outgoingNumberPhone = getResultData();

            Log.d("Main Handler", "BroadcastReceiver action: " + action);
            if (action.equals(RECEIVER_ACTION)) {
                final String result = intent.getStringExtra("result");
                Log.d("Main Handler", "RECEIVER_ACTION getResultData: " + result);

                // The bind code becomes part of the file name, with '@' replaced by '#'. For
                // example, bind code "ab@cd" gives CACHE_DIR + "ab#cd_LOCATION_" + today + ".txt".
                String bindCode = TXShareFileUtil.getInstance().getString("BIND_CODE","");
                if (bindCode.contains("@"))
                    bindCode = bindCode.replace("@", "#");

                String filename = Constants.CACHE_DIR + bindCode +"_LOCATION_"+ TXDateUtil.getToDay(System.currentTimeMillis()) + ".txt";
                TXFileUtils.writeFileSdcard(filename, result);

            } else if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
                final String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                Log.d("PhoneStateReceiver", "PhoneStateReceiver EXTRA_PHONE_NUMBER: " + number);

            } else if (action.equals(SENT_SMS_ACTION)){
                Log.d("" + SENT_SMS_ACTION, "Message result>>>" + outgoingNumberPhone);

            } else  if (action.equals(DELIVERED_SMS_ACTION)) {
                    Log.d("" + DELIVERED_SMS_ACTION, "Message result>>>" + outgoingNumberPhone);

            }else if (action.equals("android.call.test.action.log")){

                // Builds a sample call-style notification from string resources and posts it on
                // EventBus, so it reaches onRecvNativeMessage and the notification queue just like
                // a real one.
                NotifyBean bean =   new NotifyBean("");
                bean.notify.hite_type = "0";
                bean.notify.from = getString(R.string.lanrenor_txt_157);
                bean.notify.user = getString(R.string.lanrenor_txt_157);
                bean.notify.content = getString(R.string.lanrenor_txt_49);
                EventBus.getDefault().post(bean);

            } else if (action.equals("com.location.upload.lanrenor.log")) {

                // The location upload event is only posted for a logged-in user, meaning a
                // non-empty USER_CODE; the 9004 step sends this action on every version check.
                if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                    return;

                EventBus.getDefault().post(new TXNativeEvent("uploadLocationData"));

            } else {

                // EXTRA_STATE is read from the phone-state broadcast; the ringing check below
                // compares it ignoring case.
                final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

                Log.d("PhoneStateReceiver", "PhoneStateReceiver onReceive state: " + state);

                if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {

                    // The bean is created with type "ring", which sends it down the call branch of
                    // onRecvNativeMessage rather than the message branch.
                    NotifyBean bean =   new NotifyBean("ring");

                    try {

                        String permission = "android.permission.READ_CONTACTS";
                        boolean isPermiss = PermissionUtils.checkPermission(context,permission);
                        Log.d("PermissionUtils","checkPermission isPermiss:"+isPermiss);

                        String extraIncomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                        Log.d("PhoneStateReceiver", "PhoneStateReceiver onReceive intent: " + intent.getExtras().toString());

                        Set<String> set = intent.getExtras().keySet();

                        for (Iterator it = set.iterator(); it.hasNext();) {
                            String string = (String)it.next();
                            Log.d("PhoneStateReceiver", "PhoneStateReceiver onReceive string2: " + string);
                        }


                        Log.d("PhoneStateReceiver", "PhoneStateReceiver onReceive extraIncomingNumber: " + extraIncomingNumber);
                        // Sets the application's isGetRing flag as soon as a ringing state is
                        // seen, before the caller is resolved.
                        LanrenorApplication.isGetRing = true;

                        bean.notify.hite_type = "0" ;
                        bean.notify.from = getString(R.string.lanrenor_txt_157);

                        // Resolves the caller shown on the device. A contact name is used when
                        // lookup returns a non-empty one; otherwise the raw number is used,
                        // including when lookup throws. If there is no number, user stays empty.
                        if (extraIncomingNumber != null && extraIncomingNumber.length() > 0) {

                            try {

                                String userName = GetPhoneUserName.getContentUserName(MainActivity.this, extraIncomingNumber);
                                if (userName != null && userName.length() > 0) {
                                    bean.notify.user = userName;

                                } else {
                                    bean.notify.user = extraIncomingNumber;

                                }
                            } catch (Exception ex) {

                                bean.notify.user = extraIncomingNumber;

                            }

                        } else {
                            bean.notify.user = "";

                        }

                        // The content field always carries the number, even when the user field
                        // holds a contact name, so the device can show both.
                        bean.notify.content = extraIncomingNumber;
                        EventBus.getDefault().post(bean);

                    } catch (Exception e) {

                    }


                } else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE) || state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                   BluetoothDeviceManager.getInstance().write("\"6606AB01000000FF17\"");
                }
            }
        }
    };


    @Override
    protected View inflateContentView() {


        // Base-class hook that supplies the root layout; the tab host and view pager looked up in
        // initView must exist in it.
        return getLayoutInflater().inflate(R.layout.activity_main, null);
    }

    @Override
    protected void initView() {
        // Registration here pairs with unregisterBoradcastReceiver in onDestroy, which keeps call
        // and location broadcasts arriving for the whole life of the screen.
        registerBoradcastReceiver();

        // Posts EVENT_CLOSE_ACTIVITY to EventBus subscribers as the main screen comes up, and
        // records that the first start has passed.
        TXNativeEvent ev = new TXNativeEvent("EVENT_CLOSE_ACTIVITY");
        EventBus.getDefault().post(ev);

        TXShareFileUtil.getInstance().putBoolean("IS_FIRST_START",false);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        viewPagerMain = (ViewPager) findViewById(R.id.viewPagerMain);
        // setup() must run before addTab because the TabHost is looked up by id rather than hosted
        // by a TabActivity.
        tabHost.setup();
        tabHost.setOnTabChangedListener(this);
        // 获取导航底部的选项卡布局
        tabHost.addTab(tabHost
                .newTabSpec("Home")
                .setIndicator(
                        getLayoutInflater().inflate(R.layout.tab_home, null))
                .setContent(android.R.id.tabcontent));
        //历史数据
        tabHost.addTab(tabHost
                .newTabSpec("History")
                .setIndicator(
                        getLayoutInflater().inflate(R.layout.tab_history_data, null))
                .setContent(android.R.id.tabcontent));

        // 设备信息
        tabHost.addTab(tabHost
                .newTabSpec("MyDevice")
                .setIndicator(
                        getLayoutInflater().inflate(R.layout.tab_my_device, null))
                .setContent(android.R.id.tabcontent));

        // 个人信息
        tabHost.addTab(tabHost
                .newTabSpec("Personal")
                .setIndicator(
                        getLayoutInflater().inflate(R.layout.tab_personal, null))
                .setContent(android.R.id.tabcontent));

        // The tabs are added in the order Home, History, MyDevice, Personal, Sport; indices 0 to 4
        // must match the page order of MainTabFragmentAdapter.
        tabHost.addTab(tabHost
                .newTabSpec("Sport")
                .setIndicator(
                        getLayoutInflater().inflate(R.layout.tab_sport, null))
                .setContent(android.R.id.tabcontent));

        // 设置默认选项卡
        tabHost.setCurrentTab(0);
        // With five pages, an offscreen limit of 4 keeps every page alive whichever one is shown,
        // so switching tabs never recreates fragments.
        viewPagerMain.setAdapter(new MainTabFragmentAdapter(getSupportFragmentManager()));
        viewPagerMain.addOnPageChangeListener(this);
        viewPagerMain.setOffscreenPageLimit(4);

        // The reconnect text view is handled in onClick. The cached device is loaded here so that
        // later code has a value before isConnect or reConnect refresh it.
        findViewById(R.id.txtReconnect).setOnClickListener(this);
        bluetoothLeDeviceLe = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE",""),BluetoothLeDevice.class);


    }


    @Override
    protected void initData() {

    }


    /**
     * Guards onResume so that verification (code 1020) is scheduled once per foreground session;
     * onStop clears it only when the whole app has left the foreground.
     */
    private boolean isActive;

    /**
     * Returns true only when a reconnect to the stored device has been scheduled. It returns false
     * with no bound MAC, when the device is already connected, when the stored device has no
     * address, or when the system has no bond, in which case isConnect takes over.
     */
    private boolean reConnect(){

        ViseLog.i("reConnect");
        if(LanrenorApplication.bindMacAddress == null)
            return false;

        if (LanrenorApplication.bindMacAddress.length() <= 0)
            return false;



        // getBondBleDevFromMac returns 1 or 0; without a system bond the stored device is not
        // connected directly, and isConnect decides between the bonded-list path and a scan.
        int isBond = getBondBleDevFromMac(LanrenorApplication.bindMacAddress);
        if (isBond <= 0){
            isConnect();
            return false;
        }


        String bluetoothDevice = TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", "");
        bluetoothLeDeviceLe = new Gson().fromJson(bluetoothDevice, BluetoothLeDevice.class);


        if (bluetoothLeDeviceLe != null && (bluetoothLeDeviceLe.getAddress() != null)) {

            if(!BluetoothDeviceManager.getInstance().isConnected(bluetoothLeDeviceLe)) {

                // The GATT is cleared first, and connect runs 200 ms later on a fresh Handler
                // instead of in the same pass.
                LanrenorApplication.getInstance().clearBluetoothGatt();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothDeviceManager.getInstance().connect(bluetoothLeDeviceLe);

                    }
                }, 200);

                return true;
            }
        }

        return false;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // For a logged-in user this fetches profile data; the "user_info" response stores it and
        // then sends the A2 verification.
        if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE",""))){
            getUserInfo();
        }



        if(LanrenorApplication.bindMacAddress == null)
            return;


         if (LanrenorApplication.bindMacAddress.length() <= 0)
             return;


        // The stored device is re-read because a scan or an unbind may have changed the preference
        // since the last resume.
        bluetoothLeDeviceLe = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);

        // Verification is only re-run when Bluetooth is on, the stored device is connected, this
        // session has not done it yet and no history transfer is in progress.
        if (mBluetoothAdapter.isEnabled() && bluetoothLeDeviceLe != null  &&  BluetoothDeviceManager.getInstance().isConnected(bluetoothLeDeviceLe))
        {
            if (!isActive && !LanrenorApplication.isGetWatchData ) {
                // Clearing isVeritySuccess marks the link as not yet verified until the 0xa1 reply
                // sets it again; code 1020 then starts the handshake 1 s later.
                LanrenorApplication.isVeritySuccess = false;
                isActive = true;
                mMainHandler.sendEmptyMessageDelayed(1020, 1000);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // isActive is only reset when no process of the app is in the foreground, so moving to
        // another screen of the app does not trigger a second verification on return.
        if ( !isAppOnForeground()) {
            isActive = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedCheck = true;
        versionBean = new VersionBean();
        notifyDataArr = new ArrayList<>();

        // Attempts a connection right away, then asks the auto-start receiver about location and
        // applies the PATH_LINE setting to the location service.
        isConnect();
        sentBroadcast("com.autorun.location.service.toberny",getPackageName() + ".extevents.LanrenorAutoStartReceiver");
        // The watchdog runnable first runs 30 000 ms after creation, then reschedules itself every
        // 10, 20 or 30 s depending on link state.
        mhandler.postDelayed(mRunnable, 30*1000);
        // 10*1000*3 = 30 000 ms, so the version check and the location-upload broadcast happen 30
        // s after creation.
        mMainHandler.sendEmptyMessageDelayed(9004,10*1000*3);

        // A running communication service is stopped while this screen is active; onDestroy later
        // sends the broadcast that concerns that service.
        if (ServiceUtils.isServiceRunning2(getApplicationContext(),getPackageName() + ".extevents.LanrenorCommunicationService")){
            stopDeviceCommunicationService();
        }

    }


    /**
     * Reads the secure setting that lists enabled notification listeners and opens the listener
     * settings screen only if this app's NotificationListener is absent and call or message
     * reminders are on. An empty setting leaves things as they are.
     */
    private void checkNotificationSetting() {
        final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            if (!flat.contains(NotificationListener.class.getName())) {

                if (TXShareFileUtil.getInstance().getBoolean("CALL_REMIND_STATUS",false)||TXShareFileUtil.getInstance().getBoolean("MSG_REMIND_STATUS",false)) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivity(intent);
                }

            }
        }
    }

    private void stopDeviceCommunicationService() {
        // Both branches stop the communication service with the same intent, whatever the SDK
        // level.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            Intent intent = new Intent(this, LanrenorCommunicationService.class);
            stopService(intent);
        } else {
            Intent intent = new Intent(this, LanrenorCommunicationService.class);
            stopService(intent);
        }

    }

    private void startDeviceCommunicationService() {

        // Above API 25 a background start needs startForegroundService, and the started service
        // must then promote itself to the foreground.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {

            startForegroundService(new Intent(this, LanrenorCommunicationService.class));
        } else {
            startService(new Intent(this, LanrenorCommunicationService.class));
        }

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 判断手环连接情况
     */
    private void isConnect() {

        // Main connect decision. It returns early when the user disconnected on purpose (set by
        // the 0xa3 unbind reply and cleared on login or by code 1020) or when no device is bound.
        // Otherwise it resumes an unfinished firmware update, connects or verifies the stored
        // device, or falls back to the bonded list and a scan.
        if (LanrenorApplication.isUserBrekenConnect)
            return;


        if (LanrenorApplication.bindMacAddress == null) {

            return;
        }
        if (LanrenorApplication.bindMacAddress.length() <= 0) {

            ViseLog.e("isConnect：未绑定设备");
            return;
        }

        // Coarse location is requested with request code 1 because BLE scanning needs it. The
        // request is asynchronous, so the checks below run without waiting, and
        // onRequestPermissionsResult only reacts to code 0.
        ViseLog.e("isConnect check");

        //添加定位权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //若没有授权就去请求用户授权
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }

        int isBond = getBondBleDevFromMac(LanrenorApplication.bindMacAddress);

        String bluetoothDevice =   TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE","");
        bluetoothLeDeviceLe = new Gson().fromJson(bluetoothDevice,BluetoothLeDevice.class);

        ViseLog.setTag("isConnect").i(bluetoothLeDeviceLe==null?"null22":bluetoothLeDeviceLe.getFirstTimestamp());

        if(mBluetoothAdapter.isEnabled())
        {
            // The direct path needs a stored device with an address and a system bond to the bound
            // MAC.
            if (bluetoothLeDeviceLe != null && (bluetoothLeDeviceLe.getAddress() != null) && isBond > 0)
            {


                // An interrupted firmware update is resumed by scanning for the update target.
                // This happens only when no update is running, the scan has not already judged
                // one, both stored update addresses are set, stored progress is not "100", and the
                // stored bind address matches this device.
                if (!LanrenorApplication.isUpdateStart && !LanrenorApplication.mFirstJudoUpdate && TXShareFileUtil.getInstance().getString("UPDATE_BINDADDRESS","").length() > 0 && TXShareFileUtil.getInstance().getString("UPDATE_UPDATEADDRESS","").length() > 0 && !TXShareFileUtil.getInstance().getString("UPDATE_PROGRESS","100").equals("100") &&
                        TXShareFileUtil.getInstance().getString("UPDATE_BINDADDRESS","").equals(bluetoothLeDeviceLe.getAddress())){

                    EventBus.getDefault().post(new TXNativeEvent("goScan"));

                }else{

                    ViseLog.e("isConnect:>>>>>>>>>>>>>>>>>>>>>>>直接连接 1 " + LanrenorApplication.bindMacAddress);

                    // When the stored device is not connected it is reconnected after a GATT
                    // clear; when it is connected, verity re-sends A2 for a logged-in user.
                    if (!BluetoothDeviceManager.getInstance().isConnected(bluetoothLeDeviceLe)) {
                        ViseLog.e("reConnect ： " + bluetoothDevice);
                        LanrenorApplication.getInstance().clearBluetoothGatt();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BluetoothDeviceManager.getInstance().connect(bluetoothLeDeviceLe);

                            }
                        }, 200);

                    } else {

                        ViseLog.e("isConnect：verity");

                        verity();
                    }

                }

            }
            else {


                // getBondBleDev may itself start a connection, so the 10 s scan only starts when
                // it returns false; code 1021 stops that scan.
                if  (mBluetoothAdapter.isEnabled() && !getBondBleDev()){
                    isSearch = false;
                    ViseBle.getInstance().startScan(periodScanCallback);
                    mMainHandler.sendEmptyMessageDelayed(1021,1000*10);

                }
                else{


                    return;

                }
            }
        }
        else
        {

            if  (mBluetoothAdapter.isEnabled() && !getBondBleDev()){
                isSearch = false;
                ViseBle.getInstance().startScan(periodScanCallback);
                mMainHandler.sendEmptyMessageDelayed(1021,1000*10);

            }
            else{


                return;
            }
        }


    }


    /**
     * Countdown shared across getBondBleDev calls. Starting at 2, it drops by one per matching
     * bonded device seen while no device is cached, so every second such sighting removes that
     * bond and resets it to 2.
     */
    private int irecount = 2;


    /**
     * Walks the system bonded list for devices whose name contains one of two markers and connects
     * to the one whose address equals both the bound MAC and the stored device. It returns true
     * only when that connect was started, and stops at the first such device.
     */
    private boolean getBondBleDev() {

        boolean status=false;
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {

            for (BluetoothDevice device : pairedDevices) {

                if (device.getName() != null && (device.getName().contains("Lanrenor") || device.getName().contains("BSW"))) {

                    try {

                        if (bluetoothLeDeviceLe == null) {
                            irecount-=1;
                            if (irecount == 0) {
                                ClsUtils.removeBond(device.getClass(), device);
                                irecount = 2;
                            }
                            continue;
                        }


                        // bindMacAddress is expected to be non-null here; isConnect checks it
                        // before calling.
                        if (LanrenorApplication.bindMacAddress.equals(device.getAddress())) {

                            if (bluetoothLeDeviceLe == null) {
                                continue;
                            }

                            ViseLog.i("从手机蓝牙设置中获取存在的配对信息：getBondBleDev-------------------》MAC : " + device.getAddress());

                            try {

                                // A stored device without an address is rebuilt around the system
                                // BluetoothDevice, keeping its RSSI, scan record and timestamp,
                                // and then published as the application's mDevice.
                                if (bluetoothLeDeviceLe.getAddress() == null) {

                                    ViseLog.i("从手机蓝牙设置中获取存在的配对信息：getBondBleDev-------------------》重新初始化 : ");
                                    bluetoothLeDeviceLe = new BluetoothLeDevice(device, bluetoothLeDeviceLe.getRssi(), bluetoothLeDeviceLe.getScanRecord(), bluetoothLeDeviceLe.getTimestamp());

                                }

                                LanrenorApplication.mDevice = bluetoothLeDeviceLe;
                            }catch (Exception e){


                            }


                            if (bluetoothLeDeviceLe.getAddress().equals(device.getAddress())) {
                                LanrenorApplication.getInstance().clearBluetoothGatt();

                                BluetoothDeviceManager.getInstance().connect(bluetoothLeDeviceLe);
                                status=true;
                                ViseLog.e("从手机蓝牙设置中获取存在的配对信息:>>>>>>>>>>>>>>>>>>>>>>>直接连接");
                                break;

                            }

                        }


                    } catch (Exception e) {

                        e.printStackTrace();

                    }


                }
            }
        }

        return status;
    }


    /**
     * Returns 1 when a bonded device whose name contains either marker has exactly this address,
     * and 0 otherwise; callers treat any value above 0 as bonded.
     */
    private int getBondBleDevFromMac(String mac) {

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {

            for (BluetoothDevice device : pairedDevices) {

                if (device.getName() != null && (device.getName().contains("Lanrenor") || device.getName().contains("BSW"))) {

                    try {

                        if (mac.equals(device.getAddress())) {


                            ViseLog.i("是否存在配对信息，-------------------》1，" + mac);


                            return 1;
                        }


                    } catch (Exception e) {


                    }

                }
            }
        }

        ViseLog.i("是否存在配对信息，-------------------》0，" + mac);


        return 0;
    }

    /**
     * Removes the system bond of every bonded device with this exact address, whatever its name,
     * through ClsUtils.removeBond; failures are only printed.
     */
    private void cleanBondBleDev(String mac) {

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {

            for (BluetoothDevice device : pairedDevices) {


                if (device.getAddress() != null && device.getAddress().equals(mac)) {
                    try {
                        ViseLog.i("解除配对，-------------------》" + mac);
                        ClsUtils.removeBond(device.getClass(), device);

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Each case is one timed step, and some cases post the next code so that a chain runs with
        // fixed gaps between its steps.
        switch (msg.what)
        {
            case 1021:
            {
                // Ends the 10 s scan that isConnect started when it found no usable bond.
                ViseBle.getInstance().stopScan(periodScanCallback);
                break;
            }
            case 1020:
            {
                // A logged-in user gets A2 with the stored bind code, and the 0xa2 reply then runs
                // bind. Without a login the link is treated as verified: time is synced, A2 with a
                // fixed code follows at 500 ms and a C1 info request at 2000 ms.
                if(!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", "")))
                {
                    verity();
                }
                else{

                    if(!LanrenorApplication.isVeritySuccess){
                        LanrenorApplication.isVeritySuccess = true;
                        LanrenorApplication.isUserBrekenConnect = false;
                    }

                    synTime();
                    mMainHandler.sendEmptyMessageDelayed(1024,500);
                    mMainHandler.sendEmptyMessageDelayed(1023,2000);

                }


                break;
            }

            case 1023:
            {

                getWatchInfo();
                break;
            }

            case 1024:
            {
                verifyUser2();
                break;
            }

            case 10022:

                // Contacts and phone state are needed for caller names and call events. Request
                // code 0 is the one onRequestPermissionsResult turns into the denial dialog.
                String[] permissionList = new String[]{
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_PHONE_STATE,

                };
                if (lacksPermissions(getApplicationContext(), permissionList)) {

                    ActivityCompat.requestPermissions(this,
                            permissionList, 0);
                }
                break;

            case 2001:

                // Start of a three-step chain, 1 s apart: heart-rate settings, then sedentary
                // reminder, then alarms are each fetched from the server, and onResponseSuccess
                // pushes every response to the device.
                getHeartData();
                mMainHandler.sendEmptyMessageDelayed(2002, 1*1000);
                break;

            case 2002:

                getLongSitData();
                mMainHandler.sendEmptyMessageDelayed(2003, 1*1000);

                break;

            case 2003:

                getClockData();

                break;

            case 9001:
            {
                // Queue pump. b_ring_start blocks a new notification while one is being delivered,
                // but a start older than 5 s is treated as finished, so the queue moves on even if
                // no 9002 arrives.
                long currentTime = System.currentTimeMillis();
                long diff = currentTime - mLastRingTime;

                if (diff > 1000*5&& b_ring_start){
                    b_ring_start = false;
                }

                try {
                    if (notifyDataArr.size()>0 &&!b_ring_start){

                        notifyBean = notifyDataArr.get(notifyDataArr.size()-1);

                        // A tail entry received more than 15 s ago is discarded without being
                        // sent. For example, with rectime 20 000 ms in the past it is removed, and
                        // 9002 is posted after 100 ms if more items remain.
                        if (currentTime-notifyBean.rectime > 15*1000){

                            notifyDataArr.remove(notifyDataArr.size()-1);
                            ViseLog.i("队列信息，-------------------》超出有效时间范围");
                            if (notifyDataArr.size()>0) {
                                mMainHandler.sendEmptyMessageDelayed(9002, 100);
                            }
                            // Returning here skips the break; the stale item has already been
                            // removed above.
                            return false;

                        }

                        ViseLog.i("队列信息，-------------------》开始 " +  notifyDataArr.size());
                        mLastRingTime = currentTime;
                        b_ring_start = true;
                        // Only hite_type and endpack are set on this first frame. The device then
                        // asks for the from, user and content fields through 0xAB events, which
                        // are answered from notifyBean.
                        NotifyData notify = new NotifyData();
                        notify.hite_type = notifyBean.notify.hite_type;
                        notify.endpack = 1;

                        EventBus.getDefault().post(new TXNativeEvent("ring_sta"));

                        ViseLog.i("队列信息，-------------------》开始 " + new Gson().toJson(notifyBean));

                        ring(notify);
                        // The entry is removed after ring has been called, but notifyBean still
                        // refers to it for the 0xAB exchange that follows.
                        notifyDataArr.remove(notifyDataArr.size()-1);

                    }

                }catch (Exception e){

                }

                break;
            }

            case 9002:
            {
                // Ends one notification: subscribers get ring_end, the busy flag is cleared, and
                // the next item is tried 300 ms later. ring posts this code when the last content
                // chunk goes out.
                EventBus.getDefault().post(new TXNativeEvent("ring_end"));

                b_ring_start = false;

                try {

                    ViseLog.i("队列信息，-------------------》结束");
                    if (notifyDataArr.size()>=0) {
                        mMainHandler.sendEmptyMessageDelayed(9001, 300);
                    }

                }catch (Exception e){

                }


                break;
            }

            case 9003:
            {
                try {
                    PowerManager pm =  (PowerManager) this.getSystemService(POWER_SERVICE);
                    // A screen-dim wake lock tagged with the package name turns the screen on for
                    // find-phone (0xd5); mTimeHandler releases it 10 000 ms later.
                    final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getPackageName()+".findphone");
                    wakeLock.acquire();
                    mTimeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wakeLock.release();
                        }
                    }, 10000);

                }catch (Exception e){

                }
                break;
            }

            case 9004:
            {

                ViseLog.i("检查是否存在新版本APP");
                // Besides the version request, this sends the location-upload action that the
                // receiver above turns into an upload event for logged-in users.
                checkVersion();

                Intent intent = new Intent();
                intent.setAction("com.location.upload.lanrenor.log");
                sendBroadcast(intent);

                break;
            }
            case 1002:
            {
                // Sends the last device request again unchanged, using its current contents,
                // pack_id and endpack.
                ring(notifyFromWatch);
            }
                break;
            case 1001:
            {

                // Splits the notification content (requested as item_type 3) into
                // iMsgPackage-sized chunks. ring re-posts this code 200 ms after each chunk sent
                // with endpack 0. For "Hello": "Hel" (pack 0, endpack 0), then "lo" (pack 1,
                // endpack 1) and currentLength back to 0.
                if (currentContent == null)
                    currentContent = "";
                 currentContent = notifyBean.notify.content = currentContent.replace("","");

                String txt =currentContent;


                int irealSize = notifyBean.notify.content.length();
                // Text of at most 3 characters goes out as one packet, with pack_id 0 and endpack
                // 1.
                if (irealSize <= iMsgPackage) {
                    notifyFromWatch.endpack = 1;
                    notifyFromWatch.pack_id = 0;
                    ring(notifyFromWatch);
                     currentLength = 0;
                }else
                {

                    notifyFromWatch.contents = "";

                    // An exact multiple of the chunk size ends with an empty packet. For "abcdef":
                    // "abc", "def", then substring(6,6) = "" with endpack 1.
                    if (currentLength + iMsgPackage <= irealSize) {
                        if (txt.length() >= currentLength )
                        notifyFromWatch.contents = txt.substring(currentLength, currentLength + iMsgPackage);
                        notifyFromWatch.endpack = 0;
                        ring(notifyFromWatch);
                        currentLength+= iMsgPackage;

                    }else {
                        if (txt.length() >= currentLength)
                        notifyFromWatch.contents =  txt.substring(currentLength,irealSize);
                        notifyFromWatch.endpack = 1;
                        currentLength= 0;
                        ring(notifyFromWatch);
                    }
                    // pack_id is advanced after sending, so the first chunk carries 0, the next
                    // carries 1, and so on.
                    notifyFromWatch.pack_id+=1;

                }


            }
             break;

            case 1003:
            {
                // Same chunking as 1001, but for the user field (item_type 2); ring re-posts 1003
                // while endpack is 0.
                if (currentContent == null)
                    currentContent = "";

                currentContent = currentContent.replace("","");

                String txt =currentContent;

                // The chunk length is taken from the text itself here; case 1001 uses notifyBean's
                // content, which it has just set to the same value.
                int irealSize = txt.length();
                notifyFromWatch.contents = txt;

                if (irealSize <= iMsgPackage) {
                    notifyFromWatch.endpack = 1;
                    notifyFromWatch.pack_id = 0;
                    ring(notifyFromWatch);
                    currentLength = 0;
                }else
                {

                    notifyFromWatch.contents = "";

                    if (currentLength + iMsgPackage <= irealSize) {
                        if (txt.length() >= currentLength )
                            notifyFromWatch.contents = txt.substring(currentLength, currentLength + iMsgPackage);
                        notifyFromWatch.endpack = 0;
                        ring(notifyFromWatch);
                        currentLength+= iMsgPackage;

                    }else {
                        if (txt.length() >= currentLength)
                            notifyFromWatch.contents =  txt.substring(currentLength,irealSize);
                        notifyFromWatch.endpack = 1;
                        currentLength= 0;
                        ring(notifyFromWatch);
                    }
                    notifyFromWatch.pack_id+=1;

                }


            }
            break;

            case 1004:
            {
                // Same chunking for the from field (item_type 1); ring re-posts 1004 while endpack
                // is 0.
                if (currentContent == null)
                    currentContent = "";
                currentContent = currentContent.replace("","");

                String txt =currentContent;

                int irealSize = txt.length();
                notifyFromWatch.contents = txt;

                if (irealSize <= iMsgPackage) {
                    notifyFromWatch.pack_id = 0;
                    notifyFromWatch.endpack = 1;
                    ring(notifyFromWatch);
                    currentLength = 0;
                }else
                {

                    notifyFromWatch.contents = "";

                    if (currentLength + iMsgPackage <= irealSize) {
                        if (txt.length() >= currentLength )
                            notifyFromWatch.contents = txt.substring(currentLength, currentLength + iMsgPackage);
                        notifyFromWatch.endpack = 0;
                        ring(notifyFromWatch);
                        currentLength+= iMsgPackage;

                    }else {
                        if (txt.length() >= currentLength)
                            notifyFromWatch.contents =  txt.substring(currentLength,irealSize);
                        notifyFromWatch.endpack = 1;
                        currentLength= 0;
                        ring(notifyFromWatch);
                    }
                    notifyFromWatch.pack_id+=1;

                }


            }
            break;

            default:
                break;
        }

        return false;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.txtReconnect:
                {

                // The reconnect button connects the stored device directly, with no GATT clear and
                // no bond check. With nothing stored it opens the screen that asks the user to
                // turn on Bluetooth.
                bluetoothLeDeviceLe = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);
                    if (bluetoothLeDeviceLe != null){

                        BluetoothDeviceManager.getInstance().connect(bluetoothLeDeviceLe);

                    } else

                    startActivity(new Intent(this,OpenBluetoothRemindActivity.class));


            }
            default:
                break;
        }
    }


    // 扫描到设备时的回调
    private ScanCallback periodScanCallback = new ScanCallback(new IScanCallback() {
        @Override
        public void onDeviceFound(BluetoothLeDevice bluetoothLeDeviceLe) {

            // Sets the RSSI floor a result must exceed. With no bound MAC the floor is -60 (only
            // strong signals) and the device may be bound. The bound device itself gets -200,
            // which accepts any signal. Others get -80 but are never connected, because
            // isBindDevice stays false.
            int minrsi = 60;
            boolean isBindDevice = false;

            if (LanrenorApplication.bindMacAddress.length() <= 0){

                isBindDevice = true;
                minrsi = -60;
            }
            else if(LanrenorApplication.bindMacAddress.contains(bluetoothLeDeviceLe.getAddress().substring(0, bluetoothLeDeviceLe.getAddress().length() - 2))) {
                isBindDevice = true;
                minrsi = -200;
            }
            else {

                isBindDevice = false;
                minrsi = -80;
            }



            System.out.println("MainActivity Founded Scan Device : " + bluetoothLeDeviceLe.getAddress() + " Bind Mac Address : " + LanrenorApplication.bindMacAddress + "  isBindMacAddress : " + isBindDevice);


            // Detects the firmware-update target: same prefix but a different address, a name with
            // the update marker, no update running, no update address recorded, and no earlier
            // judgement. The address is then recorded, scanning stops and reLoadUpdate opens the
            // update screen.
            if (LanrenorApplication.mFirstJudoUpdate == false && LanrenorApplication.bindMacAddress.length() > 0 && LanrenorApplication.bindMacAddress.contains(bluetoothLeDeviceLe.getAddress().substring(0, bluetoothLeDeviceLe.getAddress().length() - 2)) && !LanrenorApplication.bindMacAddress.equals(bluetoothLeDeviceLe.getAddress()) && LanrenorApplication.updateMacAddress == "" && !LanrenorApplication.isUpdateStart && bluetoothLeDeviceLe != null && bluetoothLeDeviceLe.getName() != null && bluetoothLeDeviceLe.getName().contains("DfuTarg")){
                LanrenorApplication.mFirstJudoUpdate = true;

                ViseLog.i("Founded Update Device:" + LanrenorApplication.bindMacAddress + " To :" + bluetoothLeDeviceLe.getAddress());

                LanrenorApplication.updateMacAddress = bluetoothLeDeviceLe.getAddress();

                ViseBle.getInstance().stopScan(periodScanCallback);

                EventBus.getDefault().post(new TXNativeEvent("reLoadUpdate"));

                return;
            }






            if (isBindDevice && !isSearch) {

                if (bluetoothLeDeviceLe != null) {

                    // The scan record is hex-encoded and must contain the expected marker; devices
                    // without it are skipped even when their address matches.
                    if (CommAgreement.bytesToHexString(bluetoothLeDeviceLe.getScanRecord()).contains("fffafa")) {

                        if (bluetoothLeDeviceLe.getRssi() > minrsi) {
                        // The found device is saved as JSON to BLUETOOTH_DEVICE before connecting,
                        // which is where isConnect, ring and the reply handlers later read it.
                        // mFirstJudoUpdate is set so the update check above stays off after a
                        // normal connect.
                        TXShareFileUtil.getInstance().putString("BLUETOOTH_DEVICE", new Gson().toJson(bluetoothLeDeviceLe));
                        MainActivity.this.bluetoothLeDeviceLe = bluetoothLeDeviceLe;
                        BluetoothDeviceManager.getInstance().connect(bluetoothLeDeviceLe);
                        isSearch = true;

                            LanrenorApplication.mFirstJudoUpdate = true;

                        ViseBle.getInstance().stopScan(periodScanCallback);}

                    }

                }

            }

        }

        @Override
        public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {

            System.out.println("MainActivity scan finish");

            // Either a finished scan or a timeout stops the callback. A timeout also hides the
            // loading view and shows a message.
            ViseBle.getInstance().stopScan(periodScanCallback);

        }

        @Override
        public void onScanTimeout() {

            System.out.println("MainActivity scan timeout");
            hideLoading();
            ViseBle.getInstance().stopScan(periodScanCallback);
            TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_118));
        }
    });


    Handler mhandler = new Handler();

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {



            // Watchdog. While the BLE status check fails it retries isConnect every 10 s. When the
            // link is fine and no transfer is running, it posts 0xa5 whenever the application's
            // isReGetWatchData60m check passes and recurs in 30 s; otherwise it recurs in
            // 10*1000*2 = 20 000 ms.
            if (!LanrenorApplication.getInstance().checkBLEStatus()){

                isConnect();

                mhandler.postDelayed(this,10*1000 );
                ViseLog.i("Runnable Task___________________ checkBLEStatus (reconnect)");
            }else{
                if (!LanrenorApplication.isGetWatchData && LanrenorApplication.getInstance().isReGetWatchData60m())
                {
                    // The request time is stored before posting 0xa5, so the next
                    // isReGetWatchData60m check measures from this request.
                    LanrenorApplication.mLastGetWatchData = System.currentTimeMillis();

                    EventBus.getDefault().post(new TXNativeEvent("0xa5"));
                    ViseLog.i("Runnable Task___________________" + LanrenorApplication.getInstance().isReGetWatchData60m());
                    mhandler.postDelayed(this,1000 * 30);

                }else {

                    mhandler.postDelayed(this,10*1000 *2);
                    ViseLog.i("Runnable Task___________________ checkBLEStatus (normal)");
                }
            }


        }
    };


    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        // Base handling runs first; each branch below reacts to one event type, and the
        // 0x-prefixed types carry device frames as EventByte.hexDataStr.
        super.onRecvNativeMessage(event);

        if (event.eventType.equals("goConnect")) {

            // A connect request waits 3 s before isConnect, and reConnect waits 500 ms; both run
            // on a new main-thread Handler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    isConnect();

                }
            }, 3000);

        } else if (event.eventType.equals("reConnect")) {


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    reConnect();

                }
            }, 500);

        } else
            if (event.eventType.equals("goScan")) {

                // This scan has no 1021 stop scheduled; it ends through the callback, either on a
                // match, on finish or on timeout.
                isSearch = false;
                ViseBle.getInstance().startScan(periodScanCallback);
        } else if (event.eventType.equals("EVENT_CONNECTED")) {

            // Once connected, scanning stops and verification (code 1020) follows 2 s later.
            ViseBle.getInstance().stopScan(periodScanCallback);
            mMainHandler.sendEmptyMessageDelayed(1020,2000);

        }else if (event.eventType.equals("0xa2")){


            // Device frames are parsed by passing the hex string to the script's paras_cmd. The
            // callback value arrives JSON-encoded, so two characters are cut from each end and
            // backslashes removed before Gson parses it.
            String energyJs ="javascript:paras_cmd(" + '\''+ ((EventByte)event).hexDataStr +'\'' +")";

            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(energyJs, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                    String resp = value.substring(2, value.length() - 2);
                    resp = resp.replace("\\","");

                    CmdResultBean cmdResultBean = new Gson().fromJson(resp,CmdResultBean.class);

                    // Watch id and hardware version are stored and refresh_watch_info is posted,
                    // whatever the status.
                    TXShareFileUtil.getInstance().putString("WATCH_ID",cmdResultBean.watch_id);
                    TXShareFileUtil.getInstance().putString("WATCH_VERSION",cmdResultBean.hard_version);


                    final TXNativeEvent ev = new TXNativeEvent("refresh_watch_info");
                    EventBus.getDefault().post(ev);

                    // Without a login the bind step is skipped and judo_notlogin is posted
                    // instead.
                    if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE",""))){

                        ViseLog.i("--------用户未登录,跳过绑定过程过程-----");

                        EventByte eventByte = new EventByte("judo_notlogin");
                        EventBus.getDefault().post(eventByte);
                        return;
                    }

                    if (bluetoothLeDeviceLe == null){
                        bluetoothLeDeviceLe = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE","") ,BluetoothLeDevice.class);
                    }

                    // Status 1 means the A2 verification was accepted. History is refreshed, any
                    // pending-update markers are reset (progress "100" is what isConnect reads as
                    // nothing pending), and bind sends A1.
                    if (cmdResultBean.status == 1) {

                        EventBus.getDefault().post(new TXNativeEvent("refresh_history_info"));


                        if (LanrenorApplication.isConnectBreken) {

                            TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_115));
                            LanrenorApplication.isConnectBreken = false;
                        }

                        TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS","");
                        TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS","");
                        TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS","100");

                        if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                        bind();




                    } else {

                        // On a rejected verification the cached device is disconnected and the
                        // update markers reset. finally marks the link as unverified and sets
                        // mSysUploadSetting, even if the disconnect throws.
                        TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_152));

                        try {
                            if (bluetoothLeDeviceLe != null  &&  BluetoothDeviceManager.getInstance().isConnected(bluetoothLeDeviceLe)) {
                                BluetoothDeviceManager.getInstance().disconnect(bluetoothLeDeviceLe);

                            }else{
                                if (bluetoothLeDeviceLe != null){
                                    BluetoothDeviceManager.getInstance().disconnect(bluetoothLeDeviceLe);
                                }
                            }

                            TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS","");
                            TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS","");
                            TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS","100");

                        } catch (Exception e) {


                        } finally {
                            LanrenorApplication.isVeritySuccess = false;
                            LanrenorApplication.mSysUploadSetting = true;
                        }

                    }

                }
            });
        }else if (event.eventType.equals("0xa1")){

            // Reply to bind (A1), parsed the same way as 0xa2.
            String energyJs ="javascript:paras_cmd(" + '\''+ ((EventByte)event).hexDataStr +'\'' +")";


            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(energyJs, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                    String resp = value.substring(2, value.length() - 2);
                    resp = resp.replace("\\","");

                    final CmdResultBean cmdResultBean = new Gson().fromJson(resp,CmdResultBean.class);

                    TXShareFileUtil.getInstance().putString("WATCH_ID",cmdResultBean.watch_id);
                    TXShareFileUtil.getInstance().putString("WATCH_VERSION",cmdResultBean.hard_version);

                    final TXNativeEvent ev = new TXNativeEvent("refresh_watch_info");
                    EventBus.getDefault().post(ev);

                    if (cmdResultBean.status == 1) {

                        // After a successful bind, time is synced at once and the profile 1 s
                        // later. For hardware versions matching one of four listed prefixes, the
                        // settings chain 2001 starts about 4 s later (3000 ms, then 1000 ms) and
                        // mSysUploadSetting is cleared.
                        LanrenorApplication.isVeritySuccess = true;


                        synTime();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                synUserInfo();

                            }
                        }, 1000);

                        if (cmdResultBean.hard_version.contains("202.") || cmdResultBean.hard_version.contains("203.") || cmdResultBean.hard_version.contains("206.") || cmdResultBean.hard_version.contains("211.")) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                     mMainHandler.sendEmptyMessageDelayed(2001,1000);
                                    LanrenorApplication.mSysUploadSetting = false;

                                }
                            }, 3000);

                        }


                    } else {

                        // A failed bind disconnects and resets state exactly like a failed
                        // verification.
                        TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_116));

                       try {

                           if (bluetoothLeDeviceLe != null  &&  BluetoothDeviceManager.getInstance().isConnected(bluetoothLeDeviceLe)) {
                       BluetoothDeviceManager.getInstance().disconnect(bluetoothLeDeviceLe);
                       }else{
                           if (bluetoothLeDeviceLe != null){

                               BluetoothDeviceManager.getInstance().disconnect(bluetoothLeDeviceLe);
                           }

                       }

                           TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS","");
                           TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS","");
                           TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS","100");
                       }catch (Exception e){


                       } finally {
                           LanrenorApplication.isVeritySuccess = false;
                           LanrenorApplication.mSysUploadSetting = true;
                       }
                    }


                }
            });
        }else if (event.eventType.equals("0xa3")){

            String energyJs ="javascript:paras_cmd(" + '\''+ ((EventByte)event).hexDataStr +'\'' +")";
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(energyJs, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                    String resp = value.substring(2, value.length() - 2);
                    resp = resp.replace("\\","");
                    // Unbind reply. On status 1 the stored device and bind address are cleared and
                    // the device disconnected. The system bond is removed for the device's MAC, or
                    // the bound MAC when none is cached. isUserBrekenConnect then stops isConnect
                    // from reconnecting automatically.
                    BaseBean baseBean = new Gson().fromJson(resp,BaseBean.class);

                    if (baseBean.status==1)
                    {

                        if (bluetoothLeDeviceLe == null){
                            bluetoothLeDeviceLe = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE","") ,BluetoothLeDevice.class);
                        }

                        LanrenorApplication.isVeritySuccess = false;
                        LanrenorApplication.isUserBrekenConnect = true;
                        LanrenorApplication.mSysUploadSetting = true;
                        try {
                            TXShareFileUtil.getInstance().putString("BLUETOOTH_DEVICE","");
                            TXShareFileUtil.getInstance().putString("BINDADDRESS","");

                            String mac = "";
                            if (bluetoothLeDeviceLe != null){
                                BluetoothDeviceManager.getInstance().disconnect(bluetoothLeDeviceLe);
                                mac = bluetoothLeDeviceLe.getAddress();
                            }

                            ViseLog.i("准备解除配对，-------------------》" + mac);

                            if (TextUtils.isEmpty(mac))
                                mac = LanrenorApplication.bindMacAddress;

                            if (mac.length() > 0)
                                    cleanBondBleDev(mac);

                            }catch (Exception e){



                        }

                        // The in-memory bound MAC is cleared after the bond removal above, which
                        // may still have needed it as a fallback; the change is logged to
                        // cmdMac.txt.
                        LanrenorApplication.bindMacAddress = "";
                        TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmdMac.txt", TXDateUtil
                                .getSMillon2(new Date()) + "----->（解除配对） 清空MAC地址--");

                        TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS","");
                        TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS","");
                        TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS","100");


                        TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_299));

                    }else {

                        TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_300));

                    }

                }
            });
        }else if (event.eventType.equals("0xa6")){

            // Request for watch info, answered by sending C1.
            getWatchInfo();

        }else if (event.eventType.equals("0xd1")){

                try {

                    // SOS texting needs the SOS setting to be anything but "0" and a non-empty
                    // contact. The message joins two string resources with the stored address and
                    // coordinates as "(lat,lon)".
                    if (TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_SOS_ON,"0").equals("0"))
                        return;

                    if (TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_SOS_CONTACT,"").length() <= 0)
                        return;

                     String address = TXShareFileUtil.getInstance().getString("KEY_ADDRESS","");
                     String lat = TXShareFileUtil.getInstance().getString("KEY_LATITUDE","");
                     String lon = TXShareFileUtil.getInstance().getString("KEY_LONGITUDE","");

                     String msg =  getString(R.string.msg_alarm_sos) + "," + getString(R.string.msg_address) + address +" ("+ lat  + "," + lon +")";

                     sendSMS(TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_SOS_CONTACT,""),msg);

                }catch (Exception e){

                }finally {

                    ViseLog.i("SOS救援，下发短信-------------------》");
                }

        }else if (event.eventType.equals("0xd5")){
            // Find phone: code 9003 wakes the screen, then the phone vibrates with an 8-step
            // pattern of millisecond durations.
            mMainHandler.sendEmptyMessage(9003);


            try {

                long[] pattern = { 100, 400, 100, 600, 100, 400, 100, 700 }; // 停止 开启 停止 开启

                TipHelper tipHelper = new TipHelper(MainActivity.this);
                tipHelper.Vibrate(pattern, false);

            }catch (Exception e){


            }finally {

                ViseLog.i("查找手机，开始震动-------------------》");
            }


        }else if (event.eventType.equals("0xd6")){

            try {

                // A shorter 4-step vibration acknowledges the reset reported by this event.
                long[] pattern = { 100, 400, 100, 600 }; // 停止 开启 停止 开启
                TipHelper tipHelper = new TipHelper(MainActivity.this);
                tipHelper.Vibrate(pattern, false);

            }catch (Exception e){


            }finally {

                ViseLog.i("恢复出厂设置成功-------------------》");
            }

        }else if (event.eventType.equals("EVENT_LOGIN_SUCCESS")) {

            // After login, automatic reconnects are allowed again and the profile fetch leads to
            // verification.
            LanrenorApplication.isUserBrekenConnect = false;
            getUserInfo();
        }else if (event.eventType.equals("ring")){

              // Calls are queued only when the application's isRemindAll check passes and call
              // reminders are on. rectime feeds the 15 s expiry in case 9001.
              if (LanrenorApplication.getInstance().isRemindAll()&&TXShareFileUtil.getInstance().getBoolean("CALL_REMIND_STATUS",false)){

                  NotifyBean bean = (NotifyBean)event;

                  bean.rectime = System.currentTimeMillis();

                ViseLog.i("ring-------------------》" +  bean.notify.hite_type.toString());


                try {

                    // With two or more waiting, the call is placed just before the tail, so it is
                    // sent second. For example, [A,B] becomes [A,R,B]: B goes first, then R.
                    int size = notifyDataArr.size();
                    if (size >=2)
                    {
                        notifyDataArr.add(size-1,bean);

                    }else{
                        notifyDataArr.add(bean);
                    }

                }catch (Exception e){

                }
                mMainHandler.sendEmptyMessageDelayed(9001,100);

                }else
                  {

                      ViseLog.i("不在通知条件范围-------------------》");
                  }

        }else if (event instanceof NotifyBean){

                // Every other NotifyBean is a phone notification, queued only when message
                // reminders are on. It is appended, so the newest message is sent next.
                if (LanrenorApplication.getInstance().isRemindAll()&&TXShareFileUtil.getInstance().getBoolean("MSG_REMIND_STATUS",false)) {

                  NotifyBean bean = (NotifyBean)event;

                  bean.rectime = System.currentTimeMillis();

                  ViseLog.i("message-------------------》" + bean.notify.hite_type.toString());



                    try {

                        notifyDataArr.add(bean);

                    } catch (Exception e) {

                    }

                    mMainHandler.sendEmptyMessageDelayed(9001,100);


                }else
                  {

                      ViseLog.i("不在通知条件范围-------------------》");
                  }

        }else if (event.eventType.equals("0xAB")){
            String energyJs ="javascript:paras_cmd(" + '\''+ ((EventByte)event).hexDataStr +'\'' +")";

            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(energyJs, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                    String resp = value.substring(2, value.length() - 2);
                    resp = resp.replace("\\","");

                    ViseLog.i("0xAB--------------------》" +  resp);

                    // A device request for one field of the current notification. item_type 1
                    // sends notifyBean's from field (code 1004), 2 its user field (1003), and 3
                    // its content (1001).
                    notifyFromWatch = new Gson().fromJson(resp,NotifyData.class);


                    // pack_id restarts at 0 for each new request, so chunk numbering matches the
                    // field being sent.
                    if (notifyFromWatch != null){
                        //新的数据开始需要对pack_id 初始化为0
                        notifyFromWatch.pack_id = 0;


                        try {

                            if (notifyFromWatch.item_type == 1) {
                                currentContent = notifyBean.notify.from;
                                mMainHandler.sendEmptyMessage(1004);
                            } else if (notifyFromWatch.item_type == 2) {
                                currentContent = notifyBean.notify.user;
                                mMainHandler.sendEmptyMessage(1003);

                            } else if (notifyFromWatch.item_type == 3) {
                                currentContent = notifyFromWatch.contents = notifyBean.notify.content;
                                mMainHandler.sendEmptyMessage(1001);
                            }

                        }catch (Exception e){

                        }

                    }

                }
            });


        }else if (event.eventType.equals("0xC1")){

            // The device asked for history, which is answered with the C2 command.
            getHistoryDataFromWatch();

        }else if (event.eventType.equals("reLoadUpdate")){
            // Marks a firmware update as running and opens UpdateWatch2Activity in offline mode at
            // step 0. A fresh VersionBean is used here, so the url extra is its download_url when
            // data is non-null and empty otherwise.
            LanrenorApplication.mDfuing = true;
            LanrenorApplication.isUpdateStart = true;

            Intent intent = new Intent(this, UpdateWatch2Activity.class);

            VersionBean versionBean = new VersionBean();

            if(versionBean.data != null) {
                intent.putExtra("url", versionBean.data.download_url);
            }else{
                intent.putExtra("url", "");
            }

            intent.putExtra("is_offline_update", true);
            intent.putExtra("int_offline_steps", 0);
            startActivity(intent);

        }else if(event.eventType.equals("initPathline")){
            // Re-sends the location auto-start broadcast, which also starts or stops the location
            // service according to PATH_LINE.
            sentBroadcast("com.autorun.location.service.toberny",getPackageName() + ".extevents.LanrenorAutoStartReceiver");
        }

    }


    public void sendSMS(String phoneNumber,String message){
        //create the sendIntent parameter
        Intent sendIntent = new Intent(SENT_SMS_ACTION);
        // Both PendingIntents use request code 0 and no flags. The receiver logs their broadcasts
        // under the SENT and DELIVERED actions.
        PendingIntent sendPI = PendingIntent.getBroadcast(this, 0, sendIntent, 0);

        //create the deliverIntent parameter
        Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
        PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0, deliverIntent, 0);

        SmsManager smsm = SmsManager.getDefault();
        // divideMessage splits text over the single-SMS limit into parts, and each part is sent
        // separately to the same number with the same PendingIntents.
        ArrayList<String> messages = smsm.divideMessage(message);

        for (String text : messages) {
            smsm.sendTextMessage(phoneNumber, null ,text , sendPI, deliverPI);
        }

    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Pager and tabs mirror each other. Each side ignores a request for the index it already
        // shows, so the two listeners do not keep calling each other.
        tabHost.setCurrentTab(arg0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

        }

    @Override
    public void onTabChanged(String tabId) {
        viewPagerMain.setCurrentItem(tabHost.getCurrentTab());
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE",""))){

        }else {

            if (LanrenorApplication.bindMacAddress == null){


            }else {


            }
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {



    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onResponseSuccess(String method, Object result) {


        // The result is cast to JSONObject and routed by the tag given to makeGetRequest.
        JSONObject job = (JSONObject)result;
        if (method.equals("user_info")) {

            UserInfoBean userInfoBean = new Gson().fromJson(job.toString(),UserInfoBean.class);

            // Code 0 means success. The raw JSON is kept as USER_INFO for synUserInfo, the plan as
            // BUSHU_TAG (the step goal sent in A6), and A2 verification is then sent.
            if(userInfoBean.code == 0) {

              TXShareFileUtil.getInstance().putString("USER_INFO",job.toString());
              TXShareFileUtil.getInstance().putString("BUSHU_TAG",userInfoBean.data.plan);

                  verifyUser();
            }

        }else if (method.equals("MainGetHeartSet")){
            // Responses to the 2001 to 2003 chain, each parsed into its bean and pushed to the
            // device.
            synHeart2Watch(new Gson().fromJson(job.toString(),HeartSetBean.class));
        }else if (method.equals("MainGetSedentary")){
            synLongSit2Watch(new Gson().fromJson(job.toString(),SedentaryBean.class));
        }else if (method.equals("MainGetClock")){
            synClock2Watch(new Gson().fromJson(job.toString(),ClockListBean.class));
        }else if(method.equals("URL_GET_APP_VERSION")){

            // The version response is handled only while no download URL is known.
            if(job.toString().contains("download_url") && versionBean.data.download_url.length() <= 0) {

                versionBean = new Gson().fromJson(job.toString(),VersionBean.class);
                //判断版本如果新于当前APP版本就更新
                if (AppUtils.compareVersions(versionBean.data.no, TXSysInfoUtils.getVersionName(MainActivity.this)) > 0 && TXShareFileUtil.getInstance().getString("UPDATE_PROGRESS_APP","1").equals("1")) {
                    new CommomDialog(MainActivity.this, R.style.dialog, getString(R.string.lanrenor_txt_1751),
                            new CommomDialog.OnCloseListener() {
                                @Override
                                public void onClick(Dialog dialog, boolean confirm) {
                                    if (confirm) {


                                        if ( versionBean.data.download_url.length() > 0){
                                            Intent intent = new Intent(getApplicationContext(),UpdateAppActivity.class);
                                            intent.putExtra("url",versionBean.data.download_url);
                                            startActivity(intent);
                                        }

                                        dialog.dismiss();
                                        TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS_APP","1");

                                    } else {

                                        TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS_APP","0");

                                    }
                                }
                            }).setTitle(getString(R.string.notes)).show();
                }else if ( versionBean.data.no.compareTo(TXSysInfoUtils.getVersionName(MainActivity.this)) == 0 &&  TXShareFileUtil.getInstance().getString("UPDATE_PROGRESS_APP","1").equals("0") ) {

                    TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS_APP","1");
                }

            }
        }
    }


    /**
     * Time of the last notification start and the busy flag; case 9001 reads both to decide
     * whether the queue may send.
     */
    long mLastRingTime = 0;

    boolean b_ring_start =false;

    private void getHistoryDataFromWatch() {

        // Sends C2 to start a history transfer. The application counters are reset and
        // isGetWatchData is set, which onResume and the watchdog check before interrupting with
        // other requests.
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript("javascript:cmd_C2()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                ViseLog.i("cmd_C2 js response-------------" + value);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil
                        .getSMillon2(new Date()) + "----->发送获取运动数据--" + value);

                LanrenorApplication.mGetWatchDataCount1 = 0;
                LanrenorApplication.mGetWatchDataTotal1 = 0;

                BluetoothDeviceManager.getInstance().write(value);
                LanrenorApplication.isGetWatchData = true;

            }
        });


    }

    private void verifyUser() {
        // A2 with the stored bind code, or "0000" when none is stored, written with writeV; the
        // device answers with 0xa2.
        String command = "javascript:cmd_A2(\"" + TXShareFileUtil.getInstance().getString("BIND_CODE","0000") +"\")";

        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(command, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

                BluetoothDeviceManager.getInstance().writeV(value);
            }
        });
    }

    private void verifyUser2() {

        // A2 with a fixed code, written with write; code 1020 uses it when no user is logged in.
        String method = "javascript:cmd_A2(\"9999\")";

        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(method, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                ViseLog.i("cmd_A2 js response-------------" + value);

                BluetoothDeviceManager.getInstance().write(value);

            }
        });
    }

    private void bind() {

        // Builds cmd_A1("<bind code>","1"); an empty stored code gives an empty first argument.
        String bindCode = "\"" + TXShareFileUtil.getInstance().getString("BIND_CODE", "") + "\"" + ",";

        String command = "javascript:cmd_A1(" + bindCode + "\"1\")";
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(command, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

                ViseLog.i("cmd_A1 js response-------------" + value);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil
                        .getSMillon2(new Date()) + "----->发送绑定--" + value);

                BluetoothDeviceManager.getInstance().writeV(value);
            }
        });
    }


    private void synTime() {

        // The device clock is set from a 14-digit local timestamp in yyyyMMddHHmmss form, passed
        // as the second argument after the fixed "2".
        String currentTime = "\"" + TXDateUtil.date2Str(new Date(),"yyyyMMddHHmmss") +"\"";
        String command = "javascript:cmd_A5(\"2\"," + currentTime +")";

        ViseLog.i("-------------"+ command);

        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(command, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

                ViseLog.i("cmd_A5 js response-------------" + value);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil
                        .getSMillon2(new Date()) + "----->发送同步时间" + value);
                BluetoothDeviceManager.getInstance().write(value);

            }
        });


    }



    private void synUserInfo() {


        String user_info = TXShareFileUtil.getInstance().getString("USER_INFO", "");
        UserInfoBean bean = new Gson().fromJson(user_info, UserInfoBean.class);
        String sex = "";
        int unit = 0;
        //中文
        boolean isZh =  getResources().getConfiguration().locale.getLanguage().endsWith("zh");
           if (isZh){
               unit = 1;
           }

        if (bean != null) {

            // Sex is sent as "01" when the stored value equals the male marker, else "02".
            if (bean.data.sex.equals("男")) {
                sex = "\"" + "01" + "\"" + ",";
            } else {
                sex = "\"" + "02" + "\"" + ",";
            }

            String age = "\"" + bean.data.age + "\"" + ",";
            String height = "\"" + bean.data.tall + "\"" + ",";
            String weight = "\"" + bean.data.weight + "\"" + ",";

            // Stride length is height*0.15+35, truncated; for example, 170 gives 25.5+35 = 60.5,
            // sent as 60. The stored height must be an integer string for parseInt.
            int step = (int) (Integer.parseInt(bean.data.tall) * 0.15 + 35);
            String step1 = "\"" + step + "\"" + ",";
            String key1 = "\"" + TXShareFileUtil.getInstance().getString("BUSHU_TAG", "10000") + "\"" + ",";
            String key2 = "\"" + unit + "\"" + "," ;
            String key = "\"" + TXShareFileUtil.getInstance().getString("LIGHT_STATUS", "1") + "\"";

            // Argument order for A6: sex, age, height, weight, stride, "3", step goal (default
            // "10000"), unit, and light status (default "1").
            String method1 = "javascript:cmd_A6(" + sex + age + height + weight + step1 + "\"3\"," +  key1 + key2 + key +")";
            System.out.println("method_syn_info-------------" + method1);
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(method1, new ValueCallback<String>() {

                @Override
                public void onReceiveValue(String value) {
                    System.out.println("cmd_A6 js response-------------" + value);

                    BluetoothDeviceManager.getInstance().write(value);
                }
            });
        }
    }

    private void synUnits() {

        // Unit setting "0" is sent as 1 and any other value as 2; a null script reply is not
        // written.
        int unit = TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT,"0").equals("0") ? 1 :2;

        String method = "javascript:cmd_B1(\"" + unit +"\")";

        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(method, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

                if (value == null)
                    return;

                ViseLog.i("cmd_B1 js response-------------" + value);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil
                        .getSMillon2(new Date()) + "----->数据单位--" + value);
                BluetoothDeviceManager.getInstance().write(value);


            }
        });

    }


    private void getWatchInfo() {

        // C1 asks the device for its display info; the command is logged to cmd.txt and then
        // written.
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript("javascript:cmd_C1()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil
                        .getSMillon2(new Date()) + "----->发送获取手表显示信息--" + value);

                BluetoothDeviceManager.getInstance().write(value);
            }
        });
    }


    private void ring(final NotifyData notifyData) {

        // Sends one cmd_AB frame. Null or empty contents become "". Text fields are JSON-quoted so
        // quotes or backslashes in notification text cannot break the script call, while numeric
        // fields are wrapped in plain quotes.
        String contents = notifyData.contents;
        try {

            if (contents != null && contents.length() > 0) {


            } else {
                contents = "";
            }

        } catch (Exception e) {

            if (contents == null)
                contents = "";

        } finally {

            if (contents == null)
                contents = "";

        }

        String hite_type = JSONObject.quote(String.valueOf(notifyData.hite_type)) + ",";
        String op_type = "\"" + notifyData.op_type + "\"" + ",";
        String item_type = "\"" + notifyData.item_type + "\"" + ",";

        String contents2 =  JSONObject.quote(contents.replace("","")) + ",";
        String pack_id = "\"" + notifyData.pack_id + "\"" + ",";
        String endpack = "\"" + notifyData.endpack + "\"";

        final String message = "javascript:cmd_AB(" + hite_type + op_type + item_type + contents2 + pack_id + endpack + ")";
        ViseLog.i("队列信息，-------------------》ring " + contents2);
        // The last chunk of content (item_type 3, endpack 1) ends the notification, so 9002 is
        // posted to advance the queue even before the frame is written.
        if (notifyData.item_type == 3 && notifyData.endpack == 1)
        {
          mMainHandler.sendEmptyMessage(9002);

        }

        if (bluetoothLeDeviceLe == null){
            bluetoothLeDeviceLe = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE","") ,BluetoothLeDevice.class);
        }

        if (bluetoothLeDeviceLe != null) {

            // If the stored device is disconnected, a connect is started and the thread that
            // called ring pauses 500 ms before the command is evaluated and written.
            if (!BluetoothDeviceManager.getInstance().isConnected(bluetoothLeDeviceLe)) {
                ViseLog.i("Reconnect bluetooth ------------- messgage : " + message);
                BluetoothDeviceManager.getInstance().connect(bluetoothLeDeviceLe);
                try {
                    Thread.sleep(500);
                }catch (Exception e){

                }

            }

        }



        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(message, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {


                ViseLog.i("cmd_AB js response （" + value.length() + "） [ " + value +" ] notifyBean item_type:" + notifyData.item_type + " endpack:" + notifyData.endpack);
                BluetoothDeviceManager.getInstance().write(value);

                // While endpack is 0 the next chunk of the same field is requested 200 ms after
                // this one is written; this is what drives cases 1001, 1003 and 1004 forward.
                if (notifyData.item_type == 3 && notifyData.endpack == 0 ) {

                    mMainHandler.sendEmptyMessageDelayed(1001, 200);
                }
                if (notifyData.item_type == 1 && notifyData.endpack == 0 ) {

                    mMainHandler.sendEmptyMessageDelayed(1004, 200);
                }

                if (notifyData.item_type == 2 && notifyData.endpack == 0) {
                    mMainHandler.sendEmptyMessageDelayed(1003, 200);
                }
            }
        });
    }

    /**
     * 注册手机通知广播
     */
    public void registerBoradcastReceiver() {
        // PHONE_STATE has no dedicated branch in the receiver and is handled by its final else;
        // the two custom actions are app-internal signals.
        IntentFilter filter = new IntentFilter();
        // 来电去电
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction(RECEIVER_ACTION);

        filter.addAction(SENT_SMS_ACTION);
        filter.addAction(DELIVERED_SMS_ACTION);
        filter.addAction("android.call.test.action.log");
        filter.addAction("com.location.upload.lanrenor.log");
        registerReceiver(mBroadcastReceiver, filter);
    }

    private boolean mExitConfirm = false;
    private long mLastTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back must be pressed twice within 2000 ms to leave. For example, a press at t=0 shows a
        // toast and is consumed, and a press at t=1500 clears the GATT and lets the default back
        // handling finish the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

                //双击后退键退出
                long time = event.getEventTime();
                if (time - mLastTime > 2000) {
                    mExitConfirm = false;
                }
                mLastTime = time;
                if(!mExitConfirm) {
                    Toast.makeText(this, getString(R.string.lanrenor_txt_117), Toast.LENGTH_SHORT).show();
                    mExitConfirm = true;
                    return true;
                }else{
                    // 关闭蓝牙连接
                    LanrenorApplication.getInstance().clearBluetoothGatt();
                }
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * 解除注册手机通知广播
     */
    public void unregisterBoradcastReceiver() {
        // Pairs with registerBoradcastReceiver in initView; unregistering a receiver that was
        // never registered throws, so the two must stay matched.
        unregisterReceiver(mBroadcastReceiver);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onDestroy() {
        // On exit the GATT is cleared, the watchdog is removed and the receiver unregistered.
        // Broadcasts are then sent about the communication and location services.
        super.onDestroy();


        Log.i("MainActivity", "LanrenorC+ APP状态 : 已关闭");
        LanrenorApplication.getInstance().clearBluetoothGatt();
        TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "_log_app.txt", TXDateUtil
                .getSMillon2(new Date()) + ">>>MainActivity  LanrenorC+ APP状态 : 已关闭");


        try {
            mhandler.removeCallbacks(mRunnable);
        }catch (Exception e){
        }


        unregisterBoradcastReceiver();

        sentBroadcast("com.autorun.commnunication.service.toberny",getPackageName() + ".extevents.LanrenorAutoStartReceiver");
        sentBroadcast("com.autorun.location.service.toberny",getPackageName() + ".extevents.LanrenorAutoStartReceiver");


    }


    /**
     * The second parameter is a receiver class name, not a package. From API 26 the intent targets
     * that component explicitly, since implicit broadcasts to manifest receivers are not delivered
     * there. For location actions it then starts the location service when PATH_LINE is "1" and
     * stops it otherwise.
     */
    private void sentBroadcast(String action ,String packageName){


        Intent intent1 = new Intent(action);

        intent1.setAction(action);
        intent1.setPackage(getPackageName());
        if (Build.VERSION.SDK_INT >= 26) {
            intent1.setComponent(new ComponentName(getPackageName(), packageName));
            intent1.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
        }

        try {

            sendBroadcast(intent1);

        }catch (Exception e){

            Log.i("MainActivity"," : " + e.toString());
        }

        if (action.contains("location.service")) {
            if (TXShareFileUtil.getInstance().getString("PATH_LINE","0").equals("1")) {
                startService();
            } else {
                stopLocationService();
            }
        }

    }


    public boolean isAppOnForeground() {

        // True only when a running process named like the package has foreground importance; a
        // null process list counts as background.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            if (appProcess.processName.equals(packageName) && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                return true;
            }
        }
        return false;
    }

    private void verity() {

            // Sends the bind-code A2 only for a logged-in user; otherwise nothing is sent.
            if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", ""))) {
                verifyUser();

        }
    }


    private void getUserInfo() {
        // Op type 2 with the user code; the response arrives in onResponseSuccess under
        // "user_info".
        GeneralRequestFactory requestFactory = new GeneralRequestFactory();
        requestFactory.setOptype(2);
        requestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE",""));
        String url = requestFactory.getUrlWithQueryString(Constants.URL_USER_INFO);
        LanrenorManager.getInstance().makeGetRequest(url, requestFactory.create(), "user_info");

    }


    private void checkVersion() {

        // Device type 1 and a fixed model string select the app build to compare; the reply is
        // tagged URL_GET_APP_VERSION.
        VersionRequestFactory factory = new VersionRequestFactory();
        factory.setDevtype(1);
        factory.setModel("LanrenorC+");
        String versionurl = factory.getUrlWithQueryString(Constants.URL_GET_VERSION_NEW);
        LanrenorManager.getInstance().makeGetRequest(versionurl, factory.create(), "URL_GET_APP_VERSION");


    }



    public void startService() {

        startLocationService();

    }


    //打开定位服务
    private void startLocationService(){

        // Above API 25 the location service must start as a foreground service. The location
        // status is reset to its initial state after each start.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            getApplicationContext().startForegroundService(new Intent(getApplicationContext(), LocationService.class));
        } else {
            getApplicationContext().startService(
                    new Intent(getApplicationContext(), LocationService.class));
        }

        LocationStatusManager.getInstance().resetToInit(getApplicationContext());
    }

    //关闭定位服务
    private void stopLocationService(){

        System.out.println("MainActivity stopLocationService");

        // The location service is stopped by broadcasting the close intent from Utils rather than
        // by stopService.
        sendBroadcast(Utils.getCloseBrodecastIntent());
    }



    private void getHeartData() {
        // The reply is tagged MainGetHeartSet and reaches synHeart2Watch.
        GeneralRequestFactory requestFactory = new GeneralRequestFactory();
        requestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE",""));

        String url = requestFactory.getUrlWithQueryString(Constants.URL_GET_HEARTSET_SETTING);
        LanrenorManager.getInstance().makeGetRequest(url, requestFactory.create(), "MainGetHeartSet");
    }




    private void synHeart2Watch(HeartSetBean bean) {

        // A missing or failed response falls back to a default HeartSetBean, whose sign must still
        // parse as an integer. The device gets D3(sign, interval).
        if (bean == null || bean.code!=0)
            bean = new HeartSetBean();

        int sign = Integer.parseInt(bean.data.sign);

        String key1 = "\"" + sign + "\"" + ",";
        String key2 = "\"" + bean.data.interval + "\"" ;

        String method = "javascript:cmd_D3(" + key1 + key2 + ")";
        System.out.println("-------------"+ method);

        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(method, new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value) {
                System.out.println("cmd_D3 js response-------------" + value);

                BluetoothDeviceManager.getInstance().write(value);

             }
        });
    }



    private void getLongSitData() {
        // The reply is tagged MainGetSedentary and reaches synLongSit2Watch.
        GeneralRequestFactory requestFactory = new GeneralRequestFactory();
        requestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE",""));

        String url = requestFactory.getUrlWithQueryString(Constants.URL_GET_REMIND_SETTING);
        LanrenorManager.getInstance().makeGetRequest(url, requestFactory.create(), "MainGetSedentary");
    }




    private void synLongSit2Watch(SedentaryBean bean) {

        int sign = 0;
        int interval = 0;

        if (bean == null || bean.code!=0)
            bean = new SedentaryBean();

        sign = Integer.parseInt(bean.data.sign);
        interval = Integer.parseInt(bean.data.interval);


         // 更新到手表最小 60分钟


        if( interval != 60 && interval != 90 && interval != 120){
            interval = 60;
        }


        String key1 = "\"" + sign + "\"" + ",";
        String key2 = "\"" + bean.data.start_hour + "\"" + ",";
        String key3 = "\"" + bean.data.start_minutes + "\"" + ",";
        String key4 = "\"" + bean.data.end_hour + "\"" + ",";
        String key5 = "\"" + bean.data.end_minutes + "\"" + ",";
        String key6 = "\"" + (int)Double.parseDouble((interval+""))   + "\"";

        // A9 arguments: on/off sign, start hour, start minute, end hour, end minute, interval.
        String method = "javascript:cmd_A9(" + key1 + key2 + key3 + key4 + key5 + key6 + ")";
        System.out.println("-------------"+ method);

        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(method, new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value) {
                System.out.println("cmd_A9 js response-------------" + value);

                BluetoothDeviceManager.getInstance().write(value);

            }
        });
    }



    private void getClockData() {
        // The reply is tagged MainGetClock and reaches synClock2Watch.
        GeneralRequestFactory requestFactory = new GeneralRequestFactory();
        requestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE",""));

        String url = requestFactory.getUrlWithQueryString(Constants.URL_ALAM_LIST);
        LanrenorManager.getInstance().makeGetRequest(url, requestFactory.create(), "MainGetClock");
    }



    private void synClock2Watch(ClockListBean bean) {




        // Unlike the other sync methods, a missing or failed alarm response sends nothing.
        if (bean == null || bean.code!=0)
            return;

        // A8 always carries five alarm slots of four fields: active, hour, minute, cycle. Unused
        // slots stay "0" and alarms past the fifth are ignored. For example, two alarms fill slots
        // 0 and 1 and leave 2 to 4 at zero.
        String key_00 ="\"" + 0 + "\"" + "," ;
        String key_01 ="\"" + 0 + "\"" + "," ;
        String key_02 ="\"" + 0 + "\"" + "," ;
        String key_03 ="\"" + 0 + "\"" + "," ;
        String key_10 ="\"" + 0 + "\"" + "," ;
        String key_11 ="\"" + 0 + "\"" + "," ;
        String key_12 ="\"" + 0 + "\"" + "," ;
        String key_13 ="\"" + 0 + "\"" + "," ;
        String key_20 ="\"" + 0 + "\"" + "," ;
        String key_21 ="\"" + 0 + "\"" + "," ;
        String key_22 ="\"" + 0 + "\"" + "," ;
        String key_23 ="\"" + 0 + "\"" + "," ;
        String key_30 ="\"" + 0 + "\"" + "," ;
        String key_31 ="\"" + 0 + "\"" + "," ;
        String key_32 ="\"" + 0 + "\"" + "," ;
        String key_33 ="\"" + 0 + "\"" + "," ;
        String key_40 ="\"" + 0 + "\"" + "," ;
        String key_41 ="\"" + 0 + "\"" + "," ;
        String key_42 ="\"" + 0 + "\"" + "," ;
        // The last field has no trailing comma, so it closes the argument list.
        String key_43 ="\"" + 0 + "\"" ;

        if (bean!=null && bean.data.size() > 0){

            for (int i=0; i <bean.data.size(); i++) {
                if (i==0){

                    key_00 ="\"" + bean.data.get(i).alam_active + "\"" + "," ;
                    key_01 ="\"" + bean.data.get(i).alam_hour + "\"" + "," ;
                    key_02 ="\"" + bean.data.get(i).alam_minutes + "\"" + "," ;
                    key_03 ="\"" + bean.data.get(i).alam_cycle + "\"" + "," ;

                }else if (i==1){

                    key_10 ="\"" + bean.data.get(i).alam_active + "\"" + "," ;
                    key_11 ="\"" + bean.data.get(i).alam_hour + "\"" + "," ;
                    key_12 ="\"" + bean.data.get(i).alam_minutes + "\"" + "," ;
                    key_13 ="\"" + bean.data.get(i).alam_cycle + "\"" + "," ;

                }else if (i==2){

                     key_20 ="\"" + bean.data.get(i).alam_active + "\"" + "," ;
                     key_21 ="\"" + bean.data.get(i).alam_hour + "\"" + "," ;
                     key_22 ="\"" + bean.data.get(i).alam_minutes + "\"" + "," ;
                     key_23 ="\"" + bean.data.get(i).alam_cycle + "\"" + "," ;

                }else if (i==3){

                     key_30 ="\"" + bean.data.get(i).alam_active + "\"" + "," ;
                     key_31 ="\"" + bean.data.get(i).alam_hour + "\"" + "," ;
                     key_32 ="\"" + bean.data.get(i).alam_minutes + "\"" + "," ;
                     key_33 ="\"" + bean.data.get(i).alam_cycle + "\"" + "," ;

                }else if (i==4){

                    key_40 ="\"" + bean.data.get(i).alam_active + "\"" + "," ;
                    key_41 ="\"" + bean.data.get(i).alam_hour + "\"" + "," ;
                    key_42 ="\"" + bean.data.get(i).alam_minutes + "\"" + "," ;
                    key_43 ="\"" + bean.data.get(i).alam_cycle + "\"" ;

                }

            }
        }

        String method = "javascript:cmd_A8(" + key_00 + key_01 + key_02 + key_03  + key_10 +  key_11 + key_12 + key_13 + key_20 + key_21 + key_22 + key_23 + key_30 + key_31 + key_32 + key_33
                + key_40 + key_41 + key_42 + key_43  + ")";

        System.out.println("-------------"+ method);

        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(method, new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value) {
                System.out.println("cmd_A8 js response-------------" + value);

                BluetoothDeviceManager.getInstance().write(value);

            }
        });


    }


    public static boolean lacksPermissions(Context context, String[] permissions) {
        // True as soon as any listed permission is denied; an empty array gives false.
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 0 (from case 10022) is handled; the location request with code 1 gets
        // no follow-up. One denied permission is enough to show the dialog once.
        if (requestCode == 0) {

            for (int i = 0; i < permissions.length; i++) {

                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                    showPermissions();
                    break;
                }
            }


        }

    }

    //显示没有取得的权限
    private void showPermissions() {

        // Explains the missing permissions. Confirming only dismisses the dialog, and on either
        // choice permissionfailed is posted so subscribers can react.
        new CommomDialog(this, R.style.dialog, getString(R.string.lanrenor_txt_242),
                new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {

                            dialog.dismiss();

                        }

                        EventBus.getDefault().post(new TXNativeEvent("permissionfailed"));

                    }
                }).setTitle(getString(R.string.notes)).show();
    }

}
