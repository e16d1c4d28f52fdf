package com.fennoto.newlock.event;

/**
 * A lock read through a key. Status -1 carries a key id, 0 a lock id, 1 a serial, 2 the lock id
 * that belongs to the serial.
 */
public class LockInfoEvent {
    private int status;
    private String serial;
    private String lockId;

    public LockInfoEvent(String lockId) {
        this.lockId = lockId;
    }

    public LockInfoEvent(int status, String serial, String lockId) {
        this.status = status;
        this.serial = serial;
        this.lockId = lockId;
    }

    public int getStatus() {
        return status;
    }

    public String getSerial() {
        return serial;
    }

    public String getLockId() {
        return lockId;
    }
}
