/*
 * Runs as a sticky foreground service that keeps one bonded BLE wristband connected and relays
 * phone events to it. Broadcast intents for app messages, calls and phone-state changes become
 * NotifyBean entries in notifyDataArr. Handler messages on mSeviceHandler then take those entries
 * one at a time. Each outgoing frame is built by calling a JavaScript function in a hidden WebView
 * loaded from the app assets. The hex string it returns is turned into bytes, split into packets
 * of at most 20 bytes and written every 100 ms to the write characteristic. Frames from the band
 * arrive through onCharacteristicChanged and are routed through handleMessage, which hangs up
 * calls, vibrates, or answers the band's requests for a notification's text in chunks. A 10-second
 * runnable re-reads the bound address and reconnects whenever the link is lost.
 */
package com.lanrenor.sport.extevents;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.android.internal.telephony.ITelephony;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.model.NotifyBean;
import com.lanrenor.sport.model.NotifyData;
import com.lanrenor.sport.utils.JavaScriptInterface;
import com.lanrenor.sport.utils.PermissionUtils;
import com.lanrenor.sport.utils.TipHelper;
import com.lanrenor.sport.utils.amaplocation.Utils;
import com.google.gson.Gson;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
import com.tincent.android.utils.TXShareFileUtil;
import com.vise.log.ViseLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements Handler.Callback so that mSeviceHandler, created in onCreate, sends every MSG_* code
 * to handleMessage on the main thread.
 */
public class LanrenorCommunicationService extends Service implements Handler.Callback{
    private final static String TAG = "LanrenorCommunication";

    /**
     * Message codes handled in handleMessage. MSG_REFUSE_STOP (1009) is also written as a literal
     * in onCharacteristicChanged, so changing its value means changing that literal too.
     */
    private static final int MSG_VERIFY_START = 1000;
    private static final int MSG_RING_START = 1001;
    private static final int MSG_RING_SEND = 1002;
    private static final int MSG_USER_RING_START = 1003;
    private static final int MSG_FROM_RING_START = 1004;
    private static final int MSG_REFUSE_STOP = 1009;
    private static final int MSG_NTCHARACTER_START = 2001;
    private static final int MSG_REPEAT_START = 9001;
    private static final int MSG_END_START = 9002;

    /**
     * Null until onCreate runs. The receiver and the GATT callbacks post to it, so neither may
     * fire before onCreate.
     */
    public Handler mSeviceHandler;

    /**
     * Compared case-insensitively in onServicesDiscovered, and SERVICE_UUID also filters the LE
     * scan in startScanning. send() writes to WX_CHARACTERISTIC, and setCharacteristicNotification
     * subscribes to NT_CHARACTERISTIC.
     */
    private String SERVICE_UUID = "0000ffa1-0000-1000-8000-00805f9b34fb";
    private String WX_CHARACTERISTIC = "0000ffa2-0000-1000-8000-00805f9b34fb";
    private String NT_CHARACTERISTIC = "0000ffa3-0000-1000-8000-00805f9b34fb";

    private Notification notification = null;
    private Context mContext = null;
    /**
     * Bound device address, copied from the BINDADDRESS preference by initService, by the
     * reconnect runnable and by scanNewToDevice. An empty string means no device is bound, and
     * then no reconnect is attempted.
     */
    private String mBluetoothMac = "";

    BluetoothManager mBluetoothManager = null;
    BluetoothAdapter mBluetoothAdapter = null;
    BluetoothLeScanner mBluetoothScanner = null;
    BluetoothScanCallback mBluetoothScanCallback = null;
    BluetoothGatt mBluetoothGatt = null;
    BluetoothDevice mBluetoothDevice = null;
    BluetoothGattService mBluetoothService = null;
    BluetoothGattCharacteristic ntCharacteristic = null;
    BluetoothGattCharacteristic wxCharacteristic = null;
    /**
     * Candidate devices whose address equals mBluetoothMac. connectDevice only connects to a
     * device listed here. getBondBleDev rebuilds the list, and a GATT disconnect clears it.
     */
    ArrayList<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
    /**
     * Set true as soon as the GATT reports STATE_CONNECTED, before services are discovered. Set
     * false on disconnect or when the periodic check fails. The reconnect runnable acts only while
     * it is false.
     */
    Boolean mConnected = false;

