// Stand-in for com.vise.baseble.core.DeviceMirror (vise BLE): one GATT connection over
// android.bluetooth. Connects (success only after service discovery), keeps the bound channels,
// writes to every bound write channel, enables notify/indicate on every bound notify channel and
// hands each notification to every notify listener. GATT callbacks are handed on one at a time
// on the main thread; after close none is handed on, but a link closed by disconnect reports its
// disconnection.
package com.vise.baseble.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.IBleCallback;
import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.callback.IRssiCallback;
import com.vise.baseble.common.BleConfig;
import com.vise.baseble.common.PropertyType;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceMirror {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothLeDevice bluetoothLeDevice;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt bluetoothGatt;
    private IConnectCallback connectCallback;
    private IRssiCallback rssiCallback;
    private boolean connected;
    private boolean activeDisconnect;
    private boolean closed;
    private int connectRetry;
    private final Map<String, IBleCallback> bleCallbackMap = new LinkedHashMap<>();
    private final Map<String, IBleCallback> receiveCallbackMap = new LinkedHashMap<>();
    private final Map<String, BluetoothGattChannel> writeInfoMap = new LinkedHashMap<>();
    private final Map<String, BluetoothGattChannel> readInfoMap = new LinkedHashMap<>();
    private final Map<String, BluetoothGattChannel> enableInfoMap = new LinkedHashMap<>();

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            connectFailed(new BleException("connect timeout"));
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        if (!gatt.discoverServices()) {
                            connectFailed(new BleException("discover services failed to start"));
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        if (connected) {
                            connected = false;
                            close();
                            connectCallback.onDisconnect(activeDisconnect);
                        } else {
                            connectFailed(new BleException("disconnected while connecting, status " + status));
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        connectFailed(new BleException("discover services failed, status " + status));
                        return;
                    }
                    handler.removeCallbacks(connectTimeout);
                    connected = true;
                    connectRetry = 0;
                    connectCallback.onConnectSuccess(DeviceMirror.this);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            final byte[] value = characteristic.getValue();
            post(new Runnable() {
                @Override
                public void run() {
                    answer(writeInfoMap, characteristic, null, status, value);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            final byte[] value = characteristic.getValue();
            post(new Runnable() {
                @Override
                public void run() {
                    answer(readInfoMap, characteristic, null, status, value);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            final byte[] value = descriptor.getValue();
            post(new Runnable() {
                @Override
                public void run() {
                    answer(enableInfoMap, descriptor.getCharacteristic(), descriptor, status, value);
                }
            });
        }

        // Only the three-argument overload is overridden here, and Android calls it from API 33
        // on; vise BLE overrides the older two-argument form and reads characteristic.getValue(),
        // which older releases also call.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<String, IBleCallback> entry : new LinkedHashMap<>(receiveCallbackMap).entrySet()) {
                        entry.getValue().onSuccess(value, enableInfoMap.get(entry.getKey()), bluetoothLeDevice);
                    }
                }
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, final int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (rssiCallback == null) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        rssiCallback.onSuccess(rssi);
                    } else {
                        rssiCallback.onFailure(new BleException("read rssi failed, status " + status));
                    }
                }
            });
        }
    };

    public DeviceMirror(BluetoothLeDevice bluetoothLeDevice) {
        this.bluetoothLeDevice = bluetoothLeDevice;
    }

    public synchronized void connect(IConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
        BluetoothDevice device = bluetoothLeDevice.getDevice();
        if (device == null) {
            connectCallback.onConnectFailure(new BleException("no bluetooth device for " + bluetoothLeDevice.getAddress()));
            return;
        }
        closed = false;
        activeDisconnect = false;
        if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
            connectCallback.onPairing(new BleException("device is pairing"));
        }
        connectCallback.onConnectting();
        Context context = ViseBle.getInstance().getContext();
        bluetoothGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        handler.postDelayed(connectTimeout, ViseBle.config().getConnectTimeout());
    }

    public boolean isConnected() {
        return connected;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public BluetoothLeDevice getBluetoothLeDevice() {
        return bluetoothLeDevice;
    }

    public synchronized void bindChannel(IBleCallback bleCallback, BluetoothGattChannel channel) {
        if (bleCallback == null || channel == null || channel.getPropertyType() == null) {
            return;
        }
        String key = channel.getGattInfoKey();
        bleCallbackMap.put(key, bleCallback);
        switch (channel.getPropertyType()) {
            case PROPERTY_READ:
                readInfoMap.put(key, channel);
                break;
            case PROPERTY_WRITE:
                writeInfoMap.put(key, channel);
                break;
            default:
                enableInfoMap.put(key, channel);
                break;
        }
    }

    /** Writes one packet of at most 20 bytes to every bound write channel. */
    public void writeData(byte[] data) {
        if (data == null || data.length > 20) {
            failAll(writeInfoMap, new BleException("write data must be 1..20 bytes"));
            return;
        }
        for (BluetoothGattChannel channel : writeInfoMap.values()) {
            write(channel, data, 0);
        }
    }

    /**
     * This stub arms no operation timeout for writes, reads or notify enables, so a request the
     * stack accepts but never answers gets no callback; vise BLE's DeviceMirror fails such an
     * operation once BleConfig's operate timeout runs out.
     */
    private void write(final BluetoothGattChannel channel, final byte[] data, final int attempt) {
        BluetoothGattCharacteristic characteristic = channel.getCharacteristic();
        if (bluetoothGatt != null && characteristic != null) {
            characteristic.setValue(data);
            if (bluetoothGatt.writeCharacteristic(characteristic)) {
                return;
            }
        }
        BleConfig config = ViseBle.config();
        if (attempt < config.getOperateRetryCount()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    write(channel, data, attempt + 1);
                }
            }, config.getOperateRetryInterval());
        } else {
            IBleCallback callback = bleCallbackMap.get(channel.getGattInfoKey());
            if (callback != null) {
                callback.onFailure(new BleException("write failed"));
            }
        }
    }

    public void readData() {
        for (BluetoothGattChannel channel : readInfoMap.values()) {
            if (bluetoothGatt == null || channel.getCharacteristic() == null
                    || !bluetoothGatt.readCharacteristic(channel.getCharacteristic())) {
                IBleCallback callback = bleCallbackMap.get(channel.getGattInfoKey());
                if (callback != null) {
                    callback.onFailure(new BleException("read failed"));
                }
            }
        }
    }

    /** Enables notifications (or indications) on every bound notify/indicate channel. */
    public void registerNotify(boolean isIndication) {
        for (BluetoothGattChannel channel : enableInfoMap.values()) {
            BluetoothGattCharacteristic characteristic = channel.getCharacteristic();
            IBleCallback callback = bleCallbackMap.get(channel.getGattInfoKey());
            BluetoothGattDescriptor descriptor = channel.getDescriptor();
            if (descriptor == null && characteristic != null) {
                descriptor = characteristic.getDescriptors().size() == 1
                        ? characteristic.getDescriptors().get(0) : characteristic.getDescriptor(CLIENT_CONFIG);
            }
            boolean ok = bluetoothGatt != null && characteristic != null && descriptor != null
                    && bluetoothGatt.setCharacteristicNotification(characteristic, true);
            if (ok) {
                descriptor.setValue(isIndication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                ok = bluetoothGatt.writeDescriptor(descriptor);
            }
            if (!ok && callback != null) {
                callback.onFailure(new BleException("enable notification failed"));
            }
        }
    }

    public void setNotifyListener(String key, IBleCallback receiveCallback) {
        receiveCallbackMap.put(key, receiveCallback);
    }

    public void readRemoteRssi(IRssiCallback rssiCallback) {
        this.rssiCallback = rssiCallback;
        if (bluetoothGatt == null || !bluetoothGatt.readRemoteRssi()) {
            rssiCallback.onFailure(new BleException("read rssi failed to start"));
        }
    }

    public synchronized void disconnect() {
        activeDisconnect = true;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    /** Closes the GATT; nothing more is handed on from it but the disconnection of a link closed by disconnect(). */
    public synchronized void close() {
        if (connected && activeDisconnect) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connectCallback.onDisconnect(true);
                }
            });
        }
        closed = true;
        connected = false;
        handler.removeCallbacks(connectTimeout);
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        ViseBle.getInstance().getDeviceMirrorPool().removeDeviceMirror(this);
    }

    public synchronized void clear() {
        close();
        bleCallbackMap.clear();
        receiveCallbackMap.clear();
        writeInfoMap.clear();
        readInfoMap.clear();
        enableInfoMap.clear();
    }

    private void post(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!closed) {
                    runnable.run();
                }
            }
        });
    }

    private void connectFailed(BleException exception) {
        handler.removeCallbacks(connectTimeout);
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        BleConfig config = ViseBle.config();
        if (connectRetry < config.getConnectRetryCount()) {
            connectRetry++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!closed) {
                        connect(connectCallback);
                    }
                }
            }, config.getConnectRetryInterval());
        } else {
            connectRetry = 0;
            close();
            connectCallback.onConnectFailure(exception);
        }
    }

    private void answer(Map<String, BluetoothGattChannel> channels, BluetoothGattCharacteristic characteristic,
                        BluetoothGattDescriptor descriptor, int status, byte[] value) {
        for (Map.Entry<String, BluetoothGattChannel> entry : channels.entrySet()) {
            BluetoothGattChannel channel = entry.getValue();
            if (channel.getCharacteristic() != characteristic
                    || (channel.getDescriptor() != null && channel.getDescriptor() != descriptor)) {
                continue;
            }
            IBleCallback callback = bleCallbackMap.get(entry.getKey());
            if (callback == null) {
                continue;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onSuccess(value, channel, bluetoothLeDevice);
            } else {
                callback.onFailure(new BleException("gatt status " + status));
            }
        }
    }

    private void failAll(Map<String, BluetoothGattChannel> channels, BleException exception) {
        for (String key : channels.keySet()) {
            IBleCallback callback = bleCallbackMap.get(key);
            if (callback != null) {
                callback.onFailure(exception);
            }
        }
    }
}
