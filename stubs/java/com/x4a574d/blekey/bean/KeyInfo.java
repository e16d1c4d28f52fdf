// Stand-in for the x4a574d BLE-key SDK (a device SDK that isn't served): what readKeyInfo reads; device 1284 is a fingerprint key.
package com.x4a574d.blekey.bean;

import java.util.Date;

public class KeyInfo {
    private final String keyId;
    private final int device;
    private final Date time;

    public KeyInfo(String keyId, int device, Date time) {
        this.keyId = keyId;
        this.device = device;
        this.time = time;
    }

    public String getKeyId() {
        return keyId;
    }

    public int getDevice() {
        return device;
    }

    public int getKeytype() {
        return device == 1284 ? 3 : 1;
    }

    public Date getTime() {
        return time;
    }
}
