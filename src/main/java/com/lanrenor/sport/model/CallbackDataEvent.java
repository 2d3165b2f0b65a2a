/*
 * Carries the bytes, the success flag, the device and the channel of one BLE operation. Each
 * setter returns this, so an event is built and filled in one chained expression.
 */
package com.lanrenor.sport.model;

import com.vise.baseble.core.BluetoothGattChannel;
import com.vise.baseble.model.BluetoothLeDevice;

/** The result of a channel operation (write, notification enabled), posted on the BLE bus. */
public class CallbackDataEvent {
    private byte[] data;
    private boolean isSuccess;
    private BluetoothLeDevice bluetoothLeDevice;
    private BluetoothGattChannel bluetoothGattChannel;

    public CallbackDataEvent setData(byte[] data) {
        this.data = data;
        return this;
    }

    public CallbackDataEvent setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public CallbackDataEvent setBluetoothLeDevice(BluetoothLeDevice bluetoothLeDevice) {
        this.bluetoothLeDevice = bluetoothLeDevice;
        return this;
    }

    public CallbackDataEvent setBluetoothGattChannel(BluetoothGattChannel bluetoothGattChannel) {
        this.bluetoothGattChannel = bluetoothGattChannel;
        return this;
    }
}
