/*
 * Receives the results of a general FSU session. Each method takes a ResultBean for one device
 * operation, such as server, wireless, Ethernet, PPP, motor, online open, time, DO, status,
 * restart, reset, events, upgrade or parameter requests. The exception is rssi, which receives a
 * bare int. Most method names follow the requests in BleGeneralFsuSdkInterFace, with disConnect
 * spelled differently from that interface's disconnect.
 */
package com.dalreren.sdk.sdk;

import com.dalreren.sdk.bean.ResultBean;

public interface BleGeneraFsuSdkCallback {
    void init(ResultBean resultBean);

    void connect(ResultBean resultBean);

    void disConnect(ResultBean resultBean);

    void getFsuInfo(ResultBean resultBean);

    void getServer(ResultBean resultBean);

    void setServer(ResultBean resultBean);

    void getWireless(ResultBean resultBean);

    void setWireless(ResultBean resultBean);

    void setEthernet(ResultBean resultBean);

    void getEthernet(ResultBean resultBean);

    void getPpp(ResultBean resultBean);

    void getMotor(ResultBean resultBean);

    void setMotor(ResultBean resultBean);

    void openOnline(ResultBean resultBean);

    void setCardUser(ResultBean resultBean);

    void getFsuTime(ResultBean resultBean);

    void setFsuTime(ResultBean resultBean);

    void getDo(ResultBean resultBean);

    void setDo(ResultBean resultBean);

    void actionDo(ResultBean resultBean);

    void getFsuStatus(ResultBean resultBean);

    void setFsuDeviceName(ResultBean resultBean);

    void restart(ResultBean resultBean);

    void reset(ResultBean resultBean);

    void getEvents(ResultBean resultBean);

    void setUpgrade(ResultBean resultBean);

    void getParameter(ResultBean resultBean);

    void setParameter(ResultBean resultBean);

    void rssi(int rssi);
}
