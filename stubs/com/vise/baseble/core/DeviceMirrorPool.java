// Stand-in for com.vise.baseble.core.DeviceMirrorPool (vise BLE): the device mirrors of ViseBle,
// keyed by device address only (the app asks with devices restored from JSON).
package com.vise.baseble.core;

import com.vise.baseble.model.BluetoothLeDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceMirrorPool {
    private final Map<String, DeviceMirror> mirrors = new LinkedHashMap<>();

    public synchronized DeviceMirror getDeviceMirror(BluetoothLeDevice device) {
        return device == null ? null : mirrors.get(device.getAddress());
    }

    public synchronized void addDeviceMirror(DeviceMirror mirror) {
        mirrors.put(mirror.getBluetoothLeDevice().getAddress(), mirror);
    }

    public synchronized void removeDeviceMirror(DeviceMirror mirror) {
        String address = mirror.getBluetoothLeDevice().getAddress();
        if (mirrors.get(address) == mirror) {
            mirrors.remove(address);
        }
    }

    public synchronized List<DeviceMirror> getDeviceMirrorList() {
        return new ArrayList<>(mirrors.values());
    }

    public synchronized int size() {
        return mirrors.size();
    }
}
