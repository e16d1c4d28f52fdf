/*
 * Receives the results of a simple FSU session. Each method takes a ResultBean for one operation,
 * except rssi, which gets a bare int. Most names follow BleSimpleFsuSdkInterFace: readEvent pairs
 * with readEvents and setNbiotInfo with setNBIoTInfo. onReport has no request of the same name.
 */
package com.dalreren.sdk.sdk;

import com.dalreren.sdk.bean.ResultBean;

public interface BleSimpleFsuSdkCallback {

    void init(ResultBean resultBean);

    void connect(ResultBean resultBean);


    void disConnect(ResultBean resultBean);

    void reset(ResultBean resultBean);

    void getFsuStatus(ResultBean resultBean);

    void restart(ResultBean resultBean);

    void enableWarn(ResultBean resultBean);

    void getServer(ResultBean resultBean);

    void setServer(ResultBean resultBean);

    void getWireless(ResultBean resultBean);

    void setWireless(ResultBean resultBean);

    void setSystemCode(ResultBean resultBean);

    void getPpp(ResultBean resultBean);

    void getRtmpInfo(ResultBean resultBean);

    void setRtmpInfo(ResultBean resultBean);

    void getLoraInfo(ResultBean resultBean);

    void setLoraInfo(ResultBean resultBean);

    void setNbiotInfo(ResultBean resultBean);

    void setNetworkTransfer(ResultBean resultBean);

    void rssi(int rssi);

    void setDeviceId(ResultBean resultBean);

    void onReport(ResultBean resultBean);

    void getSimInfo(ResultBean resultBean);

    void setBleName(ResultBean resultBean);

    void setThresholdInfo(ResultBean resultBean);

    void getThresholdInfo(ResultBean resultBean);

    void askRemoteOpen(ResultBean resultBean);

    void onlineOpen(ResultBean resultBean);

    void readEvent(ResultBean resultBean);
}
