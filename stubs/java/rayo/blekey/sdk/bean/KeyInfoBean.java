// Stand-in for the rayo BLE-key SDK: what getKeyInfo reads from a key.
package rayo.blekey.sdk.bean;

import java.util.Date;

public class KeyInfoBean {
    private final int keyId;
    private final String serial;
    private final Date keyTime;
    private final String mac;

    public KeyInfoBean(int keyId, String serial, Date keyTime, String mac) {
        this.keyId = keyId;
        this.serial = serial;
        this.keyTime = keyTime;
        this.mac = mac;
    }

    public int getKeyId() {
        return keyId;
    }

    public String getSerial() {
        return serial;
    }

    public Date getKeyTime() {
        return keyTime;
    }

    public String getMac() {
        return mac;
    }
}
