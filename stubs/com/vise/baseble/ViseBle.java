// Stand-in for com.vise.baseble.ViseBle (vise BLE library) over android.bluetooth: configuration,
// LE scans, and connections kept as DeviceMirrors in a pool keyed by device address.
package com.vise.baseble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.common.BleConfig;
import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.core.DeviceMirrorPool;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.model.BluetoothLeDevice;

public class ViseBle {
    private static final BleConfig CONFIG = new BleConfig();
    private static volatile ViseBle instance;

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private DeviceMirrorPool deviceMirrorPool = new DeviceMirrorPool();

    private ViseBle() {
    }

    public static BleConfig config() {
        return CONFIG;
    }

    public static ViseBle getInstance() {
        if (instance == null) {
            synchronized (ViseBle.class) {
                if (instance == null) {
                    instance = new ViseBle();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (context != null && context.getApplicationContext() != this.context) {
            this.context = context.getApplicationContext();
            BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = manager == null ? BluetoothAdapter.getDefaultAdapter() : manager.getAdapter();
            deviceMirrorPool = new DeviceMirrorPool();
        }
    }

    public Context getContext() {
        return context;
    }

    public DeviceMirrorPool getDeviceMirrorPool() {
        return deviceMirrorPool;
    }

    public void startScan(ScanCallback scanCallback) {
        if (scanCallback != null) {
            scanCallback.startScan(adapter(), CONFIG.getScanTimeout());
        }
    }

    public void stopScan(ScanCallback scanCallback) {
        if (scanCallback != null) {
            scanCallback.stopScan();
        }
    }

    /** Nothing happens when the device is connected already; a stale attempt is dropped first. */
    public void connect(BluetoothLeDevice bluetoothLeDevice, IConnectCallback connectCallback) {
        if (bluetoothLeDevice == null || connectCallback == null) {
            return;
        }
        if (context == null) {
            connectCallback.onConnectFailure(new BleException("ViseBle not initialised"));
            return;
        }
        DeviceMirror old = deviceMirrorPool.getDeviceMirror(bluetoothLeDevice);
        if (old != null) {
            if (old.isConnected()) {
                return;
            }
            old.clear();
        }
        DeviceMirror mirror = new DeviceMirror(bluetoothLeDevice);
        deviceMirrorPool.addDeviceMirror(mirror);
        mirror.connect(connectCallback);
    }

    public boolean isConnect(BluetoothLeDevice bluetoothLeDevice) {
        DeviceMirror mirror = deviceMirrorPool.getDeviceMirror(bluetoothLeDevice);
        return mirror != null && mirror.isConnected();
    }

    public void disconnect(BluetoothLeDevice bluetoothLeDevice) {
        DeviceMirror mirror = deviceMirrorPool.getDeviceMirror(bluetoothLeDevice);
        if (mirror != null) {
            mirror.disconnect();
        }
    }

    public void disconnect() {
        for (DeviceMirror mirror : deviceMirrorPool.getDeviceMirrorList()) {
            mirror.disconnect();
        }
    }

    /** Disconnects and closes every connection and forgets its channels and callbacks. */
    public void clear() {
        for (DeviceMirror mirror : deviceMirrorPool.getDeviceMirrorList()) {
            mirror.disconnect();
            mirror.clear();
        }
    }

    private BluetoothAdapter adapter() {
        return bluetoothAdapter != null ? bluetoothAdapter : BluetoothAdapter.getDefaultAdapter();
    }
}
