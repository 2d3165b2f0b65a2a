// Stand-in for com.vise.baseble.callback.IConnectCallback (vise BLE, with the onPairing and
// onConnectting members of the app's copy of the library): the course of a connection.
package com.vise.baseble.callback;

import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.exception.BleException;

public interface IConnectCallback {
    /** The device is still bonding when the connection starts. */
    void onPairing(BleException exception);

    /** A connection attempt has started. */
    void onConnectting();

    /** Connected and its services discovered. */
    void onConnectSuccess(DeviceMirror deviceMirror);

    void onConnectFailure(BleException exception);

    void onDisconnect(boolean isActive);
}
