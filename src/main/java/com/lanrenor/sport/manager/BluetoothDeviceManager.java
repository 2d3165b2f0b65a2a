/*
 * Manages one Bluetooth LE link to the sports device through the ViseBle library and relays its
 * results onto two event buses, EventBus and BusManager. init configures the library, caches its
 * device mirror pool and builds a hidden WebView that loads a local page with a JavaScript bridge.
 * It must run first, because bindChannel, read, registerNotify and send all look up devices in
 * that pool. connect bonds and connects the device; connection outcomes, channel-bind results and
 * notifications come back through three callback objects that post events. Outgoing commands are
 * cut into chunks of at most 20 bytes and added to dataInfoQueue, and send writes them one chunk
 * every 100 ms on the main thread to the application's current mDevice.
 */
package com.lanrenor.sport.manager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.model.CallbackDataEvent;
import com.lanrenor.sport.model.ConnectEvent;
import com.lanrenor.sport.model.EventByte;
import com.lanrenor.sport.model.NotifyDataEvent;
import com.lanrenor.sport.model.ScanEvent;
import com.lanrenor.sport.utils.ClsUtils;
import com.lanrenor.sport.utils.CommAgreement;
import com.lanrenor.sport.utils.JavaScriptInterface;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.IBleCallback;
import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.common.PropertyType;
import com.vise.baseble.core.BluetoothGattChannel;
import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.core.DeviceMirrorPool;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.utils.HexUtil;
import com.vise.log.ViseLog;
import com.vise.xsnow.event.BusManager;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class BluetoothDeviceManager {
    private final static String TAG = "BluetoothDevice";
    /**
     * Created lazily by getInstance, which checks for null a second time inside a lock on the
     * class so that only one instance is built.
     */
    private static BluetoothDeviceManager instance;
    private DeviceMirrorPool mDeviceMirrorPool;

    /**
     * One instance of each event is made here; the callbacks call its setters and then post it on
     * every callback, rather than creating a new event each time.
     */
    private ScanEvent scanEvent = new ScanEvent();
    private ConnectEvent connectEvent = new ConnectEvent();
    private CallbackDataEvent callbackDataEvent = new CallbackDataEvent();
    private NotifyDataEvent notifyDataEvent = new NotifyDataEvent();

    /**
     * Static, so getWebview can rebuild the WebView from the context saved by init.
     */
    private static Context mContext;
    private static WebView webView;

    private BluetoothDeviceManager() {
    }

    public static BluetoothDeviceManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothDeviceManager.class) {
                if (instance == null) {
                    instance = new BluetoothDeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null context returns before any setup, which leaves mDeviceMirrorPool null for every later
     * device lookup.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        mContext = context;
        ViseBle.config()
                .setScanTimeout(-1)//扫描超时时间，这里设置为永久扫描
                .setConnectTimeout(10 * 1000)//连接超时时间
                .setOperateTimeout(5 * 1000)//设置数据操作超时时间
                .setConnectRetryCount(3)//设置连接失败重试次数
                .setConnectRetryInterval(1000)//设置连接失败重试间隔时间
                .setOperateRetryCount(3)//设置数据操作失败重试次数
                .setOperateRetryInterval(1000)//设置数据操作失败重试间隔时间
                .setMaxConnectCount(3);//设置最大连接设备数量
        ViseBle.getInstance().init(context.getApplicationContext());
        // Cached pool; bindChannel, read, registerNotify, send and bleCallback all find a device's
        // DeviceMirror here.
        mDeviceMirrorPool = ViseBle.getInstance().getDeviceMirrorPool();
        //初始化webview
        webView = new WebView(context);
        webView.setVisibility(View.GONE);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        // Scripts in the page reach JavaScriptInterface through the global name androidjs.
        webView.addJavascriptInterface(new JavaScriptInterface(context), "androidjs");
        webView.loadUrl("file:///android_asset/index.html");
        // The client is attached after loadUrl; onPageFinished sets the application's
        // isWebviewLoad flag to true once the page has loaded.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @TargetApi(19)
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LanrenorApplication.getInstance().isWebviewLoad = true;
            }
        });
    }

    /**
     * Builds a WebView from the saved context only if init never made one; this path attaches no
     * WebViewClient, so it never sets isWebviewLoad.
     */
    public WebView getWebview() {
        if (webView == null) {
            webView = new WebView(mContext);
            webView.setVisibility(View.GONE);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new JavaScriptInterface(mContext), "androidjs");
            webView.loadUrl("file:///android_asset/index.html");
        }
        return webView;
    }

    /**
     * EVENT_CONNECTTING is posted before the already-connected check, so it is posted even when
     * the method then returns early.
     */
    public void connect(BluetoothLeDevice bluetoothLeDevice) {
        // Only an address that reads as null stops here; an exception thrown while reading it is
        // ignored and connecting goes on.
        try {
            if (bluetoothLeDevice.getAddress() == null) {
                return;
            }
        } catch (Exception e) {

        }
        EventBus.getDefault().post(new TXNativeEvent("EVENT_CONNECTTING"));
        if (getInstance().isConnected(bluetoothLeDevice)) {
            return;
        }

        // The bond state is compared as a string. "Paired" and "Pairing" skip bonding, and
        // "Pairing" also posts EVENT_PAIRING. Any other state starts ClsUtils.createBond on a new
        // thread, and the connect below does not wait for it to finish.
        if (bluetoothLeDevice.getBluetoothDeviceBondState().equals("Paired") || bluetoothLeDevice.getBluetoothDeviceBondState().equals("Pairing")) {
            ViseLog.i("bluetoothLeDevice getBluetoothDeviceBondState : " + bluetoothLeDevice.getBluetoothDeviceBondState());
            if (bluetoothLeDevice.getBluetoothDeviceBondState().equals("Pairing")) {
                EventBus.getDefault().post(new TXNativeEvent("EVENT_PAIRING"));
            }
        } else {
            ViseLog.i("bluetoothLeDevice getBluetoothDeviceBondState : " + bluetoothLeDevice.getBluetoothDeviceBondState());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ClsUtils.createBond(BluetoothDevice.class, bluetoothLeDevice.getDevice());
                        ViseLog.i("bluetoothLeDevice createBond >>>> " + bluetoothLeDevice.getDevice().getAddress());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        // The result arrives later through connectCallback, which the library may retry up to 3
        // times, 1000 ms apart, as set in init.
        ViseBle.getInstance().connect(bluetoothLeDevice, connectCallback);
    }

    /**
     * A failure to remove the bond is only printed, so the disconnect and the clearing of library
     * state still run.
     */
    public void disconnect(BluetoothLeDevice bluetoothLeDevice) {
        try {
            ClsUtils.removeBond(bluetoothLeDevice.getDevice().getClass(), bluetoothLeDevice.getDevice());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ViseBle.getInstance().disconnect(bluetoothLeDevice);
        ViseBle.getInstance().clear();
    }

    /**
     * Any exception from the library is reported as not connected.
     */
    public boolean isConnected(BluetoothLeDevice bluetoothLeDevice) {
        try {
            return ViseBle.getInstance().isConnect(bluetoothLeDevice);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a GATT channel on the device's existing mirror and does nothing if the pool holds no
     * mirror for it. The result goes to bleCallback, which also installs receiveCallback when the
     * channel is a notify or indicate channel.
     */
    public void bindChannel(BluetoothLeDevice bluetoothLeDevice, PropertyType charaProp, UUID serviceUUID,
                            UUID characteristicUUID, UUID descriptorUUID) {
        DeviceMirror mDeviceMirror = mDeviceMirrorPool.getDeviceMirror(bluetoothLeDevice);
        if (mDeviceMirror != null) {
            BluetoothGattChannel bluetoothGattChannel = new BluetoothGattChannel.Builder()
                    .setBluetoothGatt(mDeviceMirror.getBluetoothGatt())
                    .setPropertyType(charaProp)
                    .setServiceUUID(serviceUUID)
                    .setCharacteristicUUID(characteristicUUID)
                    .setDescriptorUUID(descriptorUUID)
                    .builder();
            mDeviceMirror.bindChannel(bleCallback, bluetoothGattChannel);
        }
    }

    /**
     * Sends only after verification has succeeded. The parsed command is added behind any chunks
     * still queued, and sending starts from a post to the main thread; a parse failure is only
     * printed.
     */
    public void write(String str_cmd) {
        if (!LanrenorApplication.getInstance().isVeritySuccess) {
            return;
        }
        if (dataInfoQueue == null)
            return;
        try {
            byte[] cmd = CommAgreement.parseCommand(str_cmd);
            dataInfoQueue.addAll(splitPacketFor20Byte(cmd));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    send(LanrenorApplication.getInstance().mDevice);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 身份验证指令，仅在设备尚未验证成功时发送
    public void writeV(String str_cmd) {
        if (LanrenorApplication.getInstance().isVeritySuccess) {
            return;
        }
        // The attempt is logged to cmd.txt before the queue check, so it is recorded even when
        // nothing is sent.
        TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt",
                TXDateUtil.getSMillon2(new Date()) + "----->发送身份验证--" + str_cmd);
        if (dataInfoQueue == null)
            return;
        try {
            // Pending chunks are dropped and the queue is replaced by the verification command's
            // chunks alone, so nothing queued earlier is sent ahead of it.
            dataInfoQueue.clear();
            byte[] cmd = CommAgreement.parseCommand(str_cmd);
            dataInfoQueue = splitPacketFor20Byte(cmd);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    send(LanrenorApplication.getInstance().mDevice);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes raw bytes with no parsing and no verification check; otherwise it queues and starts
     * sending like write(String).
     */
    public void write(byte[] bleDataInfo) {
        if (dataInfoQueue == null)
            return;
        dataInfoQueue.addAll(splitPacketFor20Byte(bleDataInfo));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void run() {
                send(LanrenorApplication.getInstance().mDevice);
            }
        });
    }

    /**
     * Does nothing when the device has no mirror in the pool.
     */
    public void read(BluetoothLeDevice bluetoothLeDevice) {
        DeviceMirror mDeviceMirror = mDeviceMirrorPool.getDeviceMirror(bluetoothLeDevice);
        if (mDeviceMirror != null) {
            mDeviceMirror.readData();
        }
    }

    /**
     * Turns notification on or off through the device's mirror; does nothing if the pool holds no
     * mirror for the device.
     */
    public void registerNotify(BluetoothLeDevice bluetoothLeDevice, boolean enable) {
        DeviceMirror mDeviceMirror = mDeviceMirrorPool.getDeviceMirror(bluetoothLeDevice);
        if (mDeviceMirror != null) {
            mDeviceMirror.registerNotify(enable);
        }
    }

    /**
     * Only success, failure and disconnect post a ConnectEvent. Failure and disconnect both set
     * success to false and differ only in the disconnected flag.
     */
    private IConnectCallback connectCallback = new IConnectCallback() {
        @Override
        public void onPairing(BleException exception) {
            ViseLog.i("Connect onPairing!");
        }

        @Override
        public void onConnectting() {
            ViseLog.i("Connect onConnectting!");
        }

        @Override
        public void onConnectSuccess(DeviceMirror deviceMirror) {
            ViseLog.i("Connect Success!");
            BusManager.getBus().post(connectEvent.setDeviceMirror(deviceMirror).setSuccess(true));
        }

        @Override
        public void onConnectFailure(BleException exception) {
            ViseLog.i("Connect Failure!");
            BusManager.getBus().post(connectEvent.setSuccess(false).setDisconnected(false));
        }

        @Override
        public void onDisconnect(boolean isActive) {
            ViseLog.i("Disconnect!");
            BusManager.getBus().post(connectEvent.setSuccess(false).setDisconnected(true));
        }
    };

    /**
     * Handles incoming notifications once bleCallback has installed this listener on a notify or
     * indicate channel.
     */
    private IBleCallback receiveCallback = new IBleCallback() {
        @Override
        public void onSuccess(byte[] data, final BluetoothGattChannel bluetoothGattChannel, BluetoothLeDevice bluetoothLeDevice) {
            if (data == null) {
                return;
            }
            ViseLog.i("notify success:" + HexUtil.encodeHexStr(data));

            // 保存所有通知信息
            TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "pre_cmd.txt",
                    TXDateUtil.getSMillon2(new Date()) + "----->" + HexUtil.encodeHexStr(data));

            EventByte eventByte;
            // The byte at index 2 picks the route, so a packet needs at least three bytes. 0xC2
            // (motion history) and 0xC3 (heart-rate history) go to EventBus as hex strings and are
            // logged to cmd.txt; any other value goes to BusManager as a NotifyDataEvent.
            if (data[2] == (byte) 0xC2) {// 获取历史数据结果
                eventByte = new EventByte("0xC2");
                eventByte.hexDataStr = HexUtil.encodeHexStr(data);
                EventBus.getDefault().post(eventByte);
                // 保存所有指令
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt",
                        TXDateUtil.getSMillon2(new Date()) + "----->获取运动历史数据结果--" + eventByte.hexDataStr);
                ViseLog.i("--------获取运动历史数据成功-----" + eventByte.hexDataStr);
            } else if (data[2] == (byte) 0xC3) {
                eventByte = new EventByte("0xC3");
                eventByte.hexDataStr = HexUtil.encodeHexStr(data);
                EventBus.getDefault().post(eventByte);
                // 保存所有指令
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt",
                        TXDateUtil.getSMillon2(new Date()) + "----->获取历史心率数据结果--" + eventByte.hexDataStr);
                ViseLog.i("--------获取心率历史数据成功-----" + eventByte.hexDataStr);
            } else {
                BusManager.getBus().post(notifyDataEvent.setData(data)
                        .setBluetoothLeDevice(bluetoothLeDevice)
                        .setBluetoothGattChannel(bluetoothGattChannel));
            }
        }

        @Override
        public void onFailure(BleException exception) {
            if (exception == null) {
                return;
            }
            ViseLog.i("notify fail:" + exception.getDescription());
        }
    };

    /**
     * Receives the result of bindChannel; every non-null result is posted as a successful
     * CallbackDataEvent.
     */
    private IBleCallback bleCallback = new IBleCallback() {
        @Override
        public void onSuccess(byte[] data, final BluetoothGattChannel bluetoothGattChannel, BluetoothLeDevice bluetoothLeDevice) {
            if (data == null) {
                return;
            }

            ViseLog.i("callback success:" + HexUtil.encodeHexStr(data));

            BusManager.getBus().post(callbackDataEvent.setData(data)
                    .setSuccess(true)
                    .setBluetoothLeDevice(bluetoothLeDevice)
                    .setBluetoothGattChannel(bluetoothGattChannel));

            // For notify and indicate channels, receiveCallback is registered under the channel's
            // GATT info key, so later notifications on that channel reach it.
            if (bluetoothGattChannel != null && (bluetoothGattChannel.getPropertyType() == PropertyType.PROPERTY_INDICATE || bluetoothGattChannel.getPropertyType() == PropertyType.PROPERTY_NOTIFY)) {
                DeviceMirror deviceMirror = mDeviceMirrorPool.getDeviceMirror(bluetoothLeDevice);
                if (deviceMirror != null) {
                    deviceMirror.setNotifyListener(bluetoothGattChannel.getGattInfoKey(), receiveCallback);
                }
            }
        }

        @Override
        public void onFailure(BleException exception) {
            if (exception == null) {
                return;
            }
            ViseLog.i("callback fail:" + exception.getDescription());
            BusManager.getBus().post(callbackDataEvent.setSuccess(false));
        }
    };

    /**
     * Shared by all three write methods and drained by send; each element is a chunk of at most 20
     * bytes.
     */
    private Queue<byte[]> dataInfoQueue = new LinkedList<>();

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void send(final BluetoothLeDevice bluetoothLeDevice) {
        if (dataInfoQueue == null || dataInfoQueue.isEmpty()) {
            return;
        }
        try {
            DeviceMirror mDeviceMirror = mDeviceMirrorPool.getDeviceMirror(bluetoothLeDevice);
            if (dataInfoQueue.peek() != null && mDeviceMirror != null) {
                byte[] data = dataInfoQueue.poll();
                mDeviceMirror.writeData(data);
                Log.d(TAG, "sendToCharacteristics : send data ( " + data.length + " ) ");
            }
            if (dataInfoQueue.peek() != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        send(bluetoothLeDevice);
                    }
                }, 100);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Cuts the input into 20-byte chunks plus a shorter last one, for example 45 bytes gives 20,
     * 20 and 5. Null gives an empty queue. An empty array still gives one empty chunk, because the
     * do-while body runs once.
     */
    private Queue<byte[]> splitPacketFor20Byte(byte[] bytes) {
        Queue<byte[]> queue = new LinkedList<>();
        if (bytes != null) {
            int index = 0;
            do {
                // The whole remainder is copied on each pass, but only its first 20 bytes are used
                // when more than 20 remain.
                byte[] surplusData = new byte[bytes.length - index];
                System.arraycopy(bytes, index, surplusData, 0, bytes.length - index);
                byte[] writeData;
                if (surplusData.length <= 20) {//不超过20字节的包
                    writeData = new byte[surplusData.length];
                    System.arraycopy(surplusData, 0, writeData, 0, surplusData.length);
                    index += surplusData.length;
                } else {//大于20字节的包
                    writeData = new byte[20];
                    System.arraycopy(bytes, index, writeData, 0, 20);
                    index += 20;
                }
                queue.offer(writeData);
            }
            while (index < bytes.length);
        }
        return queue;
    }
}
