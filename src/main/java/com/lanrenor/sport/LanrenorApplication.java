/*
 * Sets up the companion app for a Bluetooth LE watch: at startup it fixes the storage directories,
 * logging, the Bluetooth manager and, once the user has agreed, the third-party SDKs. It keeps the
 * live connection in static fields shared across the app: the device, its GATT handle, the write,
 * notify and update characteristics, and flags for the firmware update and data sync. Connection
 * events arrive through the bus registered in onCreate and fill those fields, then getChannel
 * picks the characteristics. Notify packets are routed by their third byte and reposted on
 * EventBus for the screens. Activity lifecycle callbacks stop the communication service when an
 * activity is created and start it when the foreground leaves the app.
 */
package com.lanrenor.sport;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.lanrenor.sport.extevents.LanrenorCommunicationService;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.lanrenor.sport.model.ConnectEvent;
import com.lanrenor.sport.model.EventByte;
import com.lanrenor.sport.model.HistoryResultDataListBean;
import com.lanrenor.sport.model.NotifyDataEvent;
import com.lanrenor.sport.utils.ClsUtils;
import com.lanrenor.sport.utils.CommAgreement;
import com.lanrenor.sport.utils.HexUtil;
import com.lanrenor.sport.utils.MobileInfoUtils;
import com.lanrenor.sport.utils.NotificationCollectorMonitorService;
import com.lanrenor.sport.utils.PermissionUtils;
import com.lanrenor.sport.utils.ServiceUtils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.mapbox.mapboxsdk.Mapbox;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tincent.android.AbsApplication;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
import com.tincent.android.utils.TXImageUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.IRssiCallback;
import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.common.PropertyType;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;
import com.vise.log.ViseLog;
import com.vise.log.inner.LogcatTree;
import com.vise.xsnow.event.BusManager;
import com.vise.xsnow.event.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class LanrenorApplication extends AbsApplication {
    /**
     * Set in the constructor, so getInstance returns the platform-created instance even before
     * onCreate runs.
     */
    private static LanrenorApplication mGloabalContext;
    /**
     * Reset to the current time in onCreate; isReGetWatchData and isReGetWatchData60m measure
     * elapsed time from this value.
     */
    public static long mLastGetWatchData;
    /**
     * Filled in onCreate from the WATCH_VERSION preference, and stays "" when that preference is
     * missing.
     */
    public static String mHardware_Version = "";
    public static String mHardware_Version_new = "0202.04.06"; /** this watch of new version **/
    public static boolean isWebviewLoad = false;
    public static boolean mFirstJudoUpdate = false;
    public static String mHarware_Brand = "";
    public static String elec_rate = "0";
    /**
     * Set to true by showConnectedDevice when a connection attempt reports failure.
     */
    public static boolean isConnectBreken = true;

    /**
     * These four are filled together: mDevice and mBluetoothGatt by showConnectedDevice, and the
     * service and characteristics by getChannel from that GATT.
     */
    public static BluetoothLeDevice mDevice;
    public static BluetoothGatt mBluetoothGatt;
    public static BluetoothGattService mGattService;
    public static BluetoothGattCharacteristic mCharacteristic;//写入通道 write
    public static BluetoothGattCharacteristic mCharacteristicNotice;//通知通道 notify

    /**
     * Read in showConnectedDevice: while an update is running, a disconnect posts "goScan" only
     * when this flag is false.
     */
    public static boolean mDfuing = false;
    /**
     * Address of the watch found in update mode by periodScanCallback.
     */
    public static String updateMacAddress = "";
    /**
     * While true, getChannel binds the update characteristic instead of the normal write and
     * notify pair, and connection success posts no EVENT_CONNECTED.
     */
    public static boolean isUpdateStart = false;
    public static BluetoothGattCharacteristic mUpdateCharacteristic;//升级通道
    public static BluetoothGattService mUpdateGattService;

    /**
     * Stays null unless checkUserAgree found the user's agreement when it ran.
     */
    public static IWXAPI mWxApi;
    /**
     * onCreate sets this to false before it configures ViseLog and before checkUserAgree passes it
     * to CrashReport, so logcat output is off in both.
     */
    public static boolean mDEBUG_MODE = true;
    public static boolean mSysUploadSetting = true;

    /**
     * Compared by substring in periodScanCallback; the lifecycle callbacks do nothing while it is
     * empty.
     */
    public static String bindMacAddress = "";

    /**
     * Cleared on a disconnect that is not part of an update.
     */
    public static boolean isGetWatchData = false;
    /**
     * The second total and count pair gates the follow-up command in showDeviceNotifyData.
     */
    public static int mGetWatchDataTotal1 = 0;
    public static int mGetWatchDataCount1 = 0;
    public static int mGetWatchDataTotal2 = 0;
    public static int mGetWatchDataCount2 = 0;

    public static boolean isUserBrekenConnect = false;

    public static long mLastGetLocation = 0;

    public static boolean mApplyLanguageUpdate = false;

    public static boolean isVeritySuccess = false;
    public static boolean isGetRing = false;

    /**
     * Fixed id for the notification shown when the notification service cannot be started, so a
     * repeat failure replaces the earlier notice rather than adding another.
     */
    private static final int ERROR_IN_APPLICATION_NOTIFICATION = 42;
    public static final String NOTIFICATION_CHANNEL_HIGH_PRIORITY_ID = "lanrenor_high_priority";
    private static NotificationManager notificationManager;

    private HistoryResultDataListBean.HistoryRequestData todayData;
    private int size = 0;

    /** Scans for the bound watch after it has switched into its DFU (firmware update) mode. */
    private ScanCallback periodScanCallback = new ScanCallback(new IScanCallback() {
        @Override
        public void onDeviceFound(BluetoothLeDevice device) {
            // The last two characters of the found address are cut off before the match, so only
            // the final byte may differ. For example, found "AA:BB:CC:DD:EE:F1" becomes
            // "AA:BB:CC:DD:EE:", which a bindMacAddress of "AA:BB:CC:DD:EE:F0" contains.
            boolean isBindMacAddress = bindMacAddress.length() <= 0
                    || bindMacAddress.contains(device.getAddress().substring(0, device.getAddress().length() - 2));
            System.out.println("LanrenorApplication Founded Scan Device : " + device.getAddress() + " Bind Mac Address : "
                    + bindMacAddress + "  isBindMacAddress : " + isBindMacAddress);
            // Both tests must hold. With an empty bindMacAddress the first flag is true, but
            // contains fails for the non-empty prefix, so no device is taken.
            if (isBindMacAddress && bindMacAddress.contains(device.getAddress().substring(0, device.getAddress().length() - 2))) {
                ViseLog.i("Founded Jude Device:" + bindMacAddress + " To :" + device.getAddress());
                // The name must contain "DfuTarg". The scan is stopped before "update" is posted,
                // so the same device is not reported again.
                if (device != null && device.getName() != null && device.getName().contains("DfuTarg")) {
                    ViseLog.i("Founded Update Device : " + bindMacAddress + " To :" + device.getAddress());
                    updateMacAddress = device.getAddress();
                    ViseLog.i("updateMacAddress___________________< " + updateMacAddress + " >");
                    ViseBle.getInstance().stopScan(periodScanCallback);
                    ViseLog.i("---------(固件升级)重新扫描升级设备-----");
                    EventBus.getDefault().post(new TXNativeEvent("update"));
                }
            }
        }

        @Override
        public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {
            System.out.println("LanrenorApplication scan finish");
            ViseBle.getInstance().stopScan(periodScanCallback);
        }

        @Override
        public void onScanTimeout() {
            System.out.println("LanrenorApplication scan timeout");
            ViseBle.getInstance().stopScan(periodScanCallback);
        }
    });

    /**
     * Starts as an empty Intent, so getWxIntentData returns non-null until a caller stores null.
     */
    Intent _WxIntentData = new Intent();

    /**
     * The platform constructs the Application once per process, so this static always points to
     * the current instance.
     */
    public LanrenorApplication() {
        mGloabalContext = this;
    }

    public static LanrenorApplication getInstance() {
        return mGloabalContext;
    }

    @Override
    public void onCreate() {

        // Order matters here: the directory paths are rebuilt before TXImageUtil receives
        // CACHE_DIR, and mDEBUG_MODE is set before the log config reads it.
        super.onCreate();
        mDEBUG_MODE = false;
        mLastGetWatchData = System.currentTimeMillis();

        // On API 30 and above every directory is rebuilt under ROOT_DIR_A11 plus the package name.
        // The notify handler later writes its log files under LOG_DIR.
        if (Build.VERSION.SDK_INT >= 30) {
            //Application A11
            Constants.APP_DIR = Constants.ROOT_DIR_A11 + "/" + getPackageName() + "/";
            Constants.CRASH_DIR = Constants.APP_DIR + "crash/";
            Constants.CACHE_DIR = Constants.APP_DIR + "cache/";
            Constants.IMAGE_DIR = Constants.APP_DIR + "image/";
            Constants.UPATE_DIR = Constants.APP_DIR + "update/";
            Constants.PDFFILE_DIR = Constants.APP_DIR + "files/";
            Constants.HISTORY_DIR = Constants.APP_DIR + "history/";
            Constants.LOCAT_DIR = Constants.APP_DIR + "locate/";
            Constants.LOCAT2_DIR = Constants.APP_DIR + "locate2/";
            Constants.LOG_DIR = Constants.APP_DIR + "log/";
        }

        LanrenorManager.getInstance().init(this);
        TXImageUtil.getInstance().init(mGloabalContext, Constants.CACHE_DIR);

        ViseLog.getLogConfig()
                .configAllowLog(mDEBUG_MODE)//是否输出日志
                .configShowBorders(true)//是否排版显示
                .configTagPrefix("LanrenorLog");//设置标签前缀
        ViseLog.plant(new LogcatTree()); //添加打印日志信息到Logcat的树

        // On API 28 and above the WebView data directory gets this process's name as a suffix, so
        // WebViews in different processes of the app use separate directories.
        if (Build.VERSION.SDK_INT >= 28) {
            WebView.setDataDirectorySuffix(getProcessName(this));
        }

        // A failure here is swallowed so startup continues; the connection-dependent calls later
        // rely on this manager.
        try {
            BluetoothDeviceManager.getInstance().init(this);
        } catch (Exception e) {
        }
        // Registering on the xsnow bus is what delivers ConnectEvent and NotifyDataEvent to the
        // @Subscribe methods below; if it throws, those handlers never run.
        try {
            BusManager.getBus().register(mGloabalContext);
        } catch (Exception e) {
        }

        // Runs only after the BLE manager and bus are set up. The SDKs stay uninitialised until
        // the agreement preference is true.
        checkUserAgree();

        // Empty string when no version has been stored.
        mHardware_Version = TXShareFileUtil.getInstance().getString("WATCH_VERSION", "");
        //notificationCenter
        if (isRunningMarshmallowOrLater()) {
            try {
                startService(new Intent(this, NotificationCollectorMonitorService.class));
            } catch (IllegalStateException ex) {
                String errorMessage = ex.toString();
                if (errorMessage == null) {
                    errorMessage = getString(R.string.lanrenor_txt_161);
                }
                // The manager is fetched lazily and cached in the static field.
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) mGloabalContext.getSystemService(Context.NOTIFICATION_SERVICE);
                }
                Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_HIGH_PRIORITY_ID)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.error_background_service))
                        .setContentText(getString(R.string.error_background_service_reason_truncated))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(getString(R.string.error_background_service_reason) + "\"" + errorMessage + "\""))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .build();
                notificationManager.notify(ERROR_IN_APPLICATION_NOTIFICATION, notification);
            }
        }
        // Registered last, so the callbacks only see activities created after setup has finished.
        registerLifecycleCallbacks();
    }

    /**
     * Initialises crash reporting, the Facebook SDK, Fresco, app event logging and the WeChat API
     * only when is_user_agreed returns 1. Being public, it can be called again once consent is
     * given; on 0 it does nothing.
     */
    public void checkUserAgree() {
        if (is_user_agreed() == 1) {
            //bugly
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", mDEBUG_MODE);
            //facebook
            FacebookSdk.sdkInitialize(getApplicationContext());
            Fresco.initialize(this);
            AppEventsLogger.activateApp(this);
            //wx_api
            mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            mWxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void run() {
    }

    /**
     * Not called from onCreate. The token comes from the mapbox_access_token string resource, and
     * any exception is swallowed, so a failed load leaves Mapbox uninitialised without any signal.
     */
    public void loadMapbox() {
        try {
            Mapbox.getInstance(getApplicationContext(), getString(R.string.mapbox_access_token));
        } catch (Exception e) {
        } finally {
        }
    }

    private void registerLifecycleCallbacks() {
        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                try {
                    //1、判断Service是否正在运行。
                    if (ServiceUtils.isServiceRunning2(getApplicationContext(), LanrenorApplication.this.getPackageName() + ".extevents.LanrenorCommunicationService")) {
                        if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", "")))
                            return;
                        if (bindMacAddress.length() <= 0)
                            return;
                        /**将Service清除*/
                        ViseLog.i("LanrenorApplication", "stopDeviceCommunicationService");
                        stopDeviceCommunicationService();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                try {
                    final String lastPackageName = getTopActivityName(LanrenorApplication.this);
                    ViseLog.i("LanrenorApplication", "getTopActivityName=" + lastPackageName);
                    if (!lastPackageName.startsWith("com.lanrenor.sport")) {
                        //1、判断Service是否正在运行。
                        if (!ServiceUtils.isServiceRunning2(getApplicationContext(), LanrenorApplication.this.getPackageName() + ".extevents.LanrenorCommunicationService")) {
                            //不在运行其余看全局变量
                            if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", "")))
                                return;
                            if (bindMacAddress.length() <= 0)
                                return;
                            /**将启动Service*/
                            ViseLog.i("LanrenorApplication", "startDeviceCommunicationService");
                            startDeviceCommunicationService();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

        });
    }

    /**
     * Takes the top activity of the first running task, or null when the list is null. An empty
     * list would throw at get(0).
     */
    public static String getTopActivityName(Context context) {
        String topActivityClassName = null;
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            topActivityClassName = topActivity.getClassName();
        }
        return topActivityClassName;
    }

    private void stopDeviceCommunicationService() {
        Intent intent = new Intent(this, LanrenorCommunicationService.class);
        stopService(intent);
    }

    private void startDeviceCommunicationService() {
        // Above API 25 (N_MR1) the service is started as a foreground service; older levels use a
        // plain startService.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            Intent intent = new Intent(this, LanrenorCommunicationService.class);
            startForegroundService(intent);
        } else {
            Intent intent = new Intent(this, LanrenorCommunicationService.class);
            startService(intent);
        }
    }

    /**
     * Finds this process by matching its pid in the running process list. Returns null for a null
     * context or when no entry matches.
     */
    public String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Any network type other than -1 from MobileInfoUtils counts as available.
     */
    public boolean isNetworkAvailable(Context context) {
        int netype = MobileInfoUtils.getNetype(context);
        if (netype == -1)
            return false;
        else
            return true;
    }

    @Subscribe
    public void showConnectedDevice(ConnectEvent event) {
        if (event != null) {
            if (event.isSuccess()) {
                mDevice = event.getDeviceMirror().getBluetoothLeDevice();
                mBluetoothGatt = event.getDeviceMirror().getBluetoothGatt();
                event.getDeviceMirror().readRemoteRssi(new IRssiCallback() {
                    @Override
                    public void onSuccess(int i) {
                        ViseLog.i("LanrenorApplication", "readRemoteRssi : " + i);
                    }

                    @Override
                    public void onFailure(BleException exception) {
                    }
                });
                if (!isUpdateStart) {
                    TXNativeEvent txevent = new TXNativeEvent("EVENT_CONNECTED");
                    EventBus.getDefault().post(txevent);
                }
                getChannel();
            } else {
                isConnectBreken = true;
                ViseBle.getInstance().clear();
                clearBluetoothGatt();
                if (isUpdateStart && !mDfuing) {
                    EventBus.getDefault().post(new TXNativeEvent("goScan"));
                } else {
                    isGetWatchData = false;
                    EventBus.getDefault().post(new TXNativeEvent("EVENT_DISCONNECTED"));
                }
            }
        }
    }

    /**
     * Falls back to the device saved as JSON under BLUETOOTH_DEVICE and caches it in mDevice. When
     * nothing is stored Gson returns null, the NullPointerException from getAddress is swallowed,
     * and the null check below returns false.
     */
    public boolean checkBLEStatus() {
        if (mDevice == null) {
            mDevice = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);
        }

        try {
            if (mDevice.getAddress() == null)
                return false;
        } catch (Exception e) {
        } finally {

        }
        if (mDevice != null && BluetoothDeviceManager.getInstance().isConnected(mDevice)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Disconnects and closes the GATT before nulling it, so a later getChannel finds no GATT and
     * does nothing. The library connection is dropped either way.
     */
    public void clearBluetoothGatt() {
        if (mBluetoothGatt != null) {
            ViseLog.i("--------mBluetoothGatt Close-----");
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        ViseBle.getInstance().disconnect();
        ViseBle.getInstance().clear();
    }

    /**
     * Always true while the remind mode is off; otherwise true only when the current
     * minute of the day lies outside the window from the first configured time to the second.
     */
    public boolean isRemindAll() {
        if (TXShareFileUtil.getInstance().getBoolean("MODE_REMIND_STATUS", false)) {
            // Minutes since midnight, for example 14:30 gives 14 * 60 + 30 = 870.
            int nowTime = Integer.parseInt(TXDateUtil.getHour(System.currentTimeMillis())) * 60 + Integer.parseInt(TXDateUtil.getMinuter(System.currentTimeMillis()));
            int time1 = 0;
            int time2 = 0;

            // Both bounds are stored as strings of minutes; a non-numeric stored value makes
            // parseInt throw NumberFormatException out of this method.
            time1 = Integer.parseInt(TXShareFileUtil.getInstance().getString("MODE_REMIND_TIME1", "1320"));

            time2 = Integer.parseInt(TXShareFileUtil.getInstance().getString("MODE_REMIND_TIME2", "480"));
            // The window includes both bounds and crosses midnight when time1 > time2: with the
            // defaults 1320 and 480 the result is true for 481..1319, so 08:00 and 22:00 themselves
            // return false; with 840 and 960 it is false for 14:00..16:00 only.
            if (time1 > time2 ? time1 > nowTime && nowTime > time2 : nowTime < time1 || nowTime > time2) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Handles notify data sent by the connected watch; the third byte selects the response type.
     */
    @Subscribe
    public void showDeviceNotifyData(NotifyDataEvent event) {
        // Packets from any address other than the stored mDevice are ignored. mDevice must already
        // be set, because its address is read here.
        if (event != null && event.getData() != null && event.getBluetoothLeDevice() != null && event.getBluetoothLeDevice().getAddress().equals(mDevice.getAddress())) {
            byte[] data = event.getData();
            // The whole-packet matches below do not return, so the switch on the third byte still
            // runs afterwards. For example, 66 84 ab 00 00 cd 62 rejects the call and also posts
            // an "0xAB" event, since data[2] is 0xab.
            if (CommAgreement.bytesToHexString(data).equals("200101")) {
                if (isUpdateStart) {
                    ViseLog.i("---------(固件升级)开始升级-----");
                    // Scanning happens only during an update; periodScanCallback then looks for
                    // the watch in its update mode.
                    ViseBle.getInstance().startScan(periodScanCallback);
                }
            } else if (CommAgreement.bytesToHexString(data).equals("6682cdc277")) {
                ViseLog.i("--------删除历史运动数据-----");
                ViseLog.i("清除心率数据 (心率) 总数 : " + mGetWatchDataTotal2 + " 接收包数 : " + mGetWatchDataCount2);

                // The next command is sent when no packets were expected, or when all expected
                // packets arrived. With a total of 5, a count of 3 sends nothing and a count of 5
                // sends it.
                if (mGetWatchDataTotal2 == 0 || (mGetWatchDataCount2 >= mGetWatchDataTotal2 && mGetWatchDataTotal2 > 0)) {
                    BluetoothDeviceManager.getInstance().write("\"6602CDC3F8\"");
                }
            } else if (CommAgreement.bytesToHexString(data).equals("6682cdc378")) {
                ViseLog.i("--------删除历史心率数据-----");
            } else if (CommAgreement.bytesToHexString(data).equals("6684ab0000cd62")) {
                ViseLog.i("--------拒接电话-----");
                // Each request is appended with a timestamp to cancel_call.txt under LOG_DIR.
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cancel_call.txt", TXDateUtil.getSMillon2(new Date()) + " >>> " + "6684ab0000cd62");
                try {
                    // The TelecomManager path is tried first, and the reflective endPhone runs
                    // only when it returns false. Above API 28 stopCall reports true even without
                    // permission, so endPhone is used only on API 28 and below.
                    if (!stopCall(this)) {
                        endPhone();
                    }

                } catch (Exception e) {
                } finally {

                }
            }
            // Packets must be at least three bytes long. Cases with an EventByte carry the full
            // packet as hex in hexDataStr for subscribers to parse, while TXNativeEvent cases
            // carry only the name. The names mix case ("0xa1", "0xA7", "0xAA"), so subscribers
            // must match each name exactly.
            switch (data[2]) {
                case (byte) 0xA1:
                    ViseLog.i("--------绑定 response-----");
                    EventByte mEvent = new EventByte("0xa1");
                    mEvent.hexDataStr = HexUtil.encodeHexStr(data);
                    EventBus.getDefault().post(mEvent);
                    TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->绑定结果--" + HexUtil.encodeHexStr(data));
                    break;
                case (byte) 0xA2:
                    ViseLog.i("--------身份验证 response-----");
                    EventByte mEvent_a2 = new EventByte("0xa2");
                    mEvent_a2.hexDataStr = HexUtil.encodeHexStr(data);
                    EventBus.getDefault().post(mEvent_a2);
                    TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->身份验证结果--" + HexUtil.encodeHexStr(data));
                    break;
                case (byte) 0xA3:
                    ViseLog.i("--------解绑 response-----");
                    EventByte mEventA3 = new EventByte("0xa3");
                    mEventA3.hexDataStr = HexUtil.encodeHexStr(data);
                    EventBus.getDefault().post(mEventA3);
                    break;
                case (byte) 0xA4:
                    ViseLog.i("--------打开校正开关 response-----");
                    break;
                case (byte) 0xA5:
                    ViseLog.i("--------同步 time response-----");
                    TXNativeEvent event1_a5 = new TXNativeEvent("0xa5");
                    EventBus.getDefault().post(event1_a5);
                    TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->同步时间结果--" + HexUtil.encodeHexStr(data));
                    break;
                case (byte) 0xA6:
                    ViseLog.i("--------同步个人信息 response-----");
                    TXNativeEvent event1_a6 = new TXNativeEvent("0xa6");
                    EventBus.getDefault().post(event1_a6);

                    break;
                case (byte) 0xA7://同步天气信息
                    ViseLog.i("--------同步天气信息 response-----");
                    EventByte mEventA7 = new EventByte("0xA7");
                    mEventA7.hexDataStr = HexUtil.encodeHexStr(data);
                    EventBus.getDefault().post(mEventA7);
                    TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->同步天气结果--" + mEventA7.hexDataStr);
                    break;
                case (byte) 0xA8:
                    ViseLog.i("--------同步闹铃 response-----");
                    EventByte mEventA8 = new EventByte("0xa8");
                    mEventA8.hexDataStr = HexUtil.encodeHexStr(data);
                    EventBus.getDefault().post(mEventA8);
                    break;
                case (byte) 0xA9:
                    ViseLog.i("--------久坐提醒设置成功-----");
                    TXNativeEvent event1_a9 = new TXNativeEvent("0xa9");
                    EventBus.getDefault().post(event1_a9);
                    break;
                case (byte) 0xAA:
                    ViseLog.i("--------设置通知开关-----");
                    EventByte mEventAA = new EventByte("0xAA");
                    mEventAA.hexDataStr = HexUtil.encodeHexStr(data);
                    EventBus.getDefault().post(mEventAA);
                    break;
                case (byte) 0xAB:
                    ViseLog.i("--------社交响应-----");
                    EventByte mEvent_ab = new EventByte("0xAB");
                    mEvent_ab.hexDataStr = HexUtil.encodeHexStr(data);
                    EventBus.getDefault().post(mEvent_ab);
                    break;
                case (byte) 0xAC:
                    ViseLog.i("--------空中升级-----");
                    EventByte mEventAC = new EventByte("0xAC");
                    mEventAC.hexDataStr = HexUtil.encodeHexStr(data);
                    EventBus.getDefault().post(mEventAC);
                    break;
                case (byte) 0xAE:
                    ViseLog.i("--------白名单设置-----");
                    TXNativeEvent event1_AE = new TXNativeEvent("0xAE");
                    EventBus.getDefault().post(event1_AE);
                    break;
                case (byte) 0xB1:
                    ViseLog.i("--------数据单位改变成功-----");
                    break;
                case (byte) 0xB2:
                    ViseLog.i("--------211表针校正-----");
                    EventByte mEventB2 = new EventByte("0xb2");
                    mEventB2.hexDataStr = HexUtil.encodeHexStr(data);
                    EventBus.getDefault().post(mEventB2);
                    break;
                case (byte) 0xB3:
                    ViseLog.i("--------遥控拍照-----");
                    EventByte mEventB3 = new EventByte("0xb3");
                    mEventB3.hexDataStr = HexUtil.encodeHexStr(data);
                    EventBus.getDefault().post(mEventB3);
                    break;
                case (byte) 0xC1://获取手表显示数据
                    ViseLog.i("--------获取手表显示数据成功-----");
                    EventByte mEventC1 = new EventByte("0xC1");
                    mEventC1.hexDataStr = HexUtil.encodeHexStr(data);
                    EventBus.getDefault().post(mEventC1);
                    TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->获取手表显示信息结果--" + mEventC1.hexDataStr);
                    break;
                case (byte) 0xD1:
                    ViseLog.i("--------SOS求救-----");
                    TXNativeEvent event1_D1 = new TXNativeEvent("0xd1");
                    EventBus.getDefault().post(event1_D1);
                    break;
                case (byte) 0xD3:
                    ViseLog.i("--------心率检测设置成功-----");
                    TXNativeEvent event1_D3 = new TXNativeEvent("0xd3");
                    EventBus.getDefault().post(event1_D3);
                    break;
                case (byte) 0xD4:
                    ViseLog.i("--------开关实时心率-----");
                    EventByte mEventD4 = new EventByte("0xd4");
                    mEventD4.hexDataStr = HexUtil.encodeHexStr(data);
                    EventBus.getDefault().post(mEventD4);
                    break;
                case (byte) 0xD5:
                    ViseLog.i("--------查找手机-----");
                    TXNativeEvent event1_D5 = new TXNativeEvent("0xd5");
                    EventBus.getDefault().post(event1_D5);
                    break;
                case (byte) 0xD6:
                    ViseLog.i("--------手表恢复出厂设置-----");
                    TXNativeEvent event1_D6 = new TXNativeEvent("0xd6");
                    EventBus.getDefault().post(event1_D6);
                    break;
            }
        }

    }

    public void resetChannel() {
        getChannel();
    }

    /**
     * Nothing happens without a GATT. Only the two service UUIDs below are examined; if the first
     * service is absent, neither the success nor the failure event is posted.
     */
    private void getChannel() {
        if (mBluetoothGatt != null) {
            for (BluetoothGattService service : mBluetoothGatt.getServices()) {
                if (service.getUuid().toString().equals("0000ffa1-0000-1000-8000-00805f9b34fb")) {
                    mGattService = service;
                    int discover_success_num = 0;
                    // Both the write and notify characteristics must be found for success. A
                    // service that has only the write one leaves the count at 1 and posts
                    // EVENT_DISCOVERSERVICE_FAILED.
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        if (characteristic.getUuid().toString().equals("0000ffa2-0000-1000-8000-00805f9b34fb")) {
                            ViseLog.i("onConnectionStateChange  getChannel discoverServices< WRITE_AND_READ_UUID >");
                            discover_success_num += 1;
                            mCharacteristic = characteristic;
                            // During an update the characteristics are still stored, but they are
                            // not bound, so traffic stays off the normal channel.
                            if (!isUpdateStart) {
                                BluetoothDeviceManager.getInstance().bindChannel(mDevice, PropertyType.PROPERTY_WRITE, mGattService.getUuid(), mCharacteristic.getUuid(), null);
                            }
                        } else if (characteristic.getUuid().toString().equals("0000ffa3-0000-1000-8000-00805f9b34fb")) {
                            ViseLog.i("onConnectionStateChange  getChannel discoverServices< NOTIFY_UUID >");
                            discover_success_num += 1;
                            mCharacteristicNotice = characteristic;
                            if (!isUpdateStart) {
                                BluetoothDeviceManager.getInstance().bindChannel(mDevice, PropertyType.PROPERTY_NOTIFY, service.getUuid(), mCharacteristicNotice.getUuid(), null);
                                BluetoothDeviceManager.getInstance().registerNotify(mDevice, false);
                            }
                        } else {
                            ViseLog.i("onConnectionStateChange  getChannel discoverServices< " + characteristic.getUuid().toString() + " >");
                        }
                    }
                    if (discover_success_num >= 2) {
                        TXNativeEvent event1 = new TXNativeEvent("EVENT_DISCOVERSERVICE_SUCCESS");
                        EventBus.getDefault().post(event1);
                    } else {
                        TXNativeEvent event1 = new TXNativeEvent("EVENT_DISCOVERSERVICE_FAILED");
                        EventBus.getDefault().post(event1);
                    }
                } else if (service.getUuid().toString().equals("0000fe59-0000-1000-8000-00805f9b34fb")) {
                    mUpdateGattService = service;
                    // Outside an update the characteristic is only stored. During an update the
                    // same characteristic is bound for both write and indicate, notifications are
                    // registered, and "updateDfu" is posted.
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        if (characteristic.getUuid().toString().equals("8ec90003-f315-4f60-9fb8-838830daea50")) { /** 写数据通道 **/
                            mUpdateCharacteristic = characteristic;
                            if (isUpdateStart) {
                                ViseLog.i("---------(固件升级)切换通讯通道-----");
                                //绑定写入
                                BluetoothDeviceManager.getInstance().bindChannel(mDevice, PropertyType.PROPERTY_WRITE, mUpdateGattService.getUuid(), mUpdateCharacteristic.getUuid(), null);
                                //绑定数据
                                BluetoothDeviceManager.getInstance().bindChannel(mDevice, PropertyType.PROPERTY_INDICATE, mUpdateGattService.getUuid(), mUpdateCharacteristic.getUuid(), null);
                                BluetoothDeviceManager.getInstance().registerNotify(mDevice, true);
                                EventBus.getDefault().post(new TXNativeEvent("updateDfu"));
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Ends a call by reflection: getITelephony is invoked on the TelephonyManager, then endCall on
     * the returned object. The state test accepts idle, off-hook and ringing, so the reflective
     * call runs for each of those states.
     */
    public void endPhone() {
        int i = 0;
        TelephonyManager systemService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        try {
            System.out.println("endPhone TelephonyManager " + systemService.getCallState());
            if (systemService.getCallState() == TelephonyManager.CALL_STATE_IDLE || TelephonyManager.CALL_STATE_OFFHOOK == systemService.getCallState() || TelephonyManager.CALL_STATE_RINGING == systemService.getCallState()) {
                Method method = Class.forName(systemService.getClass().getName()).getDeclaredMethod("getITelephony", (Class[]) null);
                method.setAccessible(true);
                Object invoke = method.invoke(systemService, (Object[]) null);
                Method endCall = invoke.getClass().getDeclaredMethod("endCall");
                endCall.setAccessible(true);
                endCall.invoke(invoke);
            }
        } catch (NoSuchMethodException noSuchMethodException) {
            noSuchMethodException.printStackTrace();
            TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cancel_call.txt", TXDateUtil.getSMillon2(new Date()) + " >>> " + "NoSuchMethodException     >" + noSuchMethodException.getMessage());
            i = 1;
        } catch (IllegalAccessException illegalAccessException) {
            illegalAccessException.printStackTrace();
            TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cancel_call.txt", TXDateUtil.getSMillon2(new Date()) + " >>> " + "IllegalAccessException    >" + illegalAccessException.getMessage());
            i = 1;
        } catch (InvocationTargetException invocationTargetException) {
            invocationTargetException.printStackTrace();
            TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cancel_call.txt", TXDateUtil.getSMillon2(new Date()) + " >>> " + "InvocationTargetException >" + invocationTargetException.getMessage());
            i = 1;
        } catch (Exception exception) {
            exception.printStackTrace();
            TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cancel_call.txt", TXDateUtil.getSMillon2(new Date()) + " >>> " + "Exception                 >" + exception.getMessage());
            i = 1;
        }
        if (i == 1) {
            endCall(this);
        }
    }

    public void endCall() {
    }

    /**
     * Ends the current call through TelecomManager on API 28+ when permitted;
     * returns true on API levels above 28 regardless of the outcome.
     */
    public static boolean stopCall(Context context) {
        if (context == null) return false;
        // results is never changed, so every path that reaches the log block returns false. That
        // covers API 28 without permission, and every level below 28.
        boolean results = false;
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                // With permission granted, the boolean from TelecomManager.endCall is returned
                // directly.
                if (context.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                    TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                    return tm.endCall();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT > 28) return true;
        }
        try {
            Log.d("stopCall", "result " + results + " isPermiss:" + PermissionUtils.checkPermission(context, Manifest.permission.CALL_PHONE));
            Log.d("stopCall", "telephony end call results=" + results);
            return results;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("stopCall", "failed to hang up,has exception >>" + (e.getClass() != null ? (e.getClass().getName() + e.getMessage()) : null) + "(" + PermissionUtils.checkPermission(context, Manifest.permission.CALL_PHONE) + ")");
            return false;
        }
    }

    public void endCall(Context paramContext) {
    }

    /**
     * True once more than 30,000 ms have passed since mLastGetWatchData; 31 seconds after
     * onCreate, for example, it returns true.
     */
    public boolean isReGetWatchData() {
        if (System.currentTimeMillis() - mLastGetWatchData > 30000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test with a limit of 1000 * 60 * 60 = 3,600,000 ms, one hour.
     */
    public boolean isReGetWatchData60m() {
        if (System.currentTimeMillis() - mLastGetWatchData > 1000 * 60 * 60) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Kept in memory only, so it is lost when the process ends.
     */
    public HistoryResultDataListBean.HistoryRequestData getTodayData() {
        return todayData;
    }

    public void setTodayData(HistoryResultDataListBean.HistoryRequestData todayData) {
        this.todayData = todayData;
    }

    public Intent getWxIntentData() {
        return _WxIntentData;
    }

    public void setWxIntentData(Intent data) {
        _WxIntentData = data;
    }

    /**
     * Of these version helpers, only isRunningMarshmallowOrLater is called in this class.
     */
    public static boolean isRunningLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isRunningMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isRunningNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isRunningOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Looks for a bonded device whose address equals the given one exactly (case-sensitive) and
     * removes its bond, returning after the first match. Any exception, including a null adapter,
     * is swallowed, so callers get no result.
     */
    public void cleanBondBleDev(BluetoothAdapter mBluetoothAdapter, String address) {
        try {
            Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
            if (devices.size() > 0) {
                for (BluetoothDevice device : devices) {
                    if (device.getAddress() != null && device.getAddress().equals(address)) {
                        try {
                            ViseLog.i("解除配对，-------------------》" + address);
                            ClsUtils.removeBond(device.getClass(), device);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {

                        }
                        return;
                    }
                }

            }
        } catch (Exception e) {
        } finally {

        }
    }

    /**
     * The Application keeps this bitmap referenced until it is replaced or set to null.
     */
    private Bitmap imgBit;

    public Bitmap getScreeMapView() {
        return imgBit;
    }

    public void setScreeMapView(Bitmap imgBit) {
        this.imgBit = imgBit;
    }

    /**0 false
     * 1 true**/
    public int is_user_agreed(){
        // Reads KEY_AGREET_APP_USER, and a missing preference counts as not agreed.
        if (TXShareFileUtil.getInstance().getBoolean("KEY_AGREET_APP_USER", false)) {
            return 1;
        }else{
            return 0;
        }
    }

}
