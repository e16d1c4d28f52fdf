package com.fennoto.newlock.model;

import java.io.Serializable;

/**
 * One lock of a task.
 */
public class Keydatadetail implements Serializable {
    private String lockno;
    private int lockid;
    private String lockname;
    private int deptid;
    private String deptname;
    /**
     * The v4 range the lock was listed in; set on the client only, so neither Gson nor
     * serialization carries it.
     */
    private transient UnLock4 unLock4;

    public Keydatadetail(String lockno, int lockid, String lockname, int deptid, String deptname) {
        this.lockno = lockno;
        this.lockid = lockid;
        this.lockname = lockname;
        this.deptid = deptid;
        this.deptname = deptname;
    }

    public String getLockno() {
        return lockno;
    }

    public String getLockname() {
        return lockname;
    }

    public String getDeptname() {
        return deptname;
    }

    public UnLock4 getUnLock4() {
        return unLock4;
    }

    public void setUnLock4(UnLock4 unLock4) {
        this.unLock4 = unLock4;
    }
}
