// Stand-in for com.vise.baseble.common.BleConfig (vise BLE): scan, connect and operation timeouts
// and retries used by ViseBle and DeviceMirror. A scan timeout of -1 or less scans until stopped.
package com.vise.baseble.common;

public class BleConfig {
    int scanTimeout = -1;
    int connectTimeout = 10000;
    /**
     * Nothing reads this value here, since this stub has no getOperateTimeout and DeviceMirror
     * arms no operation timeout, unlike vise BLE, whose BleConfig exposes it to time out each GATT
     * operation.
     */
    int operateTimeout = 5000;
    int connectRetryCount;
    int connectRetryInterval = 1000;
    int operateRetryCount;
    int operateRetryInterval = 1000;
    int maxConnectCount = 5;

    public BleConfig setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
        return this;
    }

    public BleConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public BleConfig setOperateTimeout(int operateTimeout) {
        this.operateTimeout = operateTimeout;
        return this;
    }

    public BleConfig setConnectRetryCount(int connectRetryCount) {
        this.connectRetryCount = connectRetryCount;
        return this;
    }

    public BleConfig setConnectRetryInterval(int connectRetryInterval) {
        this.connectRetryInterval = connectRetryInterval;
        return this;
    }

    public BleConfig setOperateRetryCount(int operateRetryCount) {
        this.operateRetryCount = operateRetryCount;
        return this;
    }

    public BleConfig setOperateRetryInterval(int operateRetryInterval) {
        this.operateRetryInterval = operateRetryInterval;
        return this;
    }

    public BleConfig setMaxConnectCount(int maxConnectCount) {
        this.maxConnectCount = maxConnectCount;
        return this;
    }

    public int getScanTimeout() {
        return scanTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getConnectRetryCount() {
        return connectRetryCount;
    }

    public int getConnectRetryInterval() {
        return connectRetryInterval;
    }

    public int getOperateRetryCount() {
        return operateRetryCount;
    }

    public int getOperateRetryInterval() {
        return operateRetryInterval;
    }

    public int getMaxConnectCount() {
        return maxConnectCount;
    }
}
