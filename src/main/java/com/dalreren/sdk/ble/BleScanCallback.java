/*
 * Scan callbacks; findBle hands over each device with its RSSI and raw scan record.
 */
package com.dalreren.sdk.ble;

import android.bluetooth.BluetoothDevice;

public interface BleScanCallback {
    void openBluetooth();

    void finishScan();

    void findBle(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord);
}
