/*
 * Declares the request side of a simple FSU session over BLE, with results going to
 * BleSimpleFsuSdkCallback. init takes the context, MAC, key and callback, and connect takes the
 * MAC again as bytes. The other methods get or set server, wireless, PPP, RTMP, LoRa, NB-IoT,
 * threshold and SIM data, or issue lock and event commands.
 */
package com.dalreren.sdk.sdk;

import android.content.Context;

import com.dalreren.sdk.data.FsuLoraInfo;
import com.dalreren.sdk.data.FsuNbiotInfo;
import com.dalreren.sdk.data.FsuNetworkTransfer;
import com.dalreren.sdk.data.FsuRtmpInfo;
import com.dalreren.sdk.data.FsuServerInfo;
import com.dalreren.sdk.data.FsuSystemCodeInfo;
import com.dalreren.sdk.data.FsuThresholdInfo;
import com.dalreren.sdk.data.FsuWirelessInfo;
import com.dalreren.sdk.data.OnlineOpenInfo;

import java.util.Date;

/**
 * ble 设备的连接接口
 */

public interface BleSimpleFsuSdkInterFace {

    void init(Context context, String mac, String key, BleSimpleFsuSdkCallback bleSimpleFsuSdkCallback);

    /**
     * Takes the MAC as bytes, unlike init's String, together with a passive-mode flag.
     */
    void connect(byte[] mac, boolean isPassiveMode);

    void disconnect();

    void destroy();

    /**
     * 重置系统
     */
    void reset();

    // 获取FSU设备状态
    void getFsuStatus();

    /**
     * 物联网锁重启
     *
     * @param cellId 需要重启的Cell_ID
     */
    void restart(int cellId);

    //设置刷卡告警使能
    void enableWarn(boolean isWarn);

    //获取server参数
    void getServer();

    //设置server参数
    void setServer(FsuServerInfo server);

    //获取wireless参数
    void getWireless();

    //设置wireless参数
    void setWireless(FsuWirelessInfo wireless);

    //设置设备厂家代码
    void setSystemCode(FsuSystemCodeInfo systemCodeInfo);

    //获取PPP参数
    void getPpp();

    void getRtmpInfo();

    void setRtmpInfo(FsuRtmpInfo rtmpInfo);

    void getLoraInfo();

    void setLoraInfo(FsuLoraInfo loraInfo);

    /**
     * setNBIoT takes only an int flag, while setNBIoTInfo takes a full FsuNbiotInfo.
     */
    void setNBIoT(int flag);

    void setNBIoTInfo(FsuNbiotInfo nbiotInfo);

    void setNetworkTransfer(FsuNetworkTransfer data);

    void setDeviceId(byte[] uuid);

    void getSimInfo();

    void setBleName(String name);

    void setThresholdInfo(FsuThresholdInfo thresholdInfo);

    void getThresholdInfo();

    void askRemoteOpen(OnlineOpenInfo onlineOpenInfo);

    /**
     * Unlike openOnline in the general interface, this gives the period as start and end days plus
     * a separate int start time.
     */
    void openOnline(int cellId, Date startDay, Date endDay, int startTime, int userID);

    void readEvents(int num);

}
