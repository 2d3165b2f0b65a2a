/*
 * Reports on the BLE bus whether a connection succeeded or was lost, together with the device
 * mirror involved. Each setter returns this, so an event is built in one chained expression.
 */
package com.lanrenor.sport.model;

import com.vise.baseble.core.DeviceMirror;

/** A connection result or a lost link, posted on the BLE bus. */
public class ConnectEvent {
    private boolean isSuccess;
    private boolean isDisconnected;
    private DeviceMirror deviceMirror;

    public boolean isSuccess() {
        return isSuccess;
    }

    public ConnectEvent setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public boolean isDisconnected() {
        return isDisconnected;
    }

    public ConnectEvent setDisconnected(boolean disconnected) {
        isDisconnected = disconnected;
        return this;
    }

    public DeviceMirror getDeviceMirror() {
        return deviceMirror;
    }

    public ConnectEvent setDeviceMirror(DeviceMirror deviceMirror) {
        this.deviceMirror = deviceMirror;
        return this;
    }
}
