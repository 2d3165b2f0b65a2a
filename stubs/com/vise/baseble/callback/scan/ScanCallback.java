// Stand-in for com.vise.baseble.callback.scan.ScanCallback (vise BLE): runs an LE scan through the
// adapter's BluetoothLeScanner and hands each advertisement to the IScanCallback on the main
// thread. With a scan timeout above zero the scan stops by itself and reports finish (something
// found) or timeout (nothing found).
package com.vise.baseble.callback.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;

public class ScanCallback {
    private final IScanCallback scanCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeDeviceStore store = new BluetoothLeDeviceStore();
    private BluetoothLeScanner scanner;
    private boolean isScanning;

    private final android.bluetooth.le.ScanCallback leCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            final BluetoothLeDevice device = new BluetoothLeDevice(result.getDevice(), result.getRssi(),
                    result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes(),
                    System.currentTimeMillis());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isScanning) {
                        store.addDevice(device);
                        scanCallback.onDeviceFound(device);
                    }
                }
            });
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
            if (store.isEmpty()) {
                scanCallback.onScanTimeout();
            } else {
                scanCallback.onScanFinish(store);
            }
        }
    };

    public ScanCallback(IScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    /** Starts scanning unless this callback already scans; false when Bluetooth is off. */
    public boolean startScan(BluetoothAdapter adapter, int scanTimeout) {
        if (isScanning) {
            return true;
        }
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return false;
        }
        isScanning = true;
        store = new BluetoothLeDeviceStore();
        if (scanTimeout > 0) {
            handler.postDelayed(timeout, scanTimeout);
        }
        scanner.startScan(leCallback);
        return true;
    }

    public void stopScan() {
        handler.removeCallbacks(timeout);
        if (isScanning && scanner != null) {
            scanner.stopScan(leCallback);
        }
        isScanning = false;
    }

    public boolean isScanning() {
        return isScanning;
    }
}
