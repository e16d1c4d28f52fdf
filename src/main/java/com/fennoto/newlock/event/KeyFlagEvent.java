/*
 * Event pairing a key id with an int state. The constructor stores its state parameter in flag,
 * and both fields can be changed later through setters.
 */
package com.fennoto.newlock.event;

/**
 * 本地钥匙状态变动
 *
 */

public class KeyFlagEvent {
    public KeyFlagEvent(String keyId, int state){
        this.keyId = keyId;
        this.flag = state;
    }

    private String keyId;
    private int flag;

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
