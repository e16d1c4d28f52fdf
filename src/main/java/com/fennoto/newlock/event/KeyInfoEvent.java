/*
 * Event describing one key: name, id, serial, time text, bleflag and device type, each with a
 * getter and setter. The five-string constructor fills everything but deviceType, and the
 * one-string constructor sets only keyId, leaving the other strings null.
 */
package com.fennoto.newlock.event;

/**
 * 钥匙信息事件
 *
 */

public class KeyInfoEvent {
    public KeyInfoEvent(String keyName, String keyId, String serial, String keyTime, String bleflag) {
        this.keyName = keyName;
        this.keyId = keyId;
        this.serial = serial;
        this.keyTime = keyTime;
        this.bleflag = bleflag;
    }

    public KeyInfoEvent(String keyId) {
        this.keyId = keyId;
    }

    private String keyId;

    private String keyName;

    private String serial;

    private String keyTime;

    private String bleflag;

    /**
     * Neither constructor sets this field, so it is 0 until setDeviceType is called.
     * CRegKeyCallback sets it to 3 or 1.
     */
    private int deviceType;

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getKeyTime() {
        return keyTime;
    }

    public void setKeyTime(String keyTime) {
        this.keyTime = keyTime;
    }

    public String getBleflag() {
        return bleflag;
    }

    public void setBleflag(String bleflag) {
        this.bleflag = bleflag;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
