/*
 * Lists the plus device operations that BleGeneraFsuPlusSdk implements: init with context, MAC,
 * key and callback, then connect, motor and info requests, and destroy to release the BLE control.
 */
package com.dalreren.sdk.sdk;

import android.content.Context;

import com.dalreren.sdk.data.FsuGeneralPlusInfo;

public interface BleGeneraFsuPlusInterFace {
    void init(Context context, String mac, String key, BleGeneraFsuPlusCallback bleGeneraFsuPlusCallback);

    void destroy();

    void connect();

    void disconnect();

    void openMotor(int number);

    void getPlusInfo();

    void setPlusInfo(FsuGeneralPlusInfo fsuGeneralPlusInfo);


}
