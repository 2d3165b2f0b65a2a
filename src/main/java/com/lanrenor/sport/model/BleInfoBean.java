/*
 * Holds one scanned watch in data: its name, MAC, signal strength, the scanned device object and
 * two flags for its row.
 */
package com.lanrenor.sport.model;

import com.vise.baseble.model.BluetoothLeDevice;

/** One row of the scanned-watch list. */
public class BleInfoBean {
    public BleInfo data = new BleInfo();

    public static class BleInfo {
        public String bleName;
        public String blemac;
        public int rssi;
        public int isel;
        public boolean isConnect;
        public BluetoothLeDevice bluetoothLeDevice;
    }
}
