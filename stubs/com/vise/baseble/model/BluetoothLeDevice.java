// Stand-in for com.vise.baseble.model.BluetoothLeDevice (vise BLE): one advertising device as a
// scan saw it. Kept as plain fields so Gson can store and restore it; the BluetoothDevice itself
// is transient and is looked up again by address from the adapter when needed.
package com.vise.baseble.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BluetoothLeDevice {
    private transient BluetoothDevice mDevice;
    private String mAddress;
    private String mName;
    private int mRssi;
    private byte[] mScanRecord;
    private long mTimestamp;
    private long mFirstTimestamp;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        mDevice = device;
        mAddress = device == null ? null : device.getAddress();
        mName = device == null ? null : device.getName();
        mRssi = rssi;
        mScanRecord = scanRecord;
        mTimestamp = timestamp;
        mFirstTimestamp = timestamp;
    }

    public BluetoothDevice getDevice() {
        if (mDevice == null && mAddress != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                mDevice = adapter.getRemoteDevice(mAddress);
            }
        }
        return mDevice;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getName() {
        return mName;
    }

    public int getRssi() {
        return mRssi;
    }

    public byte[] getScanRecord() {
        return mScanRecord;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public long getFirstTimestamp() {
        return mFirstTimestamp;
    }

    /** "Paired", "Pairing", "UnBonded" or "Unknown". */
    public String getBluetoothDeviceBondState() {
        BluetoothDevice device = getDevice();
        if (device == null) {
            return "Unknown";
        }
        switch (device.getBondState()) {
            case BluetoothDevice.BOND_BONDED:
                return "Paired";
            case BluetoothDevice.BOND_BONDING:
                return "Pairing";
            case BluetoothDevice.BOND_NONE:
                return "UnBonded";
            default:
                return "Unknown";
        }
    }

    @Override
    public String toString() {
        return "BluetoothLeDevice{" + mName + " " + mAddress + " rssi=" + mRssi + "}";
    }
}
