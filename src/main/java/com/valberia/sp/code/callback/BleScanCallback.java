package com.valberia.sp.code.callback;

import android.bluetooth.BluetoothDevice;

/**
 * ValberiaSdk reports error 0 when there is no adapter and 1 when Bluetooth is off.
 */
public interface BleScanCallback {

    /**
     * BLE搜索回调
     * @param device    搜索到的BLE设备
     * @param rssi      无线信号强度
     * @param scanRecord    扫描记录
     */
    void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);

    /**
     * 搜索异常
     * @param errCode   错误码
     */
    void onScanError(int errCode);

    /**
     * BLE搜索停止
     */
    void onScanComplete();
}
