package com.dalreren.sdk.bean;

/**
 * What a connect reads from an FSU: its device id (8 hex chars), MAC and versions.
 */
public class FsuBasicBean {
    private String deviceId;
    private String mac;
    private String swVersion;
    private String hwVersion;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }
}
