// Stand-in for the rayo BLE-key SDK: a lock touch the key reports; data is the lock's serial.
package rayo.blekey.sdk.bean;

import java.util.Date;

import rayo.blekey.sdk.data.KeyEventType;

public class KeyReportInfoBean {
    private final KeyEventType keyEventType;
    private final int keyId;
    private final int lockId;
    private final Date time;
    private final Object data;

    public KeyReportInfoBean(KeyEventType keyEventType, int keyId, int lockId, Date time, Object data) {
        this.keyEventType = keyEventType;
        this.keyId = keyId;
        this.lockId = lockId;
        this.time = time;
        this.data = data;
    }

    public KeyEventType getKeyEventType() {
        return keyEventType;
    }

    public int getKeyId() {
        return keyId;
    }

    public int getLockId() {
        return lockId;
    }

    public Date getTime() {
        return time;
    }

    public Object getData() {
        return data;
    }
}