    /**
     * Pending notifications. Entries are appended at the end and MSG_REPEAT_START always takes the
     * last one, so the newest is delivered first.
     */
    private ArrayList<NotifyBean> notifyDataArr = new ArrayList<NotifyBean>();
    /**
     * Runs on the main thread for every action registered in onCreate. Actions that match none of
     * the custom strings fall through to the phone-state branch at the end.
     */
    private final BroadcastReceiver mDCReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // stopSelf leads to onDestroy, which unregisters this receiver, removes the reconnect
            // runnable and closes the GATT connection.
            if ("acttion.devicecommunicationservice.close".equals(action)) {
                Log.i(TAG, " is BroadcastReceiver : acttion.devicecommunicationservice.close");
                LanrenorCommunicationService.this.stopSelf();
            } else if ("acttion.devicecommunicationservice.open".equals(action)) {
                Log.i(TAG, " is BroadcastReceiver : acttion.devicecommunicationservice.open");
            }else if ("acttion.devicecommunicationservice.message.lanrenor".equals(action)) {
                Log.i(TAG, " is BroadcastReceiver : acttion.devicecommunicationservice.message.lanrenor");
                Log.i("LanrenorCommunication", "LanrenorCommunicationService is BroadcastReceiver : " + intent.getStringExtra("extdata") + "");
                // The notification is queued only when a user code and a bound address are stored
                // and at least one of the call or message reminder switches is on. Otherwise it is
                // dropped without error.
                if (TXShareFileUtil.getInstance().getString("USER_CODE", "").length() > 0) {
                    if (TXShareFileUtil.getInstance().getString("BINDADDRESS", "").length() > 0) {
                        if(TXShareFileUtil.getInstance().getBoolean("CALL_REMIND_STATUS",false)||
                                TXShareFileUtil.getInstance().getBoolean("MSG_REMIND_STATUS",false)) {
                            try {
                                // extdata must be JSON in NotifyBean's shape. A parse failure is
                                // swallowed by the empty catch and nothing is queued. rectime
                                // stamps the arrival time that MSG_REPEAT_START uses for its
                                // 15-second freshness check.
                                NotifyBean jsval = new Gson().fromJson(intent.getStringExtra("extdata"), NotifyBean.class);
                                jsval.rectime = System.currentTimeMillis();
                                notifyDataArr.add(jsval);
                            }catch (Exception ex){
                            }
                        }
                    }
                }
                // Unlike the call branch, this schedules the drain even when nothing was queued.
                // MSG_REPEAT_START does nothing on an empty list, so the extra message is
                // harmless.
                mSeviceHandler.sendEmptyMessageDelayed(MSG_REPEAT_START,100);


            }else if ("acttion.devicecommunicationservice.call".equals(action)) {
                Log.i(TAG, " is BroadcastReceiver : acttion.devicecommunicationservice.call");
                Log.i("LanrenorCommunication", "LanrenorCommunicationService is BroadcastReceiver : " + intent.getStringExtra("extdata") + "");
                if (TXShareFileUtil.getInstance().getString("USER_CODE", "").length() > 0) {
                    if (TXShareFileUtil.getInstance().getString("BINDADDRESS", "").length() > 0) {
                        if(TXShareFileUtil.getInstance().getBoolean("CALL_REMIND_STATUS",false)||
                                TXShareFileUtil.getInstance().getBoolean("MSG_REMIND_STATUS",false)) {

                            try {
                                NotifyBean jsval = new Gson().fromJson(intent.getStringExtra("extdata"), NotifyBean.class);
                                jsval.rectime = System.currentTimeMillis();
                                notifyDataArr.add(jsval);
                            }catch (Exception ex){
                            }
                            // Here the drain is scheduled only inside the enabled checks, 100 ms
                            // later on the handler.
                            mSeviceHandler.sendEmptyMessageDelayed(MSG_REPEAT_START,100);
                        }
                    }
                }
            }else{
                // Reached for ACTION_PHONE_STATE_CHANGED and ACTION_NEW_OUTGOING_CALL, the two
                // platform actions in the filter.
                String  state = intent.getStringExtra(TelephonyManager.EXTRA_STATE); // 获取状态
                Log.d(TAG, "PhoneStateReceiver onReceive state: " + state);
                // outgoing call broadcasts carry no state
                if (state == null) {
                    return;
                }
                // An incoming call becomes a NotifyBean of kind "ring" with hite_type "0" and a
                // fixed localized sender label. The caller number, or an empty user when the
                // number is absent, fills user and content.
                if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) { // 来电状态
                    NotifyBean dnotify = new NotifyBean("ring");
                    try {

                        // Neither the permission result nor the extras keys logged below affects
                        // what is queued.
                        boolean isPermiss = PermissionUtils.checkPermission(context, Manifest.permission.READ_CONTACTS);
                        Log.d("PermissionUtils", "checkPermission isPermiss:" + isPermiss);
                        String string = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                        // Any exception in this block, including one from the extras or the number
                        // lookup, silently drops the call notification through the empty catch.
                        Log.d(TAG, "PhoneStateReceiver onReceive intent: " + intent.getExtras().toString());
                        Set<String> keys = intent.getExtras().keySet();
                        Iterator<String> iterator = keys.iterator();
                        while (iterator.hasNext()) {
                            String string2 = iterator.next();
                            Log.d(TAG, "PhoneStateReceiver onReceive string2: " + string2);
                        }
                        dnotify.rectime = System.currentTimeMillis();
                        dnotify.notify.hite_type = "0";
                        dnotify.notify.from = getString(R.string.lanrenor_txt_157);
                        if(string != null && string.length()>0) {
                            dnotify.notify.user = string;
                        }else{
                            dnotify.notify.user = "";
                        }
                        // content keeps the raw number, which may be null. The MSG_RING_START path
                        // later maps a null currentContent to an empty string.
                        dnotify.notify.content = string;
                        // Call alerts are queued without checking the reminder switches, unlike
                        // the two broadcast branches above.
                        if (TXShareFileUtil.getInstance().getString("USER_CODE", "").length() > 0) {
                            if (TXShareFileUtil.getInstance().getString("BINDADDRESS", "").length() > 0) {
                                notifyDataArr.add(dnotify);
                                mSeviceHandler.sendEmptyMessageDelayed(MSG_REPEAT_START,100);
                            }
                        }
                    } catch (Exception e) {
                    }

                } else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)
                        || state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    // When a call is answered or ends, this fixed frame is written to the band
                    // directly, bypassing both the queue and the WebView.
                    sendToCharacteristics(hexStringToByteArray("6606AB01000000FF17"));
                }
            }
        }
    };

    /**
     * Returns the instance set in onStartCommand and cleared in onDestroy. It is null before the
     * first start command and after destruction.
     */
    public static LanrenorCommunicationService getInstance() {
        return instance;
    }
    public static LanrenorCommunicationService instance;

    //region Construct

    @Override
    public void onCreate() {
        // The WebView and the handler are built before the receiver is registered, because the
        // receiver's branches use mSeviceHandler and the send paths use webView.
        Log.i(TAG, " is being created");
        // Must be set before getWebview, which builds the WebView and its JavaScript interface
        // from mContext.
        mContext = this;
        notifyDataArr =  new ArrayList<NotifyBean>();
        webView=getWebview();
        mSeviceHandler = new Handler(this);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("acttion.devicecommunicationservice.close");
        filter.addAction("acttion.devicecommunicationservice.open");
        filter.addAction("acttion.devicecommunicationservice.message.lanrenor");
        filter.addAction("acttion.devicecommunicationservice.call");
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // From Android 13 a dynamically registered receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps other apps from sending it these custom actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mDCReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mDCReceiver, filter);
        }
        mConnected = false;
        // The first reconnect check runs 10 s after creation. The runnable then reschedules itself
        // every 10 s until onDestroy removes it.
        mhandler.postDelayed(mRunnable,10000);
        super.onCreate();
    }
    /**
     * Created while the service object is constructed on the main thread, so mRunnable also runs
     * there, serialised with the handler messages.
     */
    Handler mhandler = new Handler();
    /**
     * Counts ticks while Bluetooth is on. Every fifth tick, about every 50 s, the live connection
     * is verified instead of trusting mConnected.
     */
    long ir_count = 0;
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Log.i(TAG, " is mRunnable : >>>>");
                // With no adapter, which happens when initService returned early, the runnable
                // only clears mConnected and never reconnects.
                if (mBluetoothAdapter==null||!mBluetoothAdapter.isEnabled()) {
                    mConnected = false;
                }else {
                    // Example: ticks with ir_count 0, 5 and 10 call checkBluetoothConnectState,
                    // and ticks 1 to 4 skip it.
                    if((ir_count%5)==0) {
                        if(mConnected) {
                            boolean val = checkBluetoothConnectState();
                            if(!val) {
                                mConnected = false;
                            }
                            Log.e(TAG, " is mRunnable  Check : " + val);
                        }
                    }
                    // BINDADDRESS is re-read on each tick, so binding a new address takes effect
                    // within about 10 s without restarting the service.
                    if(!mConnected){
                        mBluetoothMac = TXShareFileUtil.getInstance().getString("BINDADDRESS", "");
                        Log.e(TAG, " is mRunnable  ReConnect : " + mBluetoothMac);
                        if(mBluetoothMac.length()>0){
                            // getBondBleDev only looks at bonded devices. An address that is not
                            // bonded never reconnects through this path.
                            getBondBleDev();
                        }
                    }
                    ir_count ++;
                }
            }catch (Exception ex){
                Log.e(TAG, " is mRunnable  error : " + ex.getMessage());
            }
            mhandler.postDelayed(this,10000);

        }
    };
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)  {
        Log.i(TAG, " is onStartCommand : ");
        super.onStartCommand(intent, flags, startId);
        LanrenorCommunicationService.instance = this;

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                startForegroundService();
            }
        },1500);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                LanrenorCommunicationService.this.initService(LanrenorCommunicationService.this);
            }
        },2500);

        return Service.START_STICKY;
    }

    //----这里是oreo的适配
    private void startNotification() {
        try {
            if (Build.VERSION.SDK_INT >= 26)
                startForeground(NOTI_ID, Utils.buildNotification(this.getBaseContext()));
        } catch (Exception e) {
        }
    }
    NotificationManager notificationManager ;
    /**
     * On API 26 and above a channel whose id is notificationId as text ("101") is created before
     * startForeground, because the notification names that channel.
     */
    private void startForegroundService() {
         notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(notificationId+"", notificationName,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = getNotification();

        startForeground(notificationId, notification);
    }
    /**
     * notificationId is both the foreground notification id and, as a string, the channel id.
     * getNotification and startForegroundService must therefore agree on it.
     */
    int notificationId = 101;
    String notificationName = "lanrenor.notification";
    /**
     * Cleared by initService when no address is bound or both reminder switches are off. It is
     * only read within initService.
     */
    boolean isStartedService = true;
    /**
     * Builds the persistent notification with maximum priority and default sound, vibration and
     * lights. The channel id is set only on API 26 and above, where notifications must name a
     * channel.
     */
    @SuppressLint("WrongConstant")
    private Notification getNotification() {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentText(getString(R.string.lanrenor_txt_295))
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(notificationId+"");
        }
        return builder.build();
    }
    /**
     * Returns early, leaving the adapter untouched, when no address is bound or both reminder
     * switches are off. In that case the band is never connected and the reconnect runnable stays
     * idle. Otherwise it fetches the adapter and tries to connect to the bonded device. Any
     * exception is only logged.
     */
    public void initService(Context ctx) {
        try {
            mContext = ctx;
            isStartedService = true;

            if( TXShareFileUtil.getInstance().getString("BINDADDRESS", "").length() <= 0) {
                isStartedService = false;
                return ;
            }

            mBluetoothMac = TXShareFileUtil.getInstance().getString("BINDADDRESS", "");
            if(!TXShareFileUtil.getInstance().getBoolean("CALL_REMIND_STATUS",false)&&
                    !TXShareFileUtil.getInstance().getBoolean("MSG_REMIND_STATUS",false)) {
                isStartedService = false;
                return;
            }

            if(isStartedService) {
                mBluetoothAdapter = null;
                mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = mBluetoothManager.getAdapter();
                // The result is ignored. The connect attempt goes ahead even when location
                // permission is missing.
                checkPermission();
                getBondBleDev();
            }
        }catch (Exception ex){
            Log.e(TAG, " is initService error : " + ex.getMessage());
        }
    }

    /**
     * Resets mConnected and collects the bonded devices whose address equals mBluetoothMac into a
     * fresh deviceList, then connects to the first. With no match nothing happens, and the next
     * runnable tick tries again.
     */
    private void getBondBleDev() {
        if(mBluetoothAdapter==null){
            return;
        }
        mConnected = false;
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        try {
            Method isConnectedMethod = null;
            isConnectedMethod = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            if (isConnectedMethod != null) {
                isConnectedMethod.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        deviceList = new ArrayList<BluetoothDevice>();
        Log.i(TAG, " is getBondBleDev Size: " + pairedDevices.size());
        if(pairedDevices.size()>0) {
            for(BluetoothDevice device : pairedDevices){
                // The address comparison is exact and case-sensitive, so the stored BINDADDRESS
                // must match the format getAddress returns.
                if(device.getAddress().equals(mBluetoothMac)){
                    addDeviceList(device);
                }
            }
        }
        Log.i(TAG, " is getBondBleDev Exist : " +  deviceList.size());
        if(deviceList.size()>0) {
            mBluetoothDevice = deviceList.get(0);
            connectDevice(mBluetoothMac);
            Log.i(TAG, " is getBondBleDev Mac: " + mBluetoothMac);
        }
    }

    /**
     * Returns true below API 23, where permissions are granted at install. On newer versions it
     * only reports whether coarse location is granted and never requests it.
     */
    public boolean checkPermission() {
        boolean bRet = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bRet = mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        return bRet;
    }
    //endregion

    //region Handle

    private boolean b_ring_start = false;
    /**
     * b_ring_start marks a delivery in progress. mLastRingTime lets MSG_REPEAT_START clear a flag
     * that has been set for more than 5 s.
     */
    private long mLastRingTime = 0;
    /**
     * The text currently being chunked to the band, and the offset of the next chunk.
     * currentLength resets to 0 after each final chunk.
     */
    private String currentContent = "";
    private int currentLength  = 0;
    /**
     * Chunk size in characters. Example: "Hello" (length 5) goes out as "Hel" with endpack 0 and
     * pack_id 0, then "lo" with endpack 1 and pack_id 1.
     */
    private int iMsgPackage = 3;
    /**
     * The band's request as parsed by parseVar. The three RING handlers reuse and change this one
     * object chunk by chunk, and they assume it is non-null.
     */
    private NotifyData notifyFromWatch;
    /**
     * The notification most recently taken from the queue. parseVar reads its from, user or
     * content field to answer the band.
     */
    private NotifyBean notifyBean;
    @Override
    public boolean handleMessage(Message msg) {
        int iwhat = msg.what;
        String back = "";
        switch (iwhat) {
            // The payload is the uppercase hex of the band's notification, built in
            // onCharacteristicChanged. At most one branch runs, tested in this order: the hang-up
            // frame, other frames starting 6684AB, then 6681D5.
            case MSG_REFUSE_STOP:
                back = msg.getData().getString("key");
                // Uses contains, so the hang-up sequence matches anywhere in the frame. It is
                // tested before the broader 6684AB prefix, which would also match it.
                if (back.contains("6684AB0000CD62")) {
                    Log.i(TAG,"--------拒接电话-----");
                    TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cancel_call.txt",
                            TXDateUtil.getSMillon2(new Date()) + " >>> 6684ab0000cd62");
                    try {
                        // Tries the TelecomManager or ITelephony route first. The reflective
                        // endPhone runs only when stopCall reports failure.
                        boolean bStopCall = stopCall(this);
                        if(!bStopCall){
                            endPhone();
                        }
                    } catch (Exception e) {
                    }
                } else if (back.startsWith("6684AB")) {
                    parseVar(back);
                }else if (back.startsWith("6681D5")) {
                    // "6681D5" 手环拉取查找手机消息
                    try {
                        // The whole pattern spans 2500 ms: 100+400+100+600+100+400+100+700.
                        long[] pattern = {100, 400, 100, 600, 100, 400,100, 700};   // 停止 开启 停止 开启
                        TipHelper tiper = new TipHelper(this);
                        tiper.Vibrate(pattern, false);
                    } catch (Exception e) {

                    } finally {
                        ViseLog.i("查找手机，开始振动-------------------》");
                    }
                }
                break;
            // Subscription waits another 500 ms after the 500 ms post from onServicesDiscovered.
            // It therefore happens about a second after discovery, on the main thread.
            case MSG_NTCHARACTER_START:
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setCharacteristicNotification(ntCharacteristic, true);
                    }
                },500);
                break;
            // Posted 200 ms after connect and then delayed another second, so verification starts
            // about 1.2 s after the link comes up. If discovery has not set wxCharacteristic by
            // then, sendToCharacteristics drops the frame.
            case MSG_VERIFY_START:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "device 开始验证设备");
                        verifyUser();
                    }
                }, 1000);
                break;
            // Sends the next chunk of the notification content for an item_type 3 request. ring's
            // JavaScript callback posts it again 200 ms after each non-final chunk, so chunks go
            // out strictly one at a time.
            case MSG_RING_START:
                if(currentContent==null){
                    currentContent = "";
                }
                if(notifyBean!=null) {
                    notifyBean.notify.content = currentContent.replace("","");
                }
                int len = currentContent.length();
                // Text of 3 characters or fewer goes out as a single final packet with pack_id 0.
                // Here contents keeps whatever parseVar put there.
                if(len<=iMsgPackage){
                    notifyFromWatch.endpack = 1;
                    notifyFromWatch.pack_id = 0;
                    ring(notifyFromWatch);
                    currentLength = 0;
                }else{
                    notifyFromWatch.contents = "";
                    // Final chunk: the characters from currentLength to the end are sent. The
                    // offset then resets so the next request starts over.
                    if(currentLength+iMsgPackage>len){
                        if(currentContent.length()>=currentLength)
                            notifyFromWatch.contents = currentContent.substring(currentLength,len);
                        notifyFromWatch.endpack = 1;
                        currentLength = 0;
                        ring(notifyFromWatch);
                    }else{
                        if(currentContent.length()>=currentLength)
                            notifyFromWatch.contents = currentContent.substring(currentLength,currentLength + iMsgPackage);
                        notifyFromWatch.endpack = 0;
                        ring(notifyFromWatch);
                        currentLength +=iMsgPackage;
                    }
                    // pack_id is raised after ring has already embedded the current id into the
                    // JavaScript call, so the first chunk goes out as 0.
                    notifyFromWatch.pack_id += 1;
                }
                break;
            case MSG_RING_SEND:
                ring(notifyFromWatch);
                break;
            // Same chunking as MSG_RING_START, applied to the sender text for item_type 1
            // requests. ring's callback posts this code again for item_type 1.
            case MSG_FROM_RING_START:
                if(currentContent==null){
                    currentContent = "";
                }
                currentContent = currentContent.replace("","");

                len = currentContent.length();
                notifyFromWatch.contents = currentContent;
                if(len<=iMsgPackage){
                    notifyFromWatch.endpack = 1;
                    notifyFromWatch.pack_id = 0;
                    ring(notifyFromWatch);
                    currentLength = 0;
                }else{
                    notifyFromWatch.contents = "";
                    if(currentLength+iMsgPackage>len){
                        if(currentContent.length()>=currentLength)
                            notifyFromWatch.contents = currentContent.substring(currentLength,len);
                        notifyFromWatch.endpack = 1;
                        currentLength = 0;
                        ring(notifyFromWatch);
                    }else{
                        if(currentContent.length()>=currentLength)
                            notifyFromWatch.contents = currentContent.substring(currentLength,currentLength + iMsgPackage);
                        notifyFromWatch.endpack = 0;
                        ring(notifyFromWatch);
                        currentLength +=iMsgPackage;
                    }
                    notifyFromWatch.pack_id += 1;
                }
                break;
            // Same chunking again, for the user text of item_type 2 requests.
            case MSG_USER_RING_START:
                if(currentContent==null){
                    currentContent = "";
                }

                currentContent = currentContent.replace("","");

                len = currentContent.length();
                notifyFromWatch.contents = currentContent;
                if(len<=iMsgPackage){
                    notifyFromWatch.pack_id = 0;
                    notifyFromWatch.endpack = 1;
                    ring(notifyFromWatch);
                    currentLength = 0;
                }else{
                    notifyFromWatch.contents = "";
                    if(currentLength+iMsgPackage>len){
                        if(currentContent.length()>=currentLength)
                            notifyFromWatch.contents = currentContent.substring(currentLength,len);
                        notifyFromWatch.endpack = 1;
                        currentLength = 0;
                        ring(notifyFromWatch);
                    }else{
                        if(currentContent.length()>=currentLength)
                            notifyFromWatch.contents = currentContent.substring(currentLength,currentLength + iMsgPackage);
                        notifyFromWatch.endpack = 0;
                        ring(notifyFromWatch);
                        currentLength +=iMsgPackage;
                    }
                    notifyFromWatch.pack_id += 1;
                }
                break;
            // Sent by ring when the final content chunk (item_type 3, endpack 1) is issued, and by
            // MSG_REPEAT_START after it drops a stale entry. It frees the delivery slot and tries
            // the next queued item 300 ms later.
            case MSG_END_START:
                b_ring_start = false;
                try {
                    Log.i(TAG, "队列信息，-------------------》结束");
                    if (notifyDataArr.size() > 0) {
                        mSeviceHandler.sendEmptyMessageDelayed(MSG_REPEAT_START, 300);
                    }
                }catch (Exception ex){

                }
                break;
            // Takes the newest queued notification and starts its delivery when none is in
            // progress. A flag set more than 5 s ago is cleared first, so a band that never asks
            // for the text cannot block the queue.
            case MSG_REPEAT_START:
                long irectime = System.currentTimeMillis();
                if((irectime-mLastRingTime)>5*1000){
                    if(b_ring_start) {
                        b_ring_start = false;
                    }
                }
                try {
                    if (notifyDataArr.size() > 0  && !b_ring_start) {
                        notifyBean = notifyDataArr.get(notifyDataArr.size() - 1);
                        // Entries older than 15 s are dropped instead of sent. Example: an entry
                        // received at t=0 and checked at t=16 s is removed, and the next one is
                        // tried through MSG_END_START.
                        if((irectime-notifyBean.rectime)<=15*1000){
                            Log.i(TAG, "队列信息，-------------------》开始 " + notifyDataArr.size());
                            mLastRingTime = irectime;
                            b_ring_start = true;
                            NotifyData remindNotify = new NotifyData();
                            Log.i(TAG, "队列信息，-------------------》开始 " + new Gson().toJson(notifyBean));
                            remindNotify.hite_type = notifyBean.notify.hite_type;
                            // The first frame carries only hite_type, with the other fields as a
                            // new NotifyData leaves them. The text follows later, when the band's
                            // request arrives through parseVar.
                            ring(remindNotify);
                            // With more than 5 pending, the whole backlog is discarded after the
                            // newest is sent. Otherwise only the sent entry is removed. Example: 6
                            // pending gives 1 sent and 5 dropped, while 3 pending gives 1 sent and
                            // 2 kept.
                            if (notifyDataArr.size() > 5) {
                                notifyDataArr = new ArrayList<NotifyBean>();
                            } else {
                                notifyDataArr.remove(notifyDataArr.size() - 1);
                            }
                        }else{
                            notifyDataArr.remove(notifyDataArr.size() - 1);
                            Log.i(TAG, "队列信息，-------------------》超出有效时间范围");
                            if (notifyDataArr.size() > 0) {
                                mSeviceHandler.sendEmptyMessageDelayed(MSG_END_START, 100);
                            }
                        }
                    }
                }catch (Exception ex){

                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Runs only when a user code is stored. It passes the stored BIND_CODE, or a fixed default
     * when unset, to the page's cmd_A2 and writes the returned hex to the band.
     */
    private void verifyUser() {
        String addFun = "";
        if (TXShareFileUtil.getInstance().getString("USER_CODE", "").length() > 0) {
            String usercode = TXShareFileUtil.getInstance().getString("BIND_CODE", "0000");
            addFun = "javascript:cmd_A2(\"" + usercode + "\")";
            webView.evaluateJavascript(addFun, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.d(TAG, "Send bytes: " + s);
                    // evaluateJavascript delivers the result JSON-encoded, so a string result
                    // arrives wrapped in quotes. hexStringToByteArray strips them before decoding.
                    sendToCharacteristics(hexStringToByteArray(s));
                }
            });
        }

    }

    /**
     * Builds a cmd_AB call from the NotifyData fields and writes the returned hex to the band. In
     * the callback, a non-final packet of item_type 1, 2 or 3 schedules the next chunk 200 ms
     * later through the matching RING message. That callback is what drives multi-packet delivery.
     */
    private void ring(final NotifyData notifyBean) {
        String nt_contents = notifyBean.contents;
        // A null contents becomes an empty string. The try and finally only ensure that
        // nt_contents is never null after this point.
        try {
            if(nt_contents != null ) {
                if (nt_contents.length() <= 0) {
                    nt_contents = "";
                }
            }else{
                nt_contents = "";
            }
        }catch (Exception ex){

        }finally {
            if(nt_contents ==  null){
                nt_contents = "";
            }
        }
        // text values are passed as escaped JS string literals
        String hite_type = JSONObject.quote(String.valueOf(notifyBean.hite_type)) + ",";
        String op_type = "\"" + notifyBean.op_type + "\",";
        String item_type = "\"" + notifyBean.item_type + "\",";
        String contents = JSONObject.quote(nt_contents.replace("","")) + ",";
        String pack_id = "\"" + notifyBean.pack_id + "\",";
        String endpack = "\"" + notifyBean.endpack + "\"";

        String nt = "javascript:cmd_AB(" + hite_type + op_type + item_type + contents + pack_id + endpack + ")";
        Log.i(TAG, "队列信息，-------------------》ring " + contents );
        // MSG_END_START is posted as soon as the final content packet is issued, before its
        // JavaScript result or BLE write. The next queued notification may therefore start 300 ms
        // later.
        if(notifyBean.item_type==3){
            if(notifyBean.endpack==1){
                mSeviceHandler.sendEmptyMessage(MSG_END_START);
            }
        }
        webView.evaluateJavascript(nt, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.i(TAG, "cmd_AB js response （" + s.length() + "）" + " [ " + s + " ]" + " notifyBean item_type:" + notifyBean.item_type + " endpack:" + notifyBean.endpack);
                sendToCharacteristics(hexStringToByteArray(s));
                // For chunked replies this object is the shared notifyFromWatch. The next chunk is
                // only triggered from here, so endpack still holds the value that was sent.
                if(notifyBean.item_type ==3){
                    if(notifyBean.endpack==0){
                        mSeviceHandler.sendEmptyMessageDelayed(MSG_RING_START,200);
                    }
                }

                if(notifyBean.item_type ==1){
                    if(notifyBean.endpack==0){
                        mSeviceHandler.sendEmptyMessageDelayed(MSG_FROM_RING_START,200);
                    }
                }
                if(notifyBean.item_type ==2){
                    if(notifyBean.endpack==0){
                        mSeviceHandler.sendEmptyMessageDelayed(MSG_USER_RING_START,200);
                    }
                }
            }
        });
    }



    /**
     * Runs a low-latency LE scan filtered to SERVICE_UUID, replacing any earlier scan, and stops
     * it 15 s later. Results go to scanNewToDevice. It needs mBluetoothManager, which only
     * initService sets.
     */
    public void startScanning() {
        Log.d(TAG, "startScanning..");
        if(mBluetoothAdapter!=null) {
            mBluetoothAdapter = null;
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // Clearing the list means only devices found by this scan can be connected afterwards.
        deviceList.clear();
        if (mBluetoothScanner != null) {
            mBluetoothScanner.stopScan(mBluetoothScanCallback);
            mBluetoothScanner = null;
        }
        mBluetoothScanner = mBluetoothAdapter.getBluetoothLeScanner();
        ScanSettings.Builder settings = new ScanSettings.Builder();
        settings.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        List<ScanFilter> filters = Arrays.asList(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(SERVICE_UUID)).build());
        if (mBluetoothScanCallback != null) {
            mBluetoothScanCallback = null;
        }
        mBluetoothScanCallback = new BluetoothScanCallback();
        mBluetoothScanner.startScan(filters, settings.build(), mBluetoothScanCallback);
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LanrenorCommunicationService.this.stopScanning();
            }
        }, 15000);
    }

    /**
     * Called both when the bound device is seen and by the 15 s timer. Exceptions while stopping
     * are only printed.
     */
    public void stopScanning() {
        try{
            if (mBluetoothScanner != null) {
                mBluetoothScanner.stopScan(mBluetoothScanCallback);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Ignores any device whose address differs from the stored BINDADDRESS. It adds the bound
     * device to deviceList at most once and ends the scan, but it does not connect.
     */
    private void scanNewToDevice(BluetoothDevice device) {
        mBluetoothMac = TXShareFileUtil.getInstance().getString("BINDADDRESS", "");
        if (!mBluetoothMac.equals(device.getAddress())) {
            return;
        }

        if(deviceList.size()>0){
            Boolean bval = true;
            for(BluetoothDevice val : deviceList){
                if(val.getAddress().equals(device.getAddress())){
                    bval = false;
                }
            }
            if(bval) {
                addDeviceList(device);
            }
        }else{
            addDeviceList(device);
        }
        stopScanning();
    }

    /**
     * Stops early when either argument is null or the local registration fails. Otherwise it
     * writes ENABLE_NOTIFICATION_VALUE to each descriptor of the characteristic.
     */
    private void enableNotification(boolean enable, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        if (gatt == null || characteristic == null) {
            return;
        }
        Log.d(TAG, "characters_uuid ---> " + characteristic.getUuid());

        boolean success = gatt.setCharacteristicNotification(characteristic, enable);
        Log.d(TAG, "characters_uuid ---> " + success);
        if (!success) {
            return;
        }

        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
        if (descriptors != null && descriptors.size() > 0) {
            for (BluetoothGattDescriptor descriptor : descriptors) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
                Log.d(TAG, "characters_uuid ---> 2");
            }
        }
    }

    /**
     * MTU negotiation is not requested.
     *
     * @return always false
     */
    private boolean requestMtu() {
        if (mBluetoothGatt != null) {
            int sdkInt = Build.VERSION.SDK_INT;
        }
        return false;
    }

    /**
     * 关于 BluetoothGattDescriptor 作用及意义的说明：
     * BluetoothGattDescriptor是一个BluetoothGattCharacteristic特征的描述。
     * 如果某个BluetoothGattCharacteristic的值发生了变化，那么对这个特征感兴趣的Android就会收到通知。
     * 一个BluetoothGattDescriptor是用来描述这种感兴趣行为的属性。
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Registers for local notifications of the characteristic. If that succeeds, it writes
        // ENABLE_NOTIFICATION_VALUE to each of its descriptors so the band starts sending changes,
        // which then reach onCharacteristicChanged. It returns early, with only a log line, before
        // a GATT exists.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized");
            return;
        }
        if(mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)){
            List<BluetoothGattDescriptor> descs = characteristic.getDescriptors();
            for (BluetoothGattDescriptor dec : descs) {
                // 设置Descriptor的值
                dec.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if(mBluetoothGatt!=null) {
                    mBluetoothGatt.writeDescriptor(dec);
                    Log.e(TAG, "ble 订阅  " + dec.getUuid() + "   MMMMMMMMMMM : " + dec.getCharacteristic().getUuid());
                }
            }
        }
        Log.e(TAG, "ble 订阅 完成");
    }

    /**
     * Hands the band's hex frame to the page's paras_cmd and parses the result as NotifyData. The
     * trimming of two characters from each end and the removal of every backslash depend on the
     * exact shape of paras_cmd's result.
     */
    private void parseVar(String back) {
        String parseFun = "javascript:paras_cmd('" + back + "')";

        webView.evaluateJavascript(parseFun, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                String obj = s.substring(2,s.length()-2);
                obj = obj.replace("\\","");
                Log.i(TAG,"parseVar 0xAB" + "--------------------》" + obj);
                notifyFromWatch = new Gson().fromJson(obj, NotifyData.class);
                if (notifyFromWatch != null) {
                    // pack_id restarts at 0 for every request. currentLength is not reset here; it
                    // relies on the previous transfer having ended with its final chunk.
                    notifyFromWatch.pack_id = 0;

                    try {
                        // item_type picks the text to send: 1 the sender (from), 2 the user, 3 the
                        // content. Each path copies that text into currentContent and starts the
                        // matching chunking message. Without a notifyBean, currentContent keeps
                        // its previous value.
                        if(notifyFromWatch.item_type==1){
                            if(notifyBean!=null) {
                                currentContent = notifyBean.notify.from;
                            }
                            mSeviceHandler.sendEmptyMessage(MSG_FROM_RING_START);
                        }else if(notifyFromWatch.item_type == 2) {
                            if(notifyBean!=null) {
                                currentContent = notifyBean.notify.user;
                            }
                            mSeviceHandler.sendEmptyMessage(MSG_USER_RING_START);
                        }else if(notifyFromWatch.item_type == 3) {
                            if(notifyBean!=null) {
                                currentContent = notifyBean.notify.content;
                                notifyFromWatch.contents = currentContent;
                            }
                            mSeviceHandler.sendEmptyMessage(MSG_RING_START);
                        }
                    } catch (Exception ex) {
                            ex.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * A new callback is created for each connection attempt and passed to connectGatt.
     */
    GattCallback gattCallback = null;

    /**
     * Connects only when mac matches a device in deviceList. Any previous GATT is disconnected and
     * closed first. connectGatt then runs one second later with autoConnect false, so a failed
     * attempt is retried only by the reconnect runnable.
     */
    public void connectDevice(String mac) {

        for (BluetoothDevice device : deviceList) {
            if (device.getAddress().equals(mac)) {
                // Closing the old GATT releases its client connection before a new one is opened.
                if (mBluetoothGatt != null) {
                    try {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                    }catch (Exception ex){

                    }
                }
                if (gattCallback != null) {
                    gattCallback = null;
                }
                gattCallback = new GattCallback();

                // The device is captured from the loop. The method returns right after scheduling,
                // so only the first match is used.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        LanrenorCommunicationService.this.mBluetoothGatt = device.connectGatt(LanrenorCommunicationService.this.mContext, false, LanrenorCommunicationService.this.gattCallback);
                    }
                },1000);
                return;
            }

        }
    }

    /**
     * Disconnects and closes the GATT. The timer is cancelled only when a GATT exists. Exceptions
     * from closing are swallowed.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            try{
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            }catch (Exception ex){

            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        Log.i(TAG, "BluetoothGatt is disconnect");

    }
    Timer timer = null;
    public void startLoop(int ms) {
        TimerTask task = new TimerTask() {
            public void run() {

            }
        };
        timer = new Timer();
        // The first run happens immediately (delay 0), then repeats with a fixed delay of ms
        // between runs.
        timer.schedule(task, 0, ms);
    }

    /**
     * pushtime is a count of minutes, so "5" gives a period of 300000 ms. The old timer is
     * cancelled before parsing, so a non-numeric value throws NumberFormatException with no timer
     * left running.
     */
    public void resetTimer(String pushtime) {
        if (timer == null)
            startLoop(Integer.parseInt(pushtime) * 60000);
        else {
            timer.cancel();
            timer = null;
            startLoop(Integer.parseInt(pushtime) * 60000);
        }
    }


    //endregion

    //region Utils

    private byte[] hexStringToByteArray(String s) {
        // 因为一个字节是由两位十六进制数表示，那么相应的字节数组的长度就是十六进制字符串长度的一半
        String newVal= s.replace("\"", "");
        // The length must be even after the quotes are removed; an odd count reads past the end
        // and throws. Each pair is the high digit shifted left 4 plus the low digit. Example:
        // "0A1F" gives 0x0A (10) and 0x1F (31).
        int len = newVal.length();
        byte[] data = new byte[len / 2];
        // 两个十六进制表示一个字节（8bit），所以二进制数组长度是总长度的一半
        for (int i = 0; i < len; i += 2) {
            // 每隔2位取出
            data[i / 2] = (byte) ((Character.digit(newVal.charAt(i), 16) << 4) + Character
                    .digit(newVal.charAt(i + 1), 16));
        }

        return data;
    }

    /**
     * Each byte is masked with 0xFF so negative bytes print as two digits. Output is uppercase and
     * space-separated, so 0x0A and -1 become "0A FF".
     */
    private String byte2HexStr(byte[] b) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            sb.append(" ");
        }
        return sb.toString().toUpperCase().trim();
    }

    private byte[] hexStr2Bytes(String src) {
        /*对输入值进行规范化整理*/
        String newVal= src.replace("\"", "");

        //处理值初始化
        int m = 0, n = 0;
        // A trailing odd digit is ignored because l truncates. Byte.decode rejects pairs above 7F,
        // such as "FF", with NumberFormatException.
        int l = newVal.length() / 2; //计算长度
        System.out.println(l);
        byte[] ret = new byte[l]; //分配存储空间

        for (int i = 0; i < l; i++) {
            m = i * 2 + 1;
            n = m + 1;
            ret[i] = Byte.decode("0x" + newVal.substring(i * 2, m).toUpperCase() + newVal.substring(m, n).toUpperCase());
        }
        return ret;
    }

    /**
     * Returns the digit value for '0' to '9' and uppercase 'A' to 'F'. Any other character,
     * lowercase included, gives -1 cast to a byte.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
    //endregion

    //region 蓝牙设备的写数据 sendToCharacteristics bytes

    protected boolean sendToCharacteristics(byte[] bytes) {
        boolean boo = false;
        // Frames are dropped, and false returned, until a GATT exists and discovery has found the
        // write characteristic. After that, write reports true as soon as the frame is queued.
        if (mBluetoothGatt != null && wxCharacteristic != null) {
            boo = write(bytes);
        }
        return boo;
    }

    //endregion

    //region 蓝牙连接初始化

    class GattCallback extends BluetoothGattCallback {

        public GattCallback() {
        }

        /**
         * GATT callbacks run on a Bluetooth binder thread. Work that touches the WebView reaches
         * the main thread only through mSeviceHandler.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            super.onConnectionStateChange(gatt, status, newState);
            Log.d(TAG, "onConnectionStateChange : old = " + status + ", new = " + newState);

            switch (newState) {
                //BluetoothProfile.STATE_CONNECTING：正在连接
                case BluetoothProfile.STATE_CONNECTING:

                    Log.d(TAG, "device STATE_CONNECTING");
                    break;
                //BluetoothProfile.STATE_CONNECTED：已连接
                case BluetoothProfile.STATE_CONNECTED:

                    Log.d(TAG, "device STATE_CONNECTED");
                    try {
                        requestMtu();

                    } catch (Exception ex) {

                    }

                    // Discovery starts here and mConnected is set at once. The reconnect runnable
                    // therefore stops retrying even though the characteristics are not ready yet.
                    gatt.discoverServices();
                    mConnected = true;
                    mSeviceHandler.sendEmptyMessageDelayed(MSG_VERIFY_START,200);
                    break;
                //BluetoothProfile.STATE_DISCONNECTING：正在断开连接
                case BluetoothProfile.STATE_DISCONNECTING:
                    Log.d(TAG, "device STATE_DISCONNECTING");
                    mConnected = false;
                    break;
                //BluetoothProfile.STATE_DISCONNECTED：连接断开
                case BluetoothProfile.STATE_DISCONNECTED:
                    Log.d(TAG, "device STATE_DISCONNECTED");
                    mConnected = false;
                    // The closed GATT object stays referenced. deviceList is cleared on the
                    // handler thread, so getBondBleDev or a scan must fill it again before
                    // connectDevice can work.
                    if (gatt != null) {
                        gatt.close();
                        mSeviceHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                deviceList.clear();
                            }
                        });
                    }
                    break;
            }

        }

        /**
         * Picks the two characteristics from the matching service and counts them. A count of 2
         * means both were found, which is only logged. The status argument is not checked. Finding
         * the notify characteristic schedules the subscription 500 ms later.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            int wxcnt = 0;
            for (BluetoothGattService servics : gatt.getServices()) {
                Log.d(TAG, "service: " + servics.getUuid().toString());
                if (servics.getUuid().toString().equalsIgnoreCase(SERVICE_UUID)) {
                    mBluetoothService = servics;
                    wxcnt = 0;
                    for (BluetoothGattCharacteristic characteristic : LanrenorCommunicationService.this.mBluetoothService.getCharacteristics()) {
                        if (characteristic.getUuid().toString().equalsIgnoreCase(WX_CHARACTERISTIC)) {
                            wxcnt += 1;
                            wxCharacteristic = characteristic;
                            Log.d(TAG, "device onServicesDiscovered WX_CHARACTERISTIC");
                        } else if (characteristic.getUuid().toString().equalsIgnoreCase(NT_CHARACTERISTIC)) {
                            ntCharacteristic = characteristic;
                            Log.d(TAG, "device onServicesDiscovered NT_CHARACTERISTIC");
                            wxcnt += 1;
                            mSeviceHandler.sendEmptyMessageDelayed(MSG_NTCHARACTER_START,500);
                        }
                    }
                }
            }
            if (wxcnt == 2) {
                Log.d(TAG, "device onServicesDiscovered Success");
            } else {
                Log.d(TAG, "device onServicesDiscovered Failed");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.d(TAG, "onCharacteristicRead : " + characteristic.describeContents() + "   " + status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            Log.d(TAG, "onDescriptorRead : " + descriptor.describeContents() + "   ");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.d(TAG, "onDescriptorWrite : " + descriptor.describeContents() + "   ");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.d(TAG, "onCharacteristicWrite : " + characteristic.getUuid() + " DSC:" + characteristic.getProperties() + "  " + status);
        }


        /**
         * Each incoming value is converted to uppercase hex; for example bytes 0x66 and 0x81
         * become "6681". It travels as "key" in a MSG_REFUSE_STOP message, reaching the main
         * thread 10 ms later. Exceptions are swallowed.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            try {
                byte[] chval = characteristic.getValue();
                String hexString = "";
                for (int k = 0; k < chval.length; k++) {
                    hexString = hexString + String.format("%02X", chval[k]);
                }

                Message message = new Message();
                message.what = 1009;
                Bundle bundle = new Bundle();
                bundle.putString("key", hexString);
                message.setData(bundle);
                Log.d(TAG, "onCharacteristicChanged :    " + hexString);

                mSeviceHandler.sendMessageDelayed(message,10);
            } catch (Exception e) {
            }

        }

        /**
         * Only logs the result. requestMtu never asks for a new MTU, so writes stay within the
         * default 20-byte payload that splitPacketFor20Byte produces.
         */
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            Log.i(TAG, "onMtuChanged" + "  status: " + status + ", mtu:" + mtu + "  ,thread: " + Thread.currentThread());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d("onMtuChanged", "onMtuChanged success MTU = " + mtu);
            } else {
                Log.d("onMtuChanged", "onMtuChanged fail ");
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            Log.i(TAG, "onReadRemoteRssi" + "  status: " + status + ", rssi:" + rssi + "  ,thread: " + Thread.currentThread());

        }
    }

    /**
     * Each scan result, single or batched, is mapped to the adapter's device object for the same
     * address and passed to scanNewToDevice, which keeps only the bound address.
     */
    public class BluetoothScanCallback extends ScanCallback {
        public BluetoothScanCallback() {
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(result.getDevice().getAddress());
            int rssi = result.getRssi();
            Log.d(LanrenorCommunicationService.TAG, "device scanned ===========" + device.getName() + "    " + device.getAddress());

            scanNewToDevice(device);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {

            for (ScanResult result : results) {
                int rssi = result.getRssi();
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(result.getDevice().getAddress());
                Log.d(LanrenorCommunicationService.TAG, "device scanned ===========" + device.getName() + "    " + device.getAddress());

                scanNewToDevice(device);
            }
        }

        /**
         * Scan failures are ignored; the 15 s stop timer still runs.
         */
        @Override
        public void onScanFailed(int errorCode) {

        }
    }

    /**
     * Returns null, so clients cannot bind. Other code reaches the service through broadcasts or
     * getInstance.
     */
    @Override
    public IBinder onBind(Intent intent) {

        Log.i(TAG, " onBind");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        Log.i(TAG, " onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {

        Log.i(TAG, " onRebind");
        super.onRebind(intent);
    }

    /**
     * Removes the reconnect runnable before disconnecting, so no reconnect is scheduled after
     * teardown. It also clears the static instance and unregisters the receiver registered in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mhandler.removeCallbacks(mRunnable);
        LanrenorCommunicationService.instance = null;
        stopNotification();
        unregisterReceiver(mDCReceiver);
        disconnect();
        if (webView != null) {
            webView.destroy();
        }
        Log.i(TAG, " is onDestroy : ");
    }

    /**
     * stopForeground(true) also removes the foreground notification.
     */
    public void stopNotification() {
        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(true);
        }
    }

    /**
     * Returns false whenever the adapter, its enabled state, the GATT or the device is missing.
     * Otherwise it calls BluetoothDevice's non-public isConnected through reflection. Any
     * reflection failure counts as disconnected, which makes the runnable reconnect.
     */
    private boolean checkBluetoothConnectState() {
        if (mBluetoothAdapter == null) {
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            return false;
        }
        if (mBluetoothGatt == null) {
            return false;
        }
        if (mBluetoothDevice == null) {
            return false;
        }
        try {
            Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
            isConnectedMethod.setAccessible(true);
            return (Boolean) isConnectedMethod.invoke(mBluetoothDevice, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean isConnected() {
        return true;
    }

    /**
     * Appends the packets to the shared dataInfoQueue and posts send() to the main looper. It
     * returns true whatever the outcome of the writes.
     */
    private boolean write(byte[] value) {
        if (dataInfoQueue != null) {
            dataInfoQueue.addAll(splitPacketFor20Byte(value));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    send();
                }
            });
        }
        return true;
    }

    /**
     * Writes one packet per call and reschedules itself every 100 ms while packets remain. If the
     * GATT or the write characteristic is missing, no packet is taken and the check repeats every
     * 100 ms until they appear.
     */
    private void send() {
        if (dataInfoQueue == null || dataInfoQueue.isEmpty()) {
            return;
        }
        try {
            if (dataInfoQueue.peek() != null && mBluetoothGatt != null && wxCharacteristic != null) {
                byte[] tempData3 = dataInfoQueue.poll();
                wxCharacteristic.setValue(tempData3);
                boolean b = mBluetoothGatt.writeCharacteristic(wxCharacteristic);
                Log.d(TAG, "sendToCharacteristics : send " + b + " ( "+ tempData3.length+" ) " );
            }
            if (dataInfoQueue.peek() != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        send();
                    }
                }, 100);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Splits into consecutive 20-byte packets, the last one shorter. Example: 45 bytes gives 20,
     * 20 and 5. An empty array still yields one empty packet because the do-while body runs once.
     * A null array yields an empty queue.
     */
    private Queue<byte[]> splitPacketFor20Byte(byte[] bytes) {
        Queue<byte[]> dataInfoQueue = new LinkedList<>();
        if (bytes != null) {
            int index = 0;
            do {
                byte[] surplusPacket = new byte[bytes.length - index];
                System.arraycopy(bytes, index, surplusPacket, 0, bytes.length - index);
                byte[] packet;
                if (surplusPacket.length <= 20) {
                    packet = new byte[surplusPacket.length];
                    System.arraycopy(surplusPacket, 0, packet, 0, surplusPacket.length);
                    index += surplusPacket.length;
                } else {
                    packet = new byte[20];
                    System.arraycopy(bytes, index, packet, 0, 20);
                    index += 20;
                }
                dataInfoQueue.offer(packet);
            } while (index < bytes.length);
        }
        return dataInfoQueue;
    }


    //endregion

    //region

    private Queue<byte[]> dataInfoQueue = new LinkedList<>();


    //endregion

    //region 广播机制JS交互
    protected void sendBroadcast(String event, JSONObject obj) {
        // Delivered only inside this process through LocalBroadcastManager on the
        // "tonband_channel" action. The state extra holds event, and data holds the JSON text, or
        // an empty string when obj is null.
        Intent intent = new Intent("tonband_channel");
        Bundle mBundle = new Bundle();
        mBundle.putString("state", event);
        if (obj != null)
            mBundle.putString("data", obj.toString());
        else
            mBundle.putString("data", "");
        intent.putExtras(mBundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Reflectively gets the telephony object from TelephonyManager's getITelephony and invokes
     * endCall on it. Every failure is logged to the cancel_call file and falls back to
     * endCall(Context).
     */
    public void endPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        try {
            System.out.println("endPhone TelephonyManager "+telephonyManager.getCallState());

            if(telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE
                    || TelephonyManager.CALL_STATE_OFFHOOK == telephonyManager.getCallState()
                    || TelephonyManager.CALL_STATE_RINGING == telephonyManager.getCallState()) {
                Class<?> mClass = Class.forName(telephonyManager.getClass().getName());
                Method method = mClass.getDeclaredMethod("getITelephony", (Class<?>[]) null);
                method.setAccessible(true);
                Object telephonyManagerObject = method.invoke(telephonyManager, (Object[]) null);
                Class mClass2 = telephonyManagerObject.getClass();
                // 获取ITelephony类的endCall方法
                method = mClass2.getDeclaredMethod("endCall");
                method.setAccessible(true);
                method.invoke(telephonyManagerObject); // 断开电话
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cancel_call.txt",
                    TXDateUtil.getSMillon2(new Date()) + " >>> NoSuchMethodException     >" + e.getMessage());
            endCall(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cancel_call.txt",
                    TXDateUtil.getSMillon2(new Date()) + " >>> IllegalAccessException    >" + e.getMessage());
            endCall(this);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cancel_call.txt",
                    TXDateUtil.getSMillon2(new Date()) + " >>> InvocationTargetException >" + e.getMessage());
            endCall(this);
        } catch (Exception e) {
            e.printStackTrace();
            TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cancel_call.txt",
                    TXDateUtil.getSMillon2(new Date()) + " >>> Exception                 >" + e.getMessage());
            endCall(this);
        }
    }


    /**
     * Gets the phone binder through ServiceManager.getService, wraps it as ITelephony and calls
     * endCall. Failures are only logged to the cancel_call file.
     */
    public void endCall(Context context) {
        try {
            ClassLoader loader = context.getClassLoader();
            Class<?> classServiceManager = loader.loadClass("android.os.ServiceManager");
            Method methodGetService = classServiceManager.getDeclaredMethod("getService", String.class);
            // 获取远程TELEPHONY_SERVICE的IBinder对象的代理
            IBinder binder = (IBinder) methodGetService.invoke(null, new Object[]{TELEPHONY_SERVICE});
            // 将IBinder对象的代理转换为ITelephony对象
            ITelephony iTelephony = ITelephony.Stub.asInterface(binder);
            // 结束通话
            iTelephony.endCall();
        } catch (Exception e) {
            e.printStackTrace();
            TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cancel_call.txt",
                    TXDateUtil.getSMillon2(new Date()) + " >>> Exception(endCall)           >" + e.getMessage());
        }
    }

    /**
     * On API 28 and above with ANSWER_PHONE_CALLS granted, it ends the call through TelecomManager
     * and returns that result. Above API 28, when that route was not taken, it returns true, so
     * handleMessage skips endPhone. On API 28 and below it falls back to ITelephony and returns
     * false when the binder is missing or endCall throws.
     */
    public static boolean stopCall(Context context) {
        if (context == null)
            return false;
        Log.d("stopCall", "Start");
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                int checkop = context.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS);
                if (checkop == PackageManager.PERMISSION_GRANTED) {
                    TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                    return telecomManager.endCall();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (Build.VERSION.SDK_INT > 28) {
                return true;
            }
        }
        boolean result;
        try {
            ITelephony telephony = getITelephony(context);
            if (telephony == null) {
                Log.d("stopCall", "failed to hang up,is null");
                return false;
            }
            result = telephony.endCall();
            if (!result) {
                // The permission check is only logged; it does not change the result.
                boolean isPermiss = PermissionUtils.checkPermission(context, Manifest.permission.CALL_PHONE);
                Log.d("stopCall", "result false isPermiss:" + isPermiss);
            }
            Log.d("stopCall", "telephony end call results=" + result);
        } catch (Exception e) {
            e.printStackTrace();
            boolean isPermiss = PermissionUtils.checkPermission(context, Manifest.permission.CALL_PHONE);
            Log.d("stopCall", "failed to hang up,has exception >>" + (e.getClass() != null ? e.getClass().getName() + e.getMessage() : null) + "(" + isPermiss + ")");
            result = false;

        }
        return result;
    }

    /**
     * Returns null instead of throwing when the ServiceManager lookup fails, which stopCall treats
     * as a failed hang-up.
     */
    private static ITelephony getITelephony(Context context) {
        try {
            return ITelephony.Stub.asInterface((IBinder) Class.forName("android.os.ServiceManager").getMethod("getService", new Class[]{String.class}).invoke(null, new Object[]{"phone"}));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //endregion

    //region jsbridge
    public void addDeviceList(BluetoothDevice device) {
        deviceList.add(device);
    }


    private WebView webView = null;

    /**
     * Creates the hidden WebView once, exposes a JavaScriptInterface as "androidjs" and loads
     * index.html from the app assets. cmd_A2, cmd_AB and paras_cmd all depend on that page.
     * evaluateJavascript is reached only from main-thread handler messages and posts.
     */
    public WebView getWebview() {
        if(webView==null) {
            webView = new WebView(mContext);
            webView.setVisibility(View.GONE);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setJavaScriptEnabled(true);
            JavaScriptInterface jsInterface = new JavaScriptInterface(mContext);
            webView.addJavascriptInterface(jsInterface, "androidjs");
            webView.loadUrl("file:///android_asset/index.html");
        }
        return webView;
    }

    /**
     * Used only by startNotification; the running foreground notification uses notificationId.
     */
    private static int NOTI_ID = 1;

    //endregion

}
