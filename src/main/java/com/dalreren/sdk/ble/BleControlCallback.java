/*
 * Callback interface for a Bluetooth control session; every method except the two service-bind
 * events carries the device address string.
 */
package com.dalreren.sdk.ble;

public interface BleControlCallback {
    void onServiceConnected();

    void onServiceDisconnected();

    void onConnected(String address);

    void onDisconnect(String address);

    void onDisplayGattServices(String address, boolean success);

    void onDescriptorWrite(String address, boolean finish);

    void onReport(String address, byte[] payload);

    void onNbIoTReceive(String address, byte[] payload);

    void onReadRssi(String address, int rssi);
}
