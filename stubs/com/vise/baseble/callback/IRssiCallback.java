// Stand-in for com.vise.baseble.callback.IRssiCallback (vise BLE): result of reading the RSSI.
package com.vise.baseble.callback;

import com.vise.baseble.exception.BleException;

public interface IRssiCallback {
    void onSuccess(int rssi);

    void onFailure(BleException exception);
}
