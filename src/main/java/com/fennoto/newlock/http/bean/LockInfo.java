/*
 * Lock record used both as the parsed answer of the lock endpoints and as the body when
 * registering a lock. Gson fills it through the no-argument constructor, leaving absent fields at
 * null or 0.
 */
package com.fennoto.newlock.http.bean;

import com.fennoto.newlock.model.Dept;

import java.util.Date;

public class LockInfo {

    private int lockid;
    private String lockname;
    private String lockno;
    private Dept dept;
    /**
     * Both dates use the "yyyy-MM-dd HH:mm:ss" format from RestfulClient and stay null when
     * missing.
     */
    private Date updatetime;
    private Date replacetime;
    /**
     * Stays 0 when the JSON carries no status.
     */
    private int lockstatus;

    public LockInfo() {
    }

    /**
     * Parameters run id, number, name, unlike the field order, so callers must pass lockno before
     * lockname.
     */
    public LockInfo(int lockid, String lockno, String lockname) {
        this.lockid = lockid;
        this.lockname = lockname;
        this.lockno = lockno;
    }

    public int getLockid() {
        return lockid;
    }

    public void setLockid(int lockid) {
        this.lockid = lockid;
    }

    public String getLockname() {
        return lockname;
    }

    public void setLockname(String lockname) {
        this.lockname = lockname;
    }

    public String getLockno() {
        return lockno;
    }

    public void setLockno(String lockno) {
        this.lockno = lockno;
    }

    public Dept getDept() {
        return dept;
    }

    public void setDept(Dept dept) {
        this.dept = dept;
    }

    public Date getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }

    public Date getReplacetime() {
        return replacetime;
    }

    public void setReplacetime(Date replacetime) {
        this.replacetime = replacetime;
    }

    public int getLockstatus() {
        return lockstatus;
    }

    public void setLockstatus(int lockstatus) {
        this.lockstatus = lockstatus;
    }
}
