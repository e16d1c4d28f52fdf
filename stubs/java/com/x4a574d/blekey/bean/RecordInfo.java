// Stand-in for the x4a574d BLE-key SDK (a device SDK that isn't served): a lock touch; flag 0 open, 5 no right, 6 out of time.
package com.x4a574d.blekey.bean;

import java.util.Date;

public class RecordInfo {
    private final int flag;
    private final int status;
    private final String lockid;
    private final int finger;
    private final Date time;

    public RecordInfo(int flag, int status, String lockid, int finger, Date time) {
        this.flag = flag;
        this.status = status;
        this.lockid = lockid;
        this.finger = finger;
        this.time = time;
    }

    public int getFlag() {
        return flag;
    }

    public int getStatus() {
        return status;
    }

    public String getLockid() {
        return lockid;
    }

    public int getFinger() {
        return finger;
    }

    public Date getTime() {
        return time;
    }
}
